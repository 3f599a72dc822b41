/*
 * Routes keyboard and mouse input for play: each key press or release updates a set of held keys
 * and is then passed to the act's director, while mouse events go to the child PlayStageView
 * nodes. Presses and clicks are offered to stage views from the topmost down and stop at the first
 * that handles them; releases and drags go to every stage view, each acting only on a press it
 * captured. The view redraws on every ticker change and takes focus once it joins a scene.
 */
package uk.co.ixrerix.kyd.nodes

import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Stage
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.util.Ticker

open class PlayActView(game: Game) : ActView(game) {

    /**
     * Holds each key pressed and not yet released; isKeyDown reads it.
     */
    private val keyDownSet = mutableSetOf<Key>()

    init {
        isFocusAcceptable = true
        isFocusTraversable = true

        onMouseClicked { mouseClicked(it) }
        onMousePressed { mousePressed(it) }
        onMouseReleased { mouseReleased(it) }
        onMouseDragged { mouseDragged(it) }

        // The set is updated before the director is called, so isKeyDown already reports this key
        // during that call.
        onKeyPressed {
            keyDownSet.add(it.key)
            act?.director?.onKeyPressed(it)
        }
        onKeyReleased {
            keyDownSet.remove(it.key)
            act?.director?.onKeyReleased(it)
        }

        Ticker.tickCounterProperty.addListener(requestRedrawListener)

        // Focus is requested as soon as the view is placed in a scene, so key events can reach it
        // without a click first.
        sceneProperty.addChangeListener { _, _, scene ->
            if (scene != null) {
                requestFocus()
            }
        }
    }

    /**
     * Is the key currently down?
     * Note, this checks the state of the keyboard.
     */
    fun isKeyDown(key: Key) = keyDownSet.contains(key)

    private fun mousePressed(event: MouseEvent) {
        // The last stage view is at the top, so it is tried first.
        for (child in children.asReversed()) {
            if (child is PlayStageView) {
                if (child.mousePressed(event)) break
            }
        }
    }

    /**
     * Releases are not hit-tested; each PlayStageView handles only a press it captured and then
     * clears that capture.
     */
    private fun mouseReleased(event: MouseEvent) {
        for (child in children) {
            if (child is PlayStageView) {
                child.mouseReleased(event)
            }
        }
    }

    private fun mouseClicked(event: MouseEvent) {
        // The last stage view is at the top, so it is tried first.
        for (child in children.asReversed()) {
            if (child is PlayStageView) {
                if (child.mouseClicked(event)) break
            }
        }
    }

    private fun mouseDragged(event: MouseEvent) {
        for (child in children) {
            if (child is PlayStageView) {
                child.mouseDragged(event)
            }
        }
    }

    override fun createStageView(stage: Stage) = PlayStageView(stage)

    /**
     * Only linked stage descriptions get the base binding of world properties; unlinked ones are
     * left unbound here.
     */
    override fun bindWorldProperties(stageView: StageView, stageDescription: StageDescription) {
        if (stageDescription.linked) {
            super.bindWorldProperties(stageView, stageDescription)
        }
    }

    /**
     * Reports 0 stages when no act is set.
     */
    override fun toString() = "ActView with ${act?.stages?.size ?: 0} stages"

    companion object {
        lateinit var instance: PlayActView
    }
}
