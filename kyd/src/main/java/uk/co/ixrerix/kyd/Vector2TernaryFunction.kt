/*
 * Builds a Vector2 from three observable arguments through the lambda, using glok's
 * TernaryFunction, and marks the result as an ObservableVector2.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.TernaryFunction
import uk.co.ixrerix.kyd.util.Vector2

class Vector2TernaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>, C, OC : ObservableValue<C>>(
    argA: OA, argB: OB, argC: OC,
    lambda: (A, B, C) -> Vector2
) : TernaryFunction<Vector2, A, OA, B, OB, C, OC>(argA, argB, argC, lambda), ObservableVector2
