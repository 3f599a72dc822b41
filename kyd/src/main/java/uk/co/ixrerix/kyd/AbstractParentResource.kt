/*
 * Gives a nested resource its parent, name and game, and builds its path by appending its name to
 * the parent's slash-terminated path.
 */
package uk.co.ixrerix.kyd

abstract class AbstractParentResource(

    parent: ParentResource,
    name: String

) : AbstractParentOrGame() {

    final override var parent: ParentResource = parent

    final override var name: String = name
        internal set

    final override fun game(): Game = parent.game()

    final override fun path(): String = "${parent.pathWithTrailingSlash()}$name"

    final override fun pathWithTrailingSlash(): String = "${parent.pathWithTrailingSlash()}$name/"

    /**
     * Only sets the name, so the parent's children map stays keyed by the old name, unlike the
     * parent's rename, which moves the entry.
     */
    override fun dangerousRename(newName: String) {
        name = newName
    }

}
