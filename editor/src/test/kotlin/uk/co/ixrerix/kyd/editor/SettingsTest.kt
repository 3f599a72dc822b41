/*
 * These tests check that the Preferences tab changes the EditorSettings properties at once, that
 * Save writes them to the user preferences node, and that starting the editor reads them back. The
 * preferences node and the settings outlive a test, so the fields snapshot both when the instance
 * is built, and restore() puts them back after each test. restore() clears the node, re-puts each
 * saved key, flushes, then resets each listed property to its saved value. A setting left out of
 * properties would not be reset.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.Switch
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.nodes.Breadcrumbs
import uk.co.ixrerix.kyd.editor.tabs.SettingsTab
import java.util.prefs.Preferences
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

/**
 * Keeps the user's preferences and the settings in memory as they were before each test.
 */
class SettingsTest {

    private val prefs = Preferences.userNodeForPackage(Editor::class.java)
    private val savedPrefs = prefs.keys().associateWith { prefs.get(it, null) }
    private val properties: List<Property<*>> = with(EditorSettings) {
        listOf(
            axisColorProperty, stageBoundaryColorProperty, cornerFillColorProperty, cornerStrokeColorProperty,
            cornerSizeProperty, cornerStrokeThicknessProperty, alphaThresholdProperty, scrollWheelPanSpeedProperty,
            scrollWheelZoomSpeedProperty, showMenuBarProperty, showRulersProperty, showBreadcrumbsProperty,
            imageAppProperty, svgAppProperty, pickIconSizeProperty
        )
    }
    /**
     * Values are captured in the same order as properties, so zip in restore pairs each value with
     * the property it came from.
     */
    private val savedValues = properties.map { it.value }

    @AfterTest
    fun restore() {
        // The node is cleared first so that keys a test added, such as those written by Save,
        // don't stay behind.
        prefs.clear()
        savedPrefs.forEach { (key, value) -> prefs.put(key, value) }
        prefs.flush()
        // The cast is needed because the properties hold different value types. Each value goes
        // back to the property it was read from.
        @Suppress("UNCHECKED_CAST")
        properties.zip(savedValues).forEach { (p, v) -> (p as Property<Any?>).value = v }
    }

    @Test
    fun settingsTabEditsAndSavesTheSettings() {
        val view = startEditor(null)
        view.menu("Edit", "Preferences")
        val tab = view.tabPane.selection.selectedItem as SettingsTab

        tab.row("Axis Color").find<TextField>().text = "#ff000080"
        // Setting 0 is saved as "1.0", as the check after Save shows.
        tab.row("Corner Size").find<FloatSpinner>().value = 0f
        tab.row("Show Breadcrumbs").find<Switch>().fire()
        tab.row("Image Application").find<TextField>().text = "gimp"

        assertEquals(Color(1f, 0f, 0f, 128 / 255f), EditorSettings.axisColor)
        // Breadcrumbs are hidden as soon as the switch is flipped, before Save is pressed.
        assertFalse(view.stage.scene!!.root.find<Breadcrumbs>().visible)
        tab.button("Save").fire()
        assertEquals(listOf("#ff000080", "1.0", "false", "gimp"), listOf("axisColor", "cornerSize", "showBreadcrumbs", "imageApp").map { prefs.get(it, null) })
        // The node ends up with 15 keys, the same count as the properties list.
        assertEquals(15, prefs.keys().size)
    }

    @Test
    fun loadReadsThePreferencesAtStart() {
        // Saving first makes every key exist before the test removes or changes some of them.
        EditorSettings.save()
        prefs.put("cornerSize", "12.5")
        prefs.put("showRulers", "false")
        prefs.put("cornerFillColor", "#00ff00")
        // A colour that can't be parsed is ignored, and stageBoundaryColor keeps its earlier
        // value.
        prefs.put("stageBoundaryColor", "not a colour")
        // The two missing keys are handled differently: svgApp comes back as "" while pickIconSize
        // keeps the 48 set in memory.
        prefs.remove("svgApp")
        prefs.remove("pickIconSize")
        EditorSettings.svgApp = "inkscape"
        EditorSettings.pickIconSize = 48f
        val boundary = EditorSettings.stageBoundaryColor

        startEditor(null)

        with(EditorSettings) {
            assertEquals(listOf(12.5f, false, Color(0f, 1f, 0f)), listOf(cornerSize, showRulers, cornerFillColor))
            assertEquals(boundary, stageBoundaryColor)
            assertEquals("", svgApp)
            assertEquals(48f, pickIconSize)
        }
    }
}
