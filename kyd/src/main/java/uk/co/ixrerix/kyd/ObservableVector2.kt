/*
 * Declares an observable value type whose value is a Vector2.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.kyd.util.Vector2

interface ObservableVector2 : ObservableValue<Vector2>
