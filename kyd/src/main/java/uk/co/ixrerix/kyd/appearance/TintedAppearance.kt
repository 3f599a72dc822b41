/*
 * Adds a colour tint to an appearance, held both as a property and as a plain value.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.property.boilerplate.ColorProperty
import uk.co.ixrerix.glok.scene.Color

interface TintedAppearance : Appearance {

    val tintProperty: ColorProperty

    var tint: Color
}
