// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: windows and their scenes,
// written from this project's calls. No real window is opened.
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.property.boilerplate.stringProperty

/**
 * Holds the root node, sized to the scene. Any layout request lays out the whole scene.
 */
class Scene(root: Node, val width: Float, val height: Float) {

    var stage: Stage? = null
        internal set

    var focusOwner: Node? = null

    var theme: uk.co.ixrerix.glok.theme.Theme? = null

    internal var needsRedraw = true

    private var layingOut = false

    var root: Node = root
        set(v) {
            field.setScene(null)
            field = v
            v.setScene(this)
            layout()
        }

    init {
        root.setScene(this)
        layout()
    }

    internal fun layout() {
        if (layingOut) return
        layingOut = true
        try {
            root.setBounds(0f, 0f, width, height)
        } finally {
            layingOut = false
        }
    }

    internal fun draw() {
        needsRedraw = false
        root.draw()
        root.drawChildren()
    }
}

class Stage {

    val titleProperty by stringProperty("")
    var title by titleProperty

    var scene: Scene? = null
        set(v) {
            field?.stage = null
            field = v
            v?.stage = this
        }

    var isShowing = false
        private set

    fun show() {
        isShowing = true
        if (this !in showing) showing.add(this)
    }

    fun close() {
        isShowing = false
        showing.remove(this)
    }

    companion object {
        private val showing = mutableListOf<Stage>()

        /**
         * The stages now showing, in the order they were shown.
         */
        val shown: List<Stage> get() = showing
    }
}
