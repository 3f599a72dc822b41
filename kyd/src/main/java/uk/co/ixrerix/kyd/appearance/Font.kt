/*
 * A named font resource stored as a PNG file, holding generation settings, metrics and a
 * per-character glyph table, which produces Label appearances that render text with it.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.text.BitmapFont
import uk.co.ixrerix.glok.text.BitmapGlyphData
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.kyd.AbstractParentResource
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.FileResource
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResourceType

class Font(

    parent: ParentResource,
    name: String,

    ) : AbstractParentResource(parent, name), FileResource, AppearanceResource {

    override val filename get() = "$name.png"

    var family = ""

    var size = 12f
    var style = FontStyle.PLAIN

    var spacingX = 2
    var spacingY = 2

    var paddingTop = 0
    var paddingRight = 0
    var paddingBottom = 0
    var paddingLeft = 0

    var extraAdvance = 0
    var extraHeight = 0

    var height = 1f
    var ascent = 0f
    var descent = 0f
    var top = 0f
    var bottom = 0f
    var italicInverseSlope = 0f

    /**
     * This must be assigned before it is first read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bitmapFont: BitmapFont

    val glyphDataMap = mutableMapOf<Char, BitmapGlyphData>()

    override val resourceType = ResourceType.FONT

    /**
     * The label starts with empty text and takes the actor's current tint when that appearance
     * offers one.
     */
    override fun appearanceForActor(actor: Actor): Appearance {
        return Label(this, "").apply {
            tint = actor.appearance.tintIfAvailable
        }
    }

    /**
     * The sample text "Aa" makes the font visible, and no tint is copied from any actor.
     */
    override fun appearance(): Label = Label(this, "Aa")

}
