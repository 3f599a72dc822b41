/*
 * Maps one observable value to a Vector2 through the lambda and exposes the result as an
 * ObservableVector2.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.kyd.util.Vector2

class Vector2UnaryFunction<A, OA : ObservableValue<A>>(
    argA: OA,
    lambda: (A) -> Vector2
) : UnaryFunction<Vector2, A, OA>(argA, lambda), ObservableVector2
