// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: controls, written from this
// project's calls. They keep their state, children and handlers and draw nothing; buttons and menu
// items can be fired, and text fields take typed characters.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.event.Event
import uk.co.ixrerix.glok.event.KeyTypedEvent
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.ValidatedProperty
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.IntProperty
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.property.boilerplate.optionalNodeProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Background
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.util.Converter

enum class ContentDisplay { GRAPHIC_ONLY, LEFT, TEXT_ONLY }

open class Region : Node() {
    var background: Background? = null
    var backgroundColor: Color = Color.TRANSPARENT

    /**
     * The padding and border around the content; none is applied.
     */
    fun surroundLeft() = 0f
    fun surroundTop() = 0f
    fun surroundX() = 0f
    fun surroundY() = 0f

    override fun draw() {}
}

/**
 * Fills itself with [inner].
 */
open class WrappedNode<T : Node>(val inner: T) : Node() {
    override val children = listOf<Node>(inner).toMutableList().asChildren(this)
}

class Label(text: String) : Node() {
    val textProperty by stringProperty(text)
    var text by textProperty
    var alignment = Alignment.CENTER_LEFT
    val graphicProperty by optionalNodeProperty(null)
    var graphic by graphicProperty
}

class Text(text: String) : Node() {
    val textProperty by stringProperty(text)
    var text by textProperty
}

class Separator : Node()

/**
 * Something with text and a graphic that runs its onAction handlers when fired.
 */
open class Labelled(text: String) : Node() {
    val textProperty by stringProperty(text)
    var text by textProperty
    val graphicProperty by optionalNodeProperty(null)
    var graphic by graphicProperty
    var contentDisplay = ContentDisplay.LEFT

    private val actions = mutableListOf<() -> Unit>()

    fun onAction(handler: () -> Unit) {
        actions.add(handler)
    }

    /**
     * Runs the onAction handlers, as a click does; nothing happens while disabled.
     */
    open fun fire() {
        if (!disabled) actions.toList().forEach { it() }
    }
}

class Button(text: String) : Labelled(text) {
    var defaultButton = false
    var cancelButton = false
}

open class ToggleButton(text: String) : Labelled(text) {
    val selectedProperty by booleanProperty(false)
    var selected by selectedProperty

    override fun fire() {
        if (!disabled) selected = !selected
        super.fire()
    }
}

/**
 * Selected while [property] holds [value]; selecting it sets [property] to [value].
 */
class PropertyToggleButton<V, P : Property<V?>>(val property: P, val value: V, text: String) : ToggleButton(text) {
    init {
        selected = property.value == value
        property.addChangeListener { _, _, v -> selected = v == value }
        selectedProperty.addChangeListener { _, _, s -> if (s) property.value = value }
    }
}

class CheckBox(text: String) : Labelled(text) {
    val selectedProperty by booleanProperty(false)
    var isSelected by selectedProperty

    override fun fire() {
        if (!disabled) isSelected = !isSelected
        super.fire()
    }
}

class Switch(text: String) : ToggleButton(text)

class TextField(text: String) : Node() {
    val textProperty by stringProperty(text)
    var text by textProperty
    var prefColumnCount = 12
    var isReadOnly = false

    /**
     * A typed character that no handler consumed goes on the end of the text.
     */
    override fun handleOwn(event: Event) {
        if (event is KeyTypedEvent && !isReadOnly) text += event.char
    }
}

class TextArea(text: String) : Node() {
    val textProperty by stringProperty(text)
    var text by textProperty
    var prefRowCount = 5
}

/**
 * A spinner's value stays within [min] and [max]; its editor shows the value, and typed text that
 * parses sets it.
 */
abstract class Spinner<V : Comparable<V>> : Node() {
    abstract val valueProperty: Property<V>
    abstract var min: V
    abstract var max: V
    var autoUpdate = false
    val editor = TextField("")

    protected fun clamp(v: V) = if (v < min) min else if (v > max) max else v

    protected fun bindEditor(parse: (String) -> V?) {
        editor.textProperty.bidirectionalBind(valueProperty, object : Converter<String, V> {
            override fun forwards(a: String) = parse(a) ?: valueProperty.value
            override fun backwards(b: V) = b.toString()
        })
    }

    override val children = mutableListOf<Node>(editor).asChildren(this)
}

class FloatSpinner(initial: Float) : Spinner<Float>() {
    override var min = -Float.MAX_VALUE
    override var max = Float.MAX_VALUE
    var smallStep = 1f
    var largeStep = 10f
    override val valueProperty: FloatProperty by validatedFloat(initial) { _, _, v -> clamp(v) }
    var value by valueProperty

    init {
        bindEditor(String::toFloatOrNull)
    }
}

class IntSpinner(initial: Int) : Spinner<Int>() {
    override var min = Int.MIN_VALUE
    override var max = Int.MAX_VALUE
    override val valueProperty: IntProperty by validatedInt(initial) { _, _, v -> clamp(v) }
    var value by valueProperty

    init {
        bindEditor(String::toIntOrNull)
    }
}

private class ValidatedFloat(v: Float, bean: Any?, name: String?, validation: (ValidatedProperty<Float>, Float, Float) -> Float) :
    ValidatedProperty<Float>(v, bean, name, validation), FloatProperty

private class ValidatedInt(v: Int, bean: Any?, name: String?, validation: (ValidatedProperty<Int>, Int, Int) -> Int) :
    ValidatedProperty<Int>(v, bean, name, validation), IntProperty

private fun validatedFloat(v: Float, validation: (ValidatedProperty<Float>, Float, Float) -> Float) =
    uk.co.ixrerix.glok.property.PropertyDelegate<Float, FloatProperty>(v) { bean, name, i -> ValidatedFloat(i, bean, name, validation) }

private fun validatedInt(v: Int, validation: (ValidatedProperty<Int>, Int, Int) -> Int) =
    uk.co.ixrerix.glok.property.PropertyDelegate<Int, IntProperty>(v) { bean, name, i -> ValidatedInt(i, bean, name, validation) }

class ColorButton : Node() {
    val colorProperty by colorProperty(Color.WHITE)
    var color by colorProperty
    var isChooseAlpha = false
}

/**
 * The selected item of a list, tree, tab pane or choice box.
 */
class SingleSelection<T> {
    val selectedItemProperty by property<T?>(null)
    var selectedItem by selectedItemProperty
}

class ChoiceBox<T>(val items: MutableObservableList<T>) : Node() {
    val selection = SingleSelection<T>()
    val valueProperty get() = selection.selectedItemProperty
    var value: T?
        get() = selection.selectedItem
        set(v) {
            selection.selectedItem = v
        }
    var converter: (T?) -> String = { it.toString() }
}

/**
 * Watches [slots] and keeps [list] (the node's children) equal to their non-null values.
 */
internal fun Node.slotChildren(list: MutableList<Node>, vararg slots: ObservableValue<out Node?>) {
    fun refresh() {
        list.clear()
        list.addAll(slots.mapNotNull { it.value })
    }
    slots.forEach { it.addListener { refresh() } }
    refresh()
}
