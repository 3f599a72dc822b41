// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: themes, written from this
// project's calls. Nothing is drawn, so a theme's rules are run but keep nothing.
package uk.co.ixrerix.glok.theme

import uk.co.ixrerix.glok.backend.Texture
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.NamedImages
import uk.co.ixrerix.glok.text.Font
import uk.co.ixrerix.glok.text.FontStyle

class Theme

abstract class ThemeBuilder {

    lateinit var theme: Theme

    abstract fun buildTheme(): Theme

    /**
     * The theme is built again whenever one of [o] changes.
     */
    fun dependsOn(vararg o: ObservableValue<*>) {
        o.forEach { it.addListener { theme = buildTheme() } }
    }
}

/**
 * The toolkit's own look. Its icons are missing art: every name gives a blank placeholder image.
 */
object Tantalum {
    val accentColorProperty by colorProperty(Color.get("#3b7ddd"))
    var accentColor by accentColorProperty
    var fontColor = Color.get("#dddddd")
    var dark = true
    val font = Font.create(14f, FontStyle.PLAIN, "SansSerif")

    private val blank = Texture(16, 16, IntArray(16 * 16))
    val icons = NamedImages { blank }
    val scaledIcons = NamedImages { blank }
}
