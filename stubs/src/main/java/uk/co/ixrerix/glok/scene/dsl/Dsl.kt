// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the scene builders,
// written from this project's calls.
package uk.co.ixrerix.glok.scene.dsl

import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Stage

/**
 * "name" gives the node a style name; ".name" adds a style class.
 */
fun Node.style(s: String) {
    styles.add(s)
}

/**
 * Gives the stage a scene of this size; the block sets its root.
 */
fun Stage.scene(width: Int, height: Int, block: Scene.() -> Unit) {
    scene = Scene(Node(), width.toFloat(), height.toFloat()).apply(block)
}
