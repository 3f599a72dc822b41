// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: derived observables,
// written from this project's calls. Each result recomputes when an input changes.
package uk.co.ixrerix.glok.property.functions

import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import java.io.File

private class BooleanBinaryFunction(a: ObservableBoolean, b: ObservableBoolean, lambda: (Boolean, Boolean) -> Boolean) :
    BinaryFunction<Boolean, Boolean, ObservableBoolean, Boolean, ObservableBoolean>(a, b, lambda), ObservableBoolean

infix fun ObservableBoolean.and(o: ObservableBoolean): ObservableBoolean = BooleanBinaryFunction(this, o) { a, b -> a && b }

infix fun ObservableBoolean.or(o: ObservableBoolean): ObservableBoolean = BooleanBinaryFunction(this, o) { a, b -> a || b }

operator fun ObservableBoolean.not(): ObservableBoolean = BooleanUnaryFunction(this) { !it }

fun ObservableValue<String>.isBlank(): ObservableBoolean = BooleanUnaryFunction(this) { it.isBlank() }

fun ObservableValue<String>.isNotBlank(): ObservableBoolean = BooleanUnaryFunction(this) { it.isNotBlank() }

fun ObservableValue<String>.isEmpty(): ObservableBoolean = BooleanUnaryFunction(this) { it.isEmpty() }

fun ObservableValue<File>.exists(): ObservableBoolean = BooleanUnaryFunction(this) { it.exists() }

operator fun ObservableValue<Float>.minus(f: Float): ObservableValue<Float> = UnaryFunction(this) { it - f }

fun min(a: ObservableValue<Float>, b: ObservableValue<Float>): ObservableValue<Float> =
    BinaryFunction(a, b) { x, y -> kotlin.math.min(x, y) }

operator fun ObservableValue<Float>.times(o: ObservableValue<Float>): ObservableValue<Float> =
    BinaryFunction(this, o) { x, y -> x * y }
