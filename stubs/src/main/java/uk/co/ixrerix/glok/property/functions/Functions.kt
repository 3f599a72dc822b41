// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: derived observables,
// written from this project's calls. Each result recomputes when an input changes.
package uk.co.ixrerix.glok.property.functions

import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.ObservableValue

fun min(a: ObservableValue<Float>, b: ObservableValue<Float>): ObservableValue<Float> =
    BinaryFunction(a, b) { x, y -> kotlin.math.min(x, y) }

operator fun ObservableValue<Float>.times(o: ObservableValue<Float>): ObservableValue<Float> =
    BinaryFunction(this, o) { x, y -> x * y }
