// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the scene graph, written
// from this project's calls. Nodes keep their properties, children and bounds; nothing is drawn.
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.collections.ListChangeListener
import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.Event
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.event.KeyTypedEvent
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.InvalidationListener
import uk.co.ixrerix.glok.property.StylableProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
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

    val visibleProperty by booleanProperty(true)
    var visible by visibleProperty

    val disabledProperty by booleanProperty(false)
    var disabled by disabledProperty

    val tooltipProperty by property<Tooltip?>(null)
    var tooltip by tooltipProperty

    var growPriority = 0f
    var shrinkPriority = 1f

    /**
     * When set, these replace the node's own preferred, minimum and maximum sizes.
     */
    val overridePrefWidthProperty by property<Float?>(null)
    var overridePrefWidth by overridePrefWidthProperty
    var overridePrefHeight: Float? = null
    var overrideMinWidth: Float? = null
    var overrideMaxHeight: Float? = null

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

    /**
     * Adopts the nodes now in [list], and those added to it later.
     */
    internal fun adoptFrom(list: uk.co.ixrerix.glok.collections.MutableObservableList<out Node>) {
        list.forEach { it.adopt(this) }
        list.addChangeListener(childrenListener)
    }

    private fun adopt(newParent: Node?) {
        parent = newParent
        setScene(newParent?.scene)
    }

    internal fun setScene(scene: Scene?) {
        sceneProperty.value = scene
        children.forEach { it.setScene(scene) }
    }

    /**
     * Adopts the children of a fixed list.
     */
    protected fun claimChildren() {
        children.forEach { it.adopt(this) }
    }

    /**
     * This node, or the nearest ancestor, that passes [pred].
     */
    fun firstToRoot(pred: (Node) -> Boolean): Node? {
        var node: Node? = this
        while (node != null && !pred(node)) node = node.parent
        return node
    }

    open fun nodePrefWidth(): Float = children.maxOfOrNull { it.evalPrefWidth() } ?: 0f

    open fun nodePrefHeight(): Float = children.maxOfOrNull { it.evalPrefHeight() } ?: 0f

    fun evalPrefWidth(): Float = overridePrefWidth ?: nodePrefWidth()

    fun evalPrefHeight(): Float = overridePrefHeight ?: nodePrefHeight()

    /**
     * No real layout is done: each child is given the whole of this node's bounds.
     */
    open fun layoutChildren() {
        for (child in children) setChildBounds(child, 0f, 0f, width, height)
    }

    /**
     * No style sheets are applied, so there is nothing to list.
     */
    open fun listStylableProperties(list: MutableList<StylableProperty<*>>) {}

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
    private val beforeHandlers = mutableMapOf<EventType, MutableList<(Event) -> Unit>>()

    @Suppress("UNCHECKED_CAST")
    private fun <E : Event> addHandler(type: EventType, handler: (E) -> Unit, combination: HandlerCombination? = null) {
        val map = if (combination == HandlerCombination.BEFORE) beforeHandlers else handlers
        map.getOrPut(type) { mutableListOf() }.add(handler as (Event) -> Unit)
    }

    /**
     * Hands the event to this node's handlers of its type: those added with BEFORE first, then
     * the others, then the node's own handling; a consumed event goes no further.
     */
    fun fireEvent(event: Event) {
        if (disabled) return
        for (map in listOf(beforeHandlers, handlers)) {
            for (handler in map[event.eventType]?.toList() ?: emptyList()) {
                if (event.isConsumed) return
                handler(event)
            }
        }
        if (!event.isConsumed) handleOwn(event)
    }

    internal open fun handleOwn(event: Event) {}

    fun onMouseClicked(combination: HandlerCombination, handler: (MouseEvent) -> Unit) =
        addHandler(EventType.MOUSE_CLICKED, handler, combination)

    fun onPopupTrigger(handler: (MouseEvent) -> Unit) = addHandler(EventType.POPUP_TRIGGER, handler)
    fun onPopupTrigger(combination: HandlerCombination, handler: (MouseEvent) -> Unit) =
        addHandler(EventType.POPUP_TRIGGER, handler, combination)

    fun onKeyTyped(combination: HandlerCombination, handler: (KeyTypedEvent) -> Unit) =
        addHandler(EventType.KEY_TYPED, handler, combination)

    fun onMousePressed(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_PRESSED, handler)
    fun onMouseReleased(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_RELEASED, handler)
    fun onMouseClicked(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_CLICKED, handler)
    fun onMouseDragged(handler: (MouseEvent) -> Unit) = addHandler(EventType.MOUSE_DRAGGED, handler)
    fun onKeyPressed(handler: (KeyEvent) -> Unit) = addHandler(EventType.KEY_PRESSED, handler)
    fun onKeyReleased(handler: (KeyEvent) -> Unit) = addHandler(EventType.KEY_RELEASED, handler)
}
