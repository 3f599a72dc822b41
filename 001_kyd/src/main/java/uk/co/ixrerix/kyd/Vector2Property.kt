package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.ValidatedProperty
import uk.co.ixrerix.kyd.util.Vector2

interface Vector2Property : Property<Vector2>, ObservableVector2

class SimpleVector2Property(initialValue: Vector2, bean: Any?, beanName: String?) :
    SimpleProperty<Vector2>(initialValue, bean, beanName), Vector2Property

class ValidatedVector2Property(
    initialValue: Vector2, bean: Any?, beanName: String?,
    validation: (ValidatedProperty<Vector2>, Vector2, Vector2) -> Vector2
) : ValidatedProperty<Vector2>(initialValue, bean, beanName, validation), Vector2Property
