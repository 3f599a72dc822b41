/*
 * Declares a property type for Vector2 values that can also be observed as an ObservableVector2,
 * plus two delegate factories. Each delegate makes its property from the owning bean, the
 * property's name and the initial value; the second adds a validation function.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.PropertyDelegate
import uk.co.ixrerix.glok.property.ValidatedProperty
import uk.co.ixrerix.kyd.util.Vector2

interface Vector2Property : Property<Vector2>, ObservableVector2

fun vector2Property(initialValue: Vector2): PropertyDelegate<Vector2, Vector2Property> {

    return PropertyDelegate(initialValue) { bean, name, value ->
        SimpleVector2Property(value, bean, name)
    }
}

fun validatedVector2Property(
    initialValue: Vector2,
    validation: (ValidatedProperty<Vector2>, Vector2, Vector2) -> Vector2
): PropertyDelegate<Vector2, Vector2Property> {

    return PropertyDelegate(initialValue) { bean, name, value ->
        ValidatedVector2Property(value, bean, name, validation)
    }
}
