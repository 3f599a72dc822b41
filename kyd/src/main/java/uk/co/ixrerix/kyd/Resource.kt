package uk.co.ixrerix.kyd

/**
 * Anything in a game's resource tree. Only a [Game] has no parent.
 */
interface Resource {

    val name: String

    val parent: ParentResource?

    val resourceType: ResourceType

    fun game(): Game

    /**
     * The absolute path, e.g. "/a/b". The game's path is "/".
     */
    fun path(): String

    /**
     * Changes the name without telling the parent; use only while detached from it.
     */
    fun dangerousRename(newName: String)

    fun findChild(name: String): Resource? = null

    /**
     * A leading "/" starts at the game. Any other path is relative to this resource taken as a
     * directory: "a/b" is child a's child b, and ".." is the parent. A [Link] met on the way is
     * followed to its target. Returns null when nothing is found; an empty path gives this.
     */
    fun find(path: String): Resource? {
        var current: Resource = if (path.startsWith("/")) game() else this
        for (part in path.split('/')) {
            if (part.isEmpty() || part == ".") continue
            current = (if (part == "..") current.parent else current.findChild(part)) ?: return null
            if (current is Link) current = current.linkedResource ?: return null
        }
        return current
    }
}

/**
 * The text after the last '.' of the last path segment, or "" if there is none.
 */
fun String.pathExtension(): String = substringAfterLast('/').substringAfterLast('.', "")

/**
 * The last path segment without its extension, e.g. "a/hero.png" gives "hero".
 */
fun String.pathNameWithoutExtension(): String = substringAfterLast('/').substringBeforeLast('.')
