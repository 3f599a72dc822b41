/*
 * Holds the editor's user-adjustable settings as properties, each paired with a plain var that
 * reads and writes through that property. The defaults are set when the object is first used, and
 * two colours are derived from the theme's accent colour. save copies every setting into the user
 * Preferences node for the Editor class's package, and load reads them back under the same keys,
 * so a key added to one must be added to the other. Colours are stored as strings and parsed back,
 * while the other settings use the matching typed Preferences calls.
 */
package uk.co.ixrerix.kyd.editor

import java.util.prefs.Preferences
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.ColorProperty
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.theme.Tantalum

object EditorSettings {

    /**
     * The default is the theme accent at 30% opacity, evaluated once when the object is
     * initialised, so later theme changes do not alter it.
     */
    val axisColorProperty: ColorProperty by colorProperty(Tantalum.accentColor.opacity(0.3f))
    /**
     * Delegating to the property means assigning here, as load does, goes through the property
     * rather than a separate field.
     */
    var axisColor by axisColorProperty

    val stageBoundaryColorProperty: ColorProperty by colorProperty(Tantalum.accentColor.opacity(0.5f))
    var stageBoundaryColor by stageBoundaryColorProperty

    val cornerFillColorProperty: ColorProperty by colorProperty(Color.BLACK)
    var cornerFillColor by cornerFillColorProperty

    val cornerStrokeColorProperty: ColorProperty by colorProperty(Color.WHITE)
    var cornerStrokeColor by cornerStrokeColorProperty

    val cornerSizeProperty: FloatProperty by floatProperty(10f)
    var cornerSize by cornerSizeProperty

    val cornerStrokeThicknessProperty: FloatProperty by floatProperty(1f)
    var cornerStrokeThickness by cornerStrokeThicknessProperty

    val alphaThresholdProperty: FloatProperty by floatProperty(0.01f)
    var alphaThreshold by alphaThresholdProperty

    val scrollWheelPanSpeedProperty: FloatProperty by floatProperty(10f)
    var scrollWheelPanSpeed by scrollWheelPanSpeedProperty

    val scrollWheelZoomSpeedProperty: FloatProperty by floatProperty(0.1f)
    var scrollWheelZoomSpeed by scrollWheelZoomSpeedProperty

    val showMenuBarProperty: BooleanProperty by booleanProperty(true)
    var showMenuBar by showMenuBarProperty

    val showRulersProperty: BooleanProperty by booleanProperty(true)
    var showRulers by showRulersProperty

    val showBreadcrumbsProperty: BooleanProperty by booleanProperty(true)
    var showBreadcrumbs by showBreadcrumbsProperty

    val imageAppProperty: StringProperty by stringProperty("")
    var imageApp by imageAppProperty

    val svgAppProperty: StringProperty by stringProperty("")
    var svgApp by svgAppProperty

    val pickIconSizeProperty: FloatProperty by floatProperty(32f)
    var pickIconSize by pickIconSizeProperty

    /**
     * Writes each setting under a key equal to its name, and these keys must stay identical to the
     * ones load reads.
     */
    fun save() {
        // save and load both resolve the node from Editor's class, so they always address the same
        // preferences node.
        val prefs = Preferences.userNodeForPackage(Editor::class.java)

        prefs.putFloat("cornerSize", cornerSize)
        prefs.putFloat("cornerStrokeThickness", cornerStrokeThickness)
        prefs.putFloat("alphaThreshold", alphaThreshold)
        putColor(prefs, "axisColor", axisColor)
        putColor(prefs, "stageBoundaryColor", stageBoundaryColor)

        putColor(prefs, "cornerFillColor", cornerFillColor)
        putColor(prefs, "cornerStrokeColor", cornerStrokeColor)

        prefs.putFloat("scrollWheelPanSpeed", scrollWheelPanSpeed)
        prefs.putFloat("scrollWheelZoomSpeed", scrollWheelZoomSpeed)

        prefs.putBoolean("showMenuBar", showMenuBar)
        prefs.putBoolean("showRulers", showRulers)
        prefs.putBoolean("showBreadcrumbs", showBreadcrumbs)

        prefs.put("imageApp", imageApp)
        prefs.put("svgApp", svgApp)
        prefs.putFloat("pickIconSize", pickIconSize)
    }

    /**
     * Each read passes the current value as the fallback, so a key missing from the store leaves
     * that setting as it was.
     */
    fun load() {
        val prefs = Preferences.userNodeForPackage(Editor::class.java)

        cornerSize = prefs.getFloat("cornerSize", cornerSize)
        cornerStrokeThickness = prefs.getFloat("cornerStrokeThickness", cornerStrokeThickness)
        alphaThreshold = prefs.getFloat("alphaThreshold", alphaThreshold)
        axisColor = getColor(prefs, "axisColor", axisColor)

        stageBoundaryColor = getColor(prefs, "stageBoundaryColor", stageBoundaryColor)

        scrollWheelPanSpeed = prefs.getFloat("scrollWheelPanSpeed", scrollWheelPanSpeed)
        scrollWheelZoomSpeed = prefs.getFloat("scrollWheelZoomSpeed", scrollWheelZoomSpeed)

        cornerFillColor = getColor(prefs, "cornerFillColor", cornerFillColor)
        cornerStrokeColor = getColor(prefs, "cornerStrokeColor", cornerStrokeColor)

        showMenuBar = prefs.getBoolean("showMenuBar", showMenuBar)
        showRulers = prefs.getBoolean("showRulers", showRulers)
        showBreadcrumbs = prefs.getBoolean("showBreadcrumbs", showBreadcrumbs)

        // Unlike the other reads, these fall back to a fixed value rather than the current one, so
        // a missing key overwrites any value set before load ran.
        imageApp = prefs.get("imageApp", "")
        svgApp = prefs.get("svgApp", "")
        pickIconSize = prefs.getFloat("pickIconSize", pickIconSize)
    }

    /**
     * Colours are stored as the hash RGBA string form, which is what getColor hands to Color.get
     * when reading them back.
     */
    private fun putColor(prefs: Preferences, name: String, value: Color) {
        prefs.put(name, value.toHashRGBA())
    }

    // Falls back to the default when the stored value can't be parsed as a color.
    private fun getColor(prefs: Preferences, name: String, defaultValue: Color): Color =
        try {
            // When the key is absent, the default's own string is parsed, which gives back an
            // equal colour.
            Color.get(prefs.get(name, defaultValue.toHashRGBA()))
        } catch (e: Exception) {
            defaultValue
        }

}
