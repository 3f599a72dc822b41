/*
 * Gives each kind of resource a display label and a flag for whether it is kept in a file of its
 * own.
 */
package uk.co.ixrerix.kyd

enum class ResourceType(val label: String, val isFileResource: Boolean) {
    GAME("Game", false),
    FOLDER("Folder", false),
    ROLE("Role", false),
    GRAPHIC("Graphic", true),
    POSE("Pose", false),
    NINE_PATCH("Nine Patch", false),
    FONT("Font", false),
    ACT("Act", false),
    LINK("Link", false)
}
