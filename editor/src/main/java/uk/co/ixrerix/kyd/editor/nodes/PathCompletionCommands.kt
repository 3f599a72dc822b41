/*
 * Defines the Complete and Parent Folder commands, bound to Down and Up with no modifiers, which
 * PathField attaches to its text field.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.action.Command
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.event.Key

object PathCompletionCommands : Commands(null) {

    val COMPLETE: Command = define("complete", "Complete", Key.DOWN.noMods())

    val PARENT: Command = define("parent_folder", "Parent Folder", Key.UP.noMods())

}
