/*
 * These tests drive the Picks tab and the picker dock through their controls and popups, then
 * check the game's pick groups in memory and, for the first test, after a save and reload. Both
 * tests start the demo game from startDemo in this class's temporary folder. popupItem finds a
 * pick's list cell by identity, fires a popup trigger at it and fires an item, either directly or
 * inside a named submenu. answer acts on the last shown stage, so each answer has to follow the
 * button that opened its prompt.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.SingleNodeListCell
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.control.Switch
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.menu
import uk.co.ixrerix.kyd.editor.EditorTestKit.root
import uk.co.ixrerix.kyd.editor.EditorTestKit.shown
import uk.co.ixrerix.kyd.editor.nodes.PathField
import uk.co.ixrerix.kyd.editor.nodes.PickView
import uk.co.ixrerix.kyd.editor.tabs.PicksTab
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame
import kotlin.test.assertTrue

class PicksTabTest {

    /**
     * This folder is made when the class is instantiated, and startDemo writes the game into its
     * "Demo" subfolder.
     */
    private val dir = createTempDirectory("kyd").toFile()

    /**
     * Fires the item [item] of the submenu [menu] of [pick]'s popup in the tab's list.
     */
    private fun PicksTab.popupItem(pick: Pick, item: String, menu: String? = null) {
        // The cell is matched with === so that a copy with equal fields is never picked by
        // mistake. The trigger goes to the cell's first child at that node's scene position.
        find<SingleNodeListCell<Pick>> { it.item === pick }.children[0].mouse(EventType.POPUP_TRIGGER)
        (menu?.let { m -> popup().find<SubMenu> { it.textProperty.value == m } } ?: popup()).item(item).fire()
    }

    @Test
    fun picksTabAddsGroupsAndPicksEditsMovesCopiesAndDeletes() {
        val view = startDemo(dir)
        val game = view.game!!
        view.menu("Edit", "Picks")
        val tab = view.tabPane.selection.selectedItem as PicksTab
        val groupChoice = tab.find<ChoiceBox<PickGroup>>()

        tab.button("Add Group").fire()
        // An empty group name is refused, so no group exists yet.
        answer("")
        assertTrue(game.pickGroups.isEmpty())
        for (name in listOf("Rocks", "Trees")) {
            tab.button("Add Group").fire()
            answer(name)
        }
        // The destructuring depends on the groups keeping the order they were added in: Rocks
        // first, then Trees.
        val (rocks, trees) = game.pickGroups
        // The choice box moves to the group added last, so the next Add Pick puts the pick into
        // Trees.
        assertSame(trees, groupChoice.value)
        tab.button("Add Pick").fire()
        shown("New Actor Prototype").root.run {
            find<TextField>().text = "oak"
            find<PathField>().path = "/hero"
            button("OK").fire()
        }
        // single() also fails if the dialog added more than one pick.
        val oak = trees.picks.single()

        tab.find<ListView<Pick>>().selection.selectedItem = oak
        tab.row("Pick Name").find<TextField>().text = "Oak"
        tab.row("Role / Appearance").find<PathField>().path = "/poses/walk"
        val hex = tab.row("Tint").find<TextField>()
        // "#ff000080" is red with alpha 0x80, which is 128/255. The invalid text that follows only
        // marks the field with ".error", and the tint keeps the last valid value, as the check
        // below shows.
        hex.text = "#ff000080"
        hex.text = "#nonsense"
        assertTrue(".error" in hex.styles)
        // This turns showLabel on, which is checked later on the copy and on the saved pick.
        tab.row("Show Label").find<Switch>().fire()
        assertEquals(Color(1f, 0f, 0f, 128 / 255f), oak.tint)
        assertEquals(listOf("Oak", "/poses/walk"), listOf(oak.name, oak.resourcePath))

        // The copy goes in first and the move comes second. Rocks therefore holds the copy at
        // index 0 with oak after it, and Trees is left empty.
        tab.popupItem(oak, "Rocks", "Copy To")
        tab.popupItem(oak, "Rocks", "Move To")
        assertTrue(trees.picks.isEmpty())
        val copy = rocks.picks[0]
        assertEquals(listOf(copy, oak), rocks.picks)
        assertEquals(listOf("Oak", "/poses/walk", oak.tint), listOf(copy.name, copy.resourcePath, copy.tint))
        assertTrue(copy.showLabel)
        // Once Rocks is the current group, "Move To" → "Rocks" is disabled because oak is already
        // in it.
        groupChoice.value = rocks
        tab.find<SingleNodeListCell<Pick>> { it.item === oak }.children[0].mouse(EventType.POPUP_TRIGGER)
        assertTrue(popup().find<SubMenu> { it.textProperty.value == "Move To" }.item("Rocks").disabled)
        tab.popupItem(copy, "Delete")
        assertEquals(listOf(oak), rocks.picks)

        // The saved file keeps both groups, including Trees, which is now empty.
        val saved = (view.saveAndRead() as Game).pickGroups
        assertEquals(listOf("Rocks", "Trees"), saved.map { it.name })
        with(saved[0].picks.single()) {
            assertEquals(listOf("Oak", "/poses/walk", true, oak.tint), listOf(name, resourcePath, showLabel, tint))
        }
    }

    @Test
    fun pickViewRenamesAndRemoves() {
        val view = startDemo(dir)
        val oak = Pick("oak")
        val trees = PickGroup("Trees").apply { picks.addAll(listOf(oak, Pick("elm"))) }
        // The picks are added after the editor has started, and the picker dock still shows them.
        view.game!!.pickGroups.add(trees)
        // This fires a popup trigger at the inner control of the PickView that shows the given
        // pick.
        fun popupOf(pick: Pick) = view.pickerDock.find<PickView> { it.pick === pick }.inner.mouse(EventType.POPUP_TRIGGER)

        // A pick that shows its label has no graphic, so its button shows its name instead.
        oak.showLabel = true
        assertEquals(ContentDisplay.TEXT_ONLY, view.pickerDock.find<PickView> { it.pick === oak }.inner.contentDisplay)

        popupOf(oak)
        popup().item("Rename").fire()
        // An empty new name is refused, and the pick keeps "oak".
        answer("")
        assertEquals("oak", oak.name)
        popupOf(oak)
        popup().item("Rename").fire()
        answer("Oak")
        assertEquals("Oak", oak.name)
        popupOf(oak)
        // Remove takes the pick out of its group and leaves "elm".
        popup().item("Remove").fire()
        assertEquals(listOf("elm"), trees.picks.map { it.name })
    }
}
