// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: observable values and
// their listeners, written from this project's calls.
package uk.co.ixrerix.glok.property

import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import kotlin.reflect.KProperty

fun interface InvalidationListener {
    fun invalidated(observable: ObservableValue<*>)
}

/**
 * A value that tells its listeners when it changes.
 * Invalidation listeners and change listeners both fire only when the value really changes.
 */
interface ObservableValue<V> {

    val value: V

    operator fun getValue(thisRef: Any?, p: KProperty<*>): V = value

    fun addListener(l: InvalidationListener)

    fun removeListener(l: InvalidationListener)

    fun addChangeListener(l: (ObservableValue<V>, V, V) -> Unit)

    fun isNull(): ObservableBoolean = BooleanUnaryFunction(this) { it == null }

    fun isNotNull(): ObservableBoolean = BooleanUnaryFunction(this) { it != null }

    fun equalTo(v: V): ObservableBoolean = BooleanUnaryFunction(this) { it == v }

    fun notEqualTo(v: V): ObservableBoolean = BooleanUnaryFunction(this) { it != v }
}

fun invalidationListener(block: () -> Unit) = InvalidationListener { block() }

/**
 * Keeps the listeners of an [ObservableValue] and fires them.
 */
abstract class ObservableBase<V> : ObservableValue<V> {

    private val listeners = mutableListOf<InvalidationListener>()
    private val changeListeners = mutableListOf<(ObservableValue<V>, V, V) -> Unit>()

    protected val hasListeners get() = listeners.isNotEmpty() || changeListeners.isNotEmpty()

    override fun addListener(l: InvalidationListener) {
        listeners.add(l)
    }

    override fun removeListener(l: InvalidationListener) {
        listeners.remove(l)
    }

    override fun addChangeListener(l: (ObservableValue<V>, V, V) -> Unit) {
        changeListeners.add(l)
    }

    protected fun fireChanged(old: V, new: V) {
        for (l in listeners.toList()) l.invalidated(this)
        for (l in changeListeners.toList()) l(this, old, new)
    }
}

/**
 * A value computed from other observables. It is recomputed when any input (or dependent)
 * changes, and its listeners fire when the result differs.
 */
abstract class ObservableFunction<V>(
    private val compute: () -> V,
    vararg inputs: ObservableValue<*>
) : ObservableBase<V>() {

    private var cached: V? = null
    private var valid = false

    private val inputListener = InvalidationListener { recompute() }

    init {
        inputs.forEach { it.addListener(inputListener) }
    }

    override val value: V
        get() {
            if (!valid) {
                cached = compute()
                valid = true
            }
            @Suppress("UNCHECKED_CAST")
            return cached as V
        }

    /**
     * [o] is read inside the function without being one of its arguments, so it is watched too.
     */
    fun addDependent(o: ObservableValue<*>) {
        o.addListener(inputListener)
    }

    override fun addListener(l: InvalidationListener) {
        value
        super.addListener(l)
    }

    override fun addChangeListener(l: (ObservableValue<V>, V, V) -> Unit) {
        value
        super.addChangeListener(l)
    }

    private fun recompute() {
        if (!hasListeners) {
            valid = false
            return
        }
        val old = value
        valid = false
        val new = value
        if (old != new) fireChanged(old, new)
    }
}

open class UnaryFunction<V, A, OA : ObservableValue<A>>(
    argA: OA,
    lambda: (A) -> V
) : ObservableFunction<V>({ lambda(argA.value) }, argA)

open class BinaryFunction<V, A, OA : ObservableValue<A>, B, OB : ObservableValue<B>>(
    argA: OA, argB: OB,
    lambda: (A, B) -> V
) : ObservableFunction<V>({ lambda(argA.value, argB.value) }, argA, argB)

open class TernaryFunction<V, A, OA : ObservableValue<A>, B, OB : ObservableValue<B>, C, OC : ObservableValue<C>>(
    argA: OA, argB: OB, argC: OC,
    lambda: (A, B, C) -> V
) : ObservableFunction<V>({ lambda(argA.value, argB.value, argC.value) }, argA, argB, argC)

/**
 * A live, read-only view of this property.
 */
fun <V> Property<V>.asReadOnly(): ObservableValue<V> = UnaryFunction(this) { it }

fun <V> ObservableValue<V>.asNullable(): ObservableValue<V?> = UnaryFunction(this) { it }
