/*
 * Defines the zoom and movement commands of the act editor with their shortcuts, taking icons from
 * fullSizeEditorIcons. Control with equals, minus and zero zooms in, zooms out and resets the
 * zoom. The arrow keys without modifiers move, and the same keys with Control jump instead.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.action.Command
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.kyd.editor.fullSizeEditorIcons

object EditActCommands : Commands(fullSizeEditorIcons) {

    val ZOOM_IN = define("zoom_in", "Zoom In", Key.EQUALS.control())
    val ZOOM_OUT = define("zoom_out", "Zoom Out", Key.MINUS.control())
    val ZOOM_RESET = define("zoom_reset", "Reset Zoom", Key.DIGIT_0.control())

    val MOVE_LEFT = define("move_left", "Move Left", Key.LEFT.noMods())
    val MOVE_RIGHT = define("move_right", "Move Right", Key.RIGHT.noMods())
    val MOVE_UP = define("move_up", "Move Up", Key.UP.noMods())
    val MOVE_DOWN = define("move_down", "Move Down", Key.DOWN.noMods())

    val JUMP_LEFT = define("jump_left", "Jump Left", Key.LEFT.control())
    val JUMP_RIGHT = define("jump_right", "Jump Right", Key.RIGHT.control())
    val JUMP_UP = define("jump_up", "Jump Up", Key.UP.control())
    val JUMP_DOWN = define("jump_down", "Jump Down", Key.DOWN.control())

}
