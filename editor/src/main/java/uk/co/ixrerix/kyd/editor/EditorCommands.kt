/*
 * Declares the editor's commands as one shared object. Each command is created by define with an
 * id, a label and sometimes a shortcut. The base class is given editorIcons, the 24 px set, which
 * returns a blank image for every name.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.event.Key

/**
 * The editor's commands, shown in the main menu, the toolbar and the resources dock's popup.
 * Their handlers are bound by [Editor.basicActions] and MainView.
 */
object EditorCommands : Commands(editorIcons) {

    /**
     * Only New, Open, Save and Close Tab have shortcuts, each a letter with Control. The other
     * commands are reached through menus, the toolbar or a popup.
     */
    val FILE_NEW = define("file_new", "New Game…", Key.N.control())
    val FILE_OPEN = define("file_open", "Open Game…", Key.O.control())
    val FILE_SAVE = define("file_save", "Save", Key.S.control())
    val FILE_RELOAD = define("file_reload", "Reload")
    val FILE_GENERATE_BOILERPLATE = define("file_generate_boilerplate", "Generate Boilerplate")
    val TAB_CLOSE = define("tab_close", "Close Tab", Key.W.control())

    val EDIT_PREFERENCES = define("edit_preferences", "Preferences")
    val EDIT_PICKS = define("edit_picks", "Picks")

    val DOCK_RESOURCES = define("dock_resources", "Resources")
    val DOCK_ATTRIBUTES = define("dock_attributes", "Attributes")
    val DOCK_PICKER = define("dock_picker", "Picker")
    val DOCK_STAGES = define("dock_stages", "Stages")
    val DOCK_INSPECTOR = define("dock_inspector", "Node Inspector")

    /**
     * Each id repeats the constant's name in lower case, so no two ids here collide.
     */
    val RESOURCE_DETAILS = define("resource_details", "Details")
    val RESOURCE_LINK_DETAILS = define("resource_link_details", "Link Details")
    val RESOURCE_ADD = define("resource_add", "Add…")
    val RESOURCE_DUPLICATE = define("resource_duplicate", "Duplicate…")
    val RESOURCE_ADD_TO_PICK_GROUP = define("resource_add_to_pick_group", "Add to Pick Group…")
    val RESOURCE_RENAME = define("resource_rename", "Move / Rename…")
    val RESOURCE_OPEN = define("resource_open", "Open")
    val RESOURCE_OPEN_SVG = define("resource_open_svg", "Open SVG")
    val RESOURCE_BROWSE = define("resource_browse", "Browse")
    val RESOURCE_TERMINAL = define("resource_terminal", "Terminal")
    val RESOURCE_DELETE = define("resource_delete", "Delete…")
}
