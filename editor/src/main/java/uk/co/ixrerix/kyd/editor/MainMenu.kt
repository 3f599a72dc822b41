/*
 * Builds the menu bar and the main toolbar from EditorCommands through one Actions object, whose
 * build block turns each command into a menu item or a button. The menu bar passes 16 to build and
 * the toolbar passes 24, matching the sizes of smallEditorIcons and editorIcons. The visibility of
 * each part is bound to a property, so it follows a setting or the selection state without any
 * further calls.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.action.Command
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.toolBar
import uk.co.ixrerix.kyd.editor.EditorCommands.DOCK_ATTRIBUTES
import uk.co.ixrerix.kyd.editor.EditorCommands.DOCK_INSPECTOR
import uk.co.ixrerix.kyd.editor.EditorCommands.DOCK_PICKER
import uk.co.ixrerix.kyd.editor.EditorCommands.DOCK_RESOURCES
import uk.co.ixrerix.kyd.editor.EditorCommands.DOCK_STAGES
import uk.co.ixrerix.kyd.editor.EditorCommands.EDIT_PICKS
import uk.co.ixrerix.kyd.editor.EditorCommands.EDIT_PREFERENCES
import uk.co.ixrerix.kyd.editor.EditorCommands.FILE_GENERATE_BOILERPLATE
import uk.co.ixrerix.kyd.editor.EditorCommands.FILE_NEW
import uk.co.ixrerix.kyd.editor.EditorCommands.FILE_OPEN
import uk.co.ixrerix.kyd.editor.EditorCommands.FILE_RELOAD
import uk.co.ixrerix.kyd.editor.EditorCommands.FILE_SAVE
import uk.co.ixrerix.kyd.editor.EditorCommands.RESOURCE_ADD
import uk.co.ixrerix.kyd.editor.EditorCommands.RESOURCE_DETAILS
import uk.co.ixrerix.kyd.editor.EditorCommands.RESOURCE_OPEN
import uk.co.ixrerix.kyd.editor.EditorCommands.TAB_CLOSE

/**
 * The menu bar: File, Edit and Docks menus of the commands bound in [actions]. It is shown while
 * EditorSettings.showMenuBar is set.
 */
fun mainMenu(actions: Actions): Node = hBox {
    style("menu_bar")
    // This is a binding rather than a one-off value, so toggling the setting shows or hides the
    // bar straight away.
    visibleProperty.bindTo(EditorSettings.showMenuBarProperty)
    actions.build(16) {
        // A local helper that makes one drop-down per menu. Items are added in argument order, so
        // the calls below set the order each menu shows.
        fun menu(text: String, vararg commands: Command) = MenuButton(text).apply {
            commands.forEach { items.add(menuItem(it)) }
        }
        +menu("File", FILE_NEW, FILE_OPEN, FILE_SAVE, FILE_RELOAD, FILE_GENERATE_BOILERPLATE, TAB_CLOSE)
        +menu("Edit", EDIT_PREFERENCES, EDIT_PICKS)
        +menu("Docks", DOCK_RESOURCES, DOCK_ATTRIBUTES, DOCK_PICKER, DOCK_STAGES, DOCK_INSPECTOR)
    }
}

/**
 * Buttons for the common commands. Those acting on the selected resource show only while one is
 * selected.
 */
fun mainToolBar(actions: Actions, state: State): Node = toolBar {
    actions.build(24) {
        +button(FILE_NEW)
        +button(FILE_OPEN)
        +button(FILE_SAVE)
        +hBox {
            // The three resource buttons share one box so they hide and show together. New, Open
            // and Save sit outside it and are not affected.
            visibleProperty.bindTo(!state.noSelectedResourceProperty)
            +button(RESOURCE_ADD)
            +button(RESOURCE_DETAILS)
            +button(RESOURCE_OPEN)
        }
    }
}
