/*
 * Shows the loaded game's resources as a tree inside a dock, with type icons, a context menu, and
 * opening of resource details on double-click or Enter. Whenever gameProperty changes, build
 * replaces the dock's content: a placeholder label when there is no game, otherwise the single
 * shared tree view with a new root. A State object mirrors the game and the tree's selection, and
 * the command set built from that State acts on whatever it holds. For Link resources, the icon
 * and the opened details come from the linked resource when one is present.
 */
package uk.co.ixrerix.kyd.editor.docks

import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.TextTreeCell
import uk.co.ixrerix.glok.control.TreeItem
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.treeView
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.appearance.AppearanceResource
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.EditorCommands
import uk.co.ixrerix.kyd.editor.smallEditorIcons
import uk.co.ixrerix.kyd.editor.State

class ResourcesDock(harbour: Harbour) : Dock(ID, harbour) {

    val gameProperty by property<Game?>(null)
    val game by gameProperty

    private val treeView = treeView<Resource> {

        // The icon type comes from the link's target when there is one, and otherwise from the
        // resource itself. So a link to a graphic shows the graphic icon, plus the link style and
        // a tooltip with the link's path.
        cellFactory = { tv, item ->
            val cell = TextTreeCell(tv, item, item.value.name)
            val resource = item.value
            val resourceType = (resource as? Link)?.linkedResource?.resourceType ?: resource.resourceType

            if (resource is Link) {
                cell.style(".link")
                cell.tooltip = TextTooltip(resource.linkToPath)
            }

            val label = cell.node as Label

            label.graphic = imageView(smallEditorIcons["resource_type_${resourceType.name.lowercase()}"]) {
                // The icon key is "resource_type_" followed by the lower-cased type name, and the
                // tooltip shows the type's label.
                tooltip = TextTooltip(resourceType.label)
            }

            cell.onPopupTrigger { event ->
                createPopupMenu(item, event)
            }

            // Open the resource's details on double-click
            cell.onMouseClicked(HandlerCombination.BEFORE) { event ->
                if (event.isPrimary && event.clickCount == 2) {
                    showResourceDetails()
                    // Consuming the event stops later handlers from also reacting to the
                    // double-click.
                    event.consume()
                }
            }
            cell
        }

        // Show details on Enter too.
        onKeyPressed { event ->
            if (event.key == Key.ENTER) {
                showResourceDetails()
            }
        }

    }

    /**
     * Holds the game and selected resource that the editor commands read, so it must stay bound to
     * this dock's properties.
     */
    private val state = State()

    private val commands = Editor.basicActions(state)

    init {
        title = "Resources"

        // These bindings keep the commands in step with the current game and the tree selection.
        state.gameProperty.bindTo(gameProperty)
        state.selectedResourceProperty.bindTo(treeView.selectedValueProperty)

        // Recomputed on every game change, including a change to null.
        contentProperty.bindTo(UnaryFunction(gameProperty) { game -> build(game) })
    }

    private fun build(game: Game?): Node {
        game ?: return label("No Game Loaded")

        with(treeView) {
            // Reuses the same tree view and swaps only the root, so expansion and selection from
            // the previous game do not carry over.
            root = ResourceTreeItem(game)
            root?.isExpanded = true
            return this
        }
    }

    private fun createPopupMenu(treeItem: TreeItem<Resource>, event: MouseEvent) {
        // The clicked item is selected first so the menu's commands, which read State, act on it
        // and not on the previous selection.
        treeView.selection.selectedItem = treeItem

        val resource = treeItem.value

        val menu = popupMenu {
            commands.build(32) {

                +menuItem(EditorCommands.RESOURCE_DETAILS)
                if (resource is Link) {
                    +menuItem(EditorCommands.RESOURCE_LINK_DETAILS)
                }

                +menuItem(EditorCommands.RESOURCE_ADD)
                +menuItem(EditorCommands.RESOURCE_DUPLICATE)
                // The pick-group entry is offered only for roles and appearance resources, and the
                // root game cannot be renamed.
                if (resource is Role || resource is AppearanceResource) {
                    +menuItem(EditorCommands.RESOURCE_ADD_TO_PICK_GROUP)
                }
                if (resource !is Game) {
                    +menuItem(EditorCommands.RESOURCE_RENAME)
                }
                +Separator()
                +menuItem(EditorCommands.RESOURCE_OPEN)
                if (treeItem.value is Graphic) {
                    +menuItem(EditorCommands.RESOURCE_OPEN_SVG)
                }
                +Separator()
                +menuItem(EditorCommands.RESOURCE_BROWSE)
                +menuItem(EditorCommands.RESOURCE_TERMINAL)
                +Separator()
                +menuItem(EditorCommands.RESOURCE_DELETE)
            }
        }
        // This needs the dock to be in a scene with a stage; otherwise the !! throws.
        menu.show(event.sceneX, event.sceneY, scene!!.stage!!)
    }

    /**
     * Accepts only absolute paths. "/" gives the root, and any path not starting with '/' gives
     * null.
     */
    private fun findTreeItem(path: String): TreeItem<Resource>? {
        val root: TreeItem<Resource> = treeView.root ?: return null
        if (path == "/") {
            return root
        }
        if (path.startsWith('/')) {
            return findTreeItem(root, path.substring(1))
        }
        return null
    }

    private fun findTreeItem(fromTreeResource: TreeItem<Resource>, relativePath: String): TreeItem<Resource>? {
        // Each segment must end in '/'. For "a/b/": child "a" is found, the remainder "b/"
        // recurses, child "b" is found, and the empty remainder returns it. With "a/b", the
        // segment "b" has no slash, so the result is null.
        val slash = relativePath.indexOf('/')
        if (slash < 0) {
            return null
        }
        val first = relativePath.substring(0, slash)
        val child = fromTreeResource.children.firstOrNull { it.value.name == first } ?: return null
        val remainder = relativePath.substring(slash + 1)
        if (remainder.isBlank()) {
            return child
        } else {
            return findTreeItem(child, remainder)
        }
    }

    private fun showResourceDetails() {
        // Does nothing when no resource is selected.
        val resource = treeView.selectedValue ?: return

        // A link opens its target, or the link itself when the target is null.
        val linkedResource = (resource as? Link)?.linkedResource ?: resource
        Editor.openResource(linkedResource)
    }

    companion object {
        /**
         * Passed to the Dock constructor as this dock's identifier.
         */
        val ID = "resources"
    }
}
