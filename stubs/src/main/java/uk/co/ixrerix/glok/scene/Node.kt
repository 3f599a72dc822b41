// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the scene graph, written
// from this project's calls. Nodes keep their properties, children and bounds; nothing is drawn.
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.collections.ListChangeListener
import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.Event
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.InvalidationListener
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.floatProperty

open class Node {

    /**
     * Subclasses that hold children override this, and adopt them through [childrenListener].
     */
    open val children: ObservableList<Node> = mutableListOf<Node>().asMutableObservableList()

    var parent: Node? = null
        private set

    val sceneProperty by property<Scene?>(null)
    val scene by sceneProperty

    /**
     * Style names and classes, as given to the dsl's `style`.
     */
    val styles = mutableSetOf<String>()

    val widthProperty by floatProperty(0f)
    val width by widthProperty

    val heightProperty by floatProperty(0f)
    val height by heightProperty

    val sceneXProperty by floatProperty(0f)
    val sceneX by sceneXProperty

    val sceneYProperty by floatProperty(0f)
    val sceneY by sceneYProperty

    var isFocusAcceptable = false
    var isFocusTraversable = false

    /**
     * Adopts the nodes added to a children list, and lets go of those removed.
     */
    protected val childrenListener = ListChangeListener<Node> { change ->
        change.removed.forEach { it.adopt(null) }
        change.added.forEach { it.adopt(this) }
        requestLayout()
    }

    protected val requestLayoutListener = InvalidationListener { requestLayout() }

    protected val requestRedrawListener = InvalidationListener { requestRedraw() }

    private fun adopt(newParent: Node?) {
        parent = newParent
        setScene(newParent?.scene)
    }

    internal fun setScene(scene: Scene?) {
        sceneProperty.value = scene
        children.forEach { it.setScene(scene) }
    }

    open fun nodePrefWidth() = 0f

    open fun nodePrefHeight() = 0f

    open fun layoutChildren() {}

    /**
     * Places a child at (x, y) relative to this node, with the given size, and lays it out.
     */
    protected fun setChildBounds(child: Node, x: Float, y: Float, width: Float, height: Float) {
        child.setBounds(sceneX + x, sceneY + y, width, height)
    }

    internal fun setBounds(x: Float, y: Float, width: Float, height: Float) {
        sceneXProperty.value = x
        sceneYProperty.value = y
        widthProperty.value = width
        heightProperty.value = height
        layoutChildren()
    }

    fun requestLayout() {
        scene?.layout()
    }

    fun requestRedraw() {
        scene?.needsRedraw = true
    }

    fun requestFocus() {
        scene?.focusOwner = this
    }

    open fun draw() {}

    open fun drawChildren() {
        for (child in children) {
            child.draw()
            child.drawChildren()
        }
    }

    // ==== Events ====

    private val handlers = mutableMapOf<EventType, MutableList<(Event) -> Unit>>()

    @Suppress("UNCHECKED_CAST")
    private fun <E : Event> addHandler(type: EventType, handler: (E) -> Unit) {
        handlers.getOrPut(type) { mutableListOf() }.add(handler as (Event) -> Unit)
    }

    /**
     * Hands the event to this node's handlers of its type, in the order they were added.
     */
    fun fireEvent(event: Event) {
        handlers[event.eventType]?.toList()?.forEach { it(event) }
    }

    fun onMousePressed(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_PRESSED, handler)
    fun onMouseReleased(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_RELEASED, handler)
    fun onMouseClicked(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_CLICKED, handler)
    fun onMouseDragged(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_DRAGGED, handler)
    fun onKeyPressed(handler: (KeyEvent) -> Unit) = addHandler(EventType.KEY_PRESSED, handler)
    fun onKeyReleased(handler: (KeyEvent) -> Unit) = addHandler(EventType.KEY_RELEASED, handler)
}
