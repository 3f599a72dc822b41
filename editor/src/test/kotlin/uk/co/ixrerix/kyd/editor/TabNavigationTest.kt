/*
 * These tests check navigation through the breadcrumbs bar and the path field's completion, on the
 * demo game from startDemo. crumb finds a breadcrumb button by its text, and opened reads the path
 * of the resource in the selected tab, so each check follows a crumb or popup item that opened a
 * tab.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.root
import uk.co.ixrerix.kyd.editor.nodes.Breadcrumbs
import uk.co.ixrerix.kyd.editor.nodes.PathField
import uk.co.ixrerix.kyd.editor.tabs.ResourceTab
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class TabNavigationTest {

    private val dir = createTempDirectory("kyd").toFile()

    @Test
    fun breadcrumbsAndTheTabMenuOpenResources() {
        val view = startDemo(dir)
        val crumbs = view.stage.root.find<Breadcrumbs>()
        fun crumb(text: String) = crumbs.find<Button> { it.text == text }
        fun opened() = (view.tabPane.selection.selectedItem as ResourceTab).resource.path()

        view.open("/poses/walk")
        // Items that are not Buttons are separators and are mapped to ">". For "/poses/walk" the
        // bar reads "/", "poses", "walk" with a separator between each.
        assertEquals(listOf("/", ">", "poses", ">", "walk"), crumbs.toolBar.items.map { (it as? Button)?.text ?: ">" })
        // A folder crumb shows a popup of that folder's children. Picking "run" opens "/poses/run"
        // and makes "run" the last crumb.
        crumb("poses").fire()
        popup().item("run").fire()
        assertEquals("/poses/run", opened())
        assertEquals("run", crumbs.toolBar.items.last().let { (it as Button).text })
        crumb("/").fire()
        assertEquals("/", opened())

        // A popup trigger on the sheet's tab lists the sheet's children, and "panel" opens the
        // nine patch.
        view.open("/sheet").mouse(EventType.POPUP_TRIGGER)
        popup().item("panel").fire()
        assertEquals("/sheet/panel", opened())
    }

    @Test
    fun pathFieldCompletesAndFlagsAWrongType() {
        val view = startDemo(dir)
        val field = view.open("/hero").row("Initial Appearance").find<PathField>()
        fun key(key: Key) = field.find<TextField>().fireEvent(KeyEvent(EventType.KEY_PRESSED, key))

        // DOWN completes "/po" to "/poses". That is a folder, which Initial Appearance marks with
        // ".error", while "/poses/walk" clears the mark.
        field.path = "/po"
        key(Key.DOWN)
        assertEquals("/poses", field.path)
        assertTrue(".error" in field.styles, "a folder")
        field.path = "/poses/w"
        key(Key.DOWN)
        assertEquals("/poses/walk", field.path)
        assertFalse(".error" in field.styles)
        // UP from "/poses/walk" gives "/poses".
        key(Key.UP)
        assertEquals("/poses", field.path)
        // An empty path is flagged because the field is required.
        field.path = ""
        assertTrue(".error" in field.styles, "required")
    }
}
