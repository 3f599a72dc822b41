/*
 * Builds the editor's main window: a tabbed document area inside a dock harbour, surrounded by
 * docks that follow the current game and a shared selection state. The game property and the State
 * object act as the hub, and docks, open tabs, breadcrumbs and the window title are bound to them,
 * so setting the game or selecting a tab spreads everywhere. Menu commands call save, newGame,
 * openSettings and tab closing. openResource turns a resource into its matching editor tab,
 * reusing an open one, and reload saves, reloads the game from its file and reopens the same tabs
 * by path.
 */
package uk.co.ixrerix.kyd.editor

import java.io.File

import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.dock.MapDockFactory
import uk.co.ixrerix.glok.dock.inspector.NodeInspectorDock
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction
import uk.co.ixrerix.glok.property.simpleProperty
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.borderPane
import uk.co.ixrerix.glok.scene.dsl.documentTabPane
import uk.co.ixrerix.glok.scene.dsl.scene
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.editor.dialogs.NewGameDialog
import uk.co.ixrerix.kyd.editor.docks.AttributesDock
import uk.co.ixrerix.kyd.editor.docks.PickerDock
import uk.co.ixrerix.kyd.editor.docks.ResourcesDock
import uk.co.ixrerix.kyd.editor.docks.StagesDock
import uk.co.ixrerix.kyd.editor.nodes.Breadcrumbs
import uk.co.ixrerix.kyd.editor.tabs.ActTab
import uk.co.ixrerix.kyd.editor.tabs.FontTab
import uk.co.ixrerix.kyd.editor.tabs.GameTab
import uk.co.ixrerix.kyd.editor.tabs.GraphicTab
import uk.co.ixrerix.kyd.editor.tabs.LinkTab
import uk.co.ixrerix.kyd.editor.tabs.NinePatchTab
import uk.co.ixrerix.kyd.editor.tabs.PoseTab
import uk.co.ixrerix.kyd.editor.tabs.ResourceDetailsTab
import uk.co.ixrerix.kyd.editor.tabs.ResourceTab
import uk.co.ixrerix.kyd.editor.tabs.RoleTab
import uk.co.ixrerix.kyd.editor.tabs.SettingsTab

class MainView(val stage: Stage) {

    /**
     * Null means no game is open, which the title binding shows as the bare editor name.
     */
    val gameProperty by simpleProperty<Game?>(null)
    var game by gameProperty

    val tabPane = documentTabPane()
    val harbour = Harbour().apply {
        content = tabPane
    }

    /**
     * Shared selection state; the docks and each ActTab bind to it, so a selection made in one
     * place shows in the others.
     */
    val state = State()

    val resourcesDock = ResourcesDock(harbour).apply {
        // One-way binding: the dock follows the main view's game and cannot change it.
        gameProperty.bindTo(this@MainView.gameProperty)
    }

    val pickerDock = PickerDock(harbour).apply {
        gameProperty.bindTo(this@MainView.gameProperty)
        // Two-way, so a pick made here or in an ActTab updates both through the state.
        selectedPickProperty.bidirectionalBind(state.selectedPickProperty)
    }

    val attributesDock = AttributesDock(harbour).apply {
        gameProperty.bindTo(this@MainView.gameProperty)
        // The act resource is read-only here, derived from the selected tab via state.
        actResourceProperty.bindTo(state.selectedActResourceProperty)
        actorProperty.bidirectionalBind(state.selectedActorProperty)
    }

    val stagesDock = StagesDock(harbour).apply {
        gameProperty.bindTo(this@MainView.gameProperty)
        selectedStageDescriptionProperty.bidirectionalBind(state.selectedStageDescriptionProperty)
    }

    val inspectorDock = NodeInspectorDock(harbour)

    val actions = Editor.basicActions(state).apply {
        with(EditorCommands) {
            FILE_SAVE { save() }
            FILE_NEW { newGame() }
            // Closes only the selected tab and does nothing when no tab is selected.
            TAB_CLOSE { tabPane.selection.selectedItem?.let { tab -> tabPane.tabs.remove(tab) } }
            EDIT_PREFERENCES { openSettings() }

            toggle(DOCK_RESOURCES, resourcesDock.visibleProperty)
            toggle(DOCK_ATTRIBUTES, attributesDock.visibleProperty)
            toggle(DOCK_PICKER, pickerDock.visibleProperty)
            toggle(DOCK_STAGES, stagesDock.visibleProperty)
            toggle(DOCK_INSPECTOR, inspectorDock.visibleProperty)
        }
    }

    init {

        // Keeps the state's game and this view's game identical, whichever side is set.
        state.gameProperty.bidirectionalBind(gameProperty)

        state.selectedTabProperty.bidirectionalBind(tabPane.selection.selectedItemProperty)

        // When a Tab is selected, determine which resource is being edited
        state.selectedResourceProperty.bindTo(UnaryFunction(tabPane.selection.selectedItemProperty) {
            (it as? ResourceTab)?.resource
        })


        // For a game named Quest the title becomes "Quest : Kyd Editor".
        stage.titleProperty.bindTo(StringUnaryFunction(gameProperty) {
            if (it == null) {
                "Kyd Editor"
            } else {
                "${it.name} : Kyd Editor"
            }
        })

        stage.scene(1900, 800) {
            root = borderPane {
                top = vBox {
                    fillWidth = true
                    + mainMenu(actions)
                    + mainToolBar(actions, state)
                }
                center = harbour
                bottom = vBox {
                    +Breadcrumbs().apply {
                        resourceProperty.bindTo(state.selectedResourceProperty)
                        visibleProperty.bindTo(EditorSettings.showBreadcrumbsProperty)
                    }
                }
            }
        }
        // Must run after the scene block, because stage.scene is null until it is set and the !!
        // would throw.
        actions.attachTo(stage.scene!!.root)

        // Registers the five dock instances built above with the harbour's factory.
        harbour.dockFactory = MapDockFactory(resourcesDock, pickerDock, attributesDock, stagesDock, inspectorDock)

    }


    private fun newGame() {
        // Only resource tabs are removed, so a settings tab stays open; the game itself changes
        // only when the dialog's callback runs.
        tabPane.tabs.removeIf { it is ResourceTab }
        NewGameDialog { newGame ->
            game = newGame
        }.createStage(stage).show()
    }

    /**
     * Stops at the first ResourceDetailsTab whose save fails, selects it and returns false without
     * writing the game. Returns true when no game is open.
     */
    internal fun save(): Boolean {
        for (tab in tabPane.tabs) {
            if (tab is ResourceDetailsTab && !tab.save()) {
                tabPane.selection.selectedItem = tab
                return false
            }
        }

        game?.let { g ->
            Editor.saveGame(g)
            log.info("Saved ${g.filePath}")
        }

        return true
    }

    internal fun openGame(game: Game) {
        this.game = game
    }

    internal fun reload() {
        // Nothing to reload when no game is open or it has no file path.
        val gamePath = game?.filePath ?: return
        if (save()) {
            // Paths are captured before clearing because the old tabs hold resources of the old
            // game; reopening needs fresh objects from the reloaded game.
            val openPaths = tabPane.tabs.filterIsInstance<ResourceTab>().map { it.resource.path() }
            tabPane.tabs.clear()
            // Setting null first lets every bound dock and the state drop the old game before
            // collection is requested.
            game = null
            System.gc()
            game = Editor.loadGame(File(gamePath))

            // Reopen the tabs which were open before reloading
            for (path in openPaths) {
                // A path that no longer exists in the reloaded game is skipped without a tab.
                val resource = game?.findUnresolved(path)
                if (resource != null) openResource(resource)
            }
        }
    }

    fun openSettings() {
        // At most one SettingsTab: an existing one is reselected instead of adding another.
        val tab = tabPane.tabs.firstOrNull { it is SettingsTab }
            ?: SettingsTab().also { tabPane.tabs.add(it) }

        tabPane.selection.selectedItem = tab
    }

    fun openResource(resource: Resource) : ResourceTab? {
        // Matches by identity (===), so a distinct but equal resource object gets its own tab.
        val existingTab = tabPane.tabs.filterIsInstance<ResourceTab>().find { it.resource === resource }
        if (existingTab != null) {
            tabPane.selection.selectedItem = existingTab
            return existingTab
        }

        // Unlisted resource types fall to else, which returns null without adding a tab.
        val tab = when (resource) {
            is Game -> GameTab(resource)
            is Graphic -> GraphicTab(resource)
            is Pose -> PoseTab(resource)
            is NinePatch -> NinePatchTab(resource)
            is ActResource -> ActTab(resource).apply {
                // Joins this act tab to the shared selection, so actor, stage and pick choices
                // sync with the docks.
                selectedActorProperty.bidirectionalBind(state.selectedActorProperty)
                selectedStageDescriptionProperty.bidirectionalBind(state.selectedStageDescriptionProperty)
                selectedPickProperty.bidirectionalBind(state.selectedPickProperty)
            }
            is Role -> RoleTab(resource)
            is Font -> FontTab(resource)
            is Link -> LinkTab(resource)
            else -> return null
        }
        tabPane.tabs.add(tab)
        tabPane.selection.selectedItem = tab
        return tab
    }

    fun closeResource(resource: Resource) {
        // Matches by identity; if the resource has no open tab nothing happens.
        val tab = tabPane.tabs.filterIsInstance<ResourceTab>().find { it.resource === resource }
        if (tab != null) {
            tabPane.tabs.remove(tab)
        }
    }

}
