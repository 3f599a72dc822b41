// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: properties, binding and
// the delegates that create them, written from this project's calls.
package uk.co.ixrerix.glok.property

import uk.co.ixrerix.glok.util.Converter
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

interface Property<V> : ObservableValue<V> {

    override var value: V

    operator fun setValue(thisRef: Any?, p: KProperty<*>, v: V) {
        value = v
    }

    val bean: Any?

    /**
     * The name of the Kotlin property that holds this, when made by a delegate.
     */
    val beanName: String?

    /**
     * Takes [src]'s value now, and follows it until [unbind].
     */
    infix fun bindTo(src: ObservableValue<V>)

    /**
     * Stops following, keeping the current value.
     */
    fun unbind()

    /**
     * This takes [other]'s value first, and then each side follows the other.
     */
    infix fun bidirectionalBind(other: Property<V>) = bidirectionalBind(other, object : Converter<V, V> {
        override fun forwards(a: V) = a
        override fun backwards(b: V) = b
    })

    /**
     * This becomes `c.backwards(other.value)`, and then each side follows the other through [c].
     */
    fun <B> bidirectionalBind(other: Property<B>, c: Converter<V, B>)
}

open class SimpleProperty<V>(
    initialValue: V,
    override val bean: Any? = null,
    override val beanName: String? = null
) : ObservableBase<V>(), Property<V> {

    private var current = initialValue

    private var boundTo: ObservableValue<V>? = null
    private val bindListener = InvalidationListener { boundTo?.let { set(it.value) } }

    override var value: V
        get() = current
        set(v) = set(v)

    protected open fun set(v: V) {
        val old = current
        if (old != v) {
            current = v
            fireChanged(old, v)
        }
    }

    override fun bindTo(src: ObservableValue<V>) {
        unbind()
        boundTo = src
        src.addListener(bindListener)
        set(src.value)
    }

    override fun unbind() {
        boundTo?.removeListener(bindListener)
        boundTo = null
    }

    override fun <B> bidirectionalBind(other: Property<B>, c: Converter<V, B>) {
        var updating = false
        fun guarded(block: () -> Unit) {
            if (updating) return
            updating = true
            try {
                block()
            } finally {
                updating = false
            }
        }
        value = c.backwards(other.value)
        addListener { guarded { other.value = c.forwards(value) } }
        other.addListener { guarded { value = c.backwards(other.value) } }
    }

    override fun toString() = "${beanName ?: "Property"} = $current"
}

/**
 * Each new value passes through [validation] (property, old value, new value), which returns the
 * value to keep.
 */
open class ValidatedProperty<V>(
    initialValue: V,
    bean: Any? = null,
    beanName: String? = null,
    private val validation: (ValidatedProperty<V>, V, V) -> V
) : SimpleProperty<V>(initialValue, bean, beanName) {

    override fun set(v: V) {
        super.set(validation(this, value, v))
    }
}

/**
 * Used as `val xProperty by delegate`: the property is made by [factory] when the owner is built,
 * with the owner as bean and the Kotlin property's name as beanName.
 */
open class PropertyDelegate<V, P>(
    val initialValue: V,
    val factory: (bean: Any?, name: String, value: V) -> P
) {
    operator fun provideDelegate(thisRef: Any?, p: KProperty<*>): ReadOnlyProperty<Any?, P> {
        val property = factory(thisRef, p.name, initialValue)
        return ReadOnlyProperty { _, _ -> property }
    }
}

fun <V> property(initial: V) = PropertyDelegate(initial) { bean, name, v -> SimpleProperty(v, bean, name) }

fun <V> simpleProperty(initial: V) = property(initial)

/**
 * A property that a theme may set.
 */
interface StylableProperty<V> : Property<V>
