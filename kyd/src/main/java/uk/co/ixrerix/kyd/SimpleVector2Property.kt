/*
 * A plain observable Vector2 property that can be used wherever a Vector2Property is expected.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.kyd.util.Vector2

class SimpleVector2Property(initialValue: Vector2, bean: Any?, beanName: String?) :
    SimpleProperty<Vector2>(initialValue, bean, beanName), Vector2Property
