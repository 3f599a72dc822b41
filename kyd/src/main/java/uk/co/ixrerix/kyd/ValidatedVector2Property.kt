/*
 * A Vector2Property whose assignments pass through the validation lambda; the Vector2 that lambda
 * returns is the value kept.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.ValidatedProperty
import uk.co.ixrerix.kyd.util.Vector2

class ValidatedVector2Property(
    initialValue: Vector2, bean: Any?, beanName: String?,
    validation: (ValidatedProperty<Vector2>, Vector2, Vector2) -> Vector2
) : ValidatedProperty<Vector2>(initialValue, bean, beanName, validation), Vector2Property
