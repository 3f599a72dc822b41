package uk.co.ixrerix.kyd.editor

import java.io.File

import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FileBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FileUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.OptionalFileUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.optionalStringProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.util.Converter
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.FileResource
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.editor.tabs.ActTab

class State {

    /**
     * These values relate to the state of the program, rather than the state of the game.
     * Some of these are Properties, which e.g. can affect buttons which update along with the state.
     */

    // ==== Whole Game ====

    val gameProperty by property<Game?>(null)

    var game by gameProperty

    /**
     * Is the value of [gameProperty] set to null?
     */
    val noGameProperty = gameProperty.isNull()


    /**
     * Uses File("") rather than null when no game is loaded.
     */
    val gameFolderProperty = FileUnaryFunction(gameProperty) { game ->
        game?.let { game.folder() } ?: File("")
    }

    val gameFolder by gameFolderProperty

    // ==== Tabs ====
    val selectedTabProperty by property<Tab?>(null)

    /**
     * The currently selected Tab, or null.
     */
    val selectedTab by selectedTabProperty

    // ====  Current Act (tied to the selectedTabProperty) ====

    val actProperty by property<Act?>(null)

    var act by actProperty

    /**
     * Is an Act tab currently active?
     * False when no tab, or a tab other than an [ActTab] tab is selected.
     * This is not simply "noSelectedTab"
     */
    val editingActProperty = actProperty.isNotNull()


    // ======== Stage ========

    /**
     * The StageDescriptions of the current game.
     * The list is updated whenever [game] changes.
     */
    val stageDescriptions = mutableListOf<StageDescription>().asMutableObservableList()


    val selectedStageDescriptionProperty by property<StageDescription?>(null)

    var selectedStageDescription by selectedStageDescriptionProperty


    val selectedStageNameProperty by optionalStringProperty(null)

    var selectedStageName by selectedStageNameProperty


    // ======== Resources ========
    val selectedResourceProperty by property<Resource?>(null)

    var selectedResource by selectedResourceProperty

    /**
     * Null for any resource that is not an ActResource.
     */
    val selectedActResourceProperty: ObservableValue<ActResource?> =
        UnaryFunction(selectedResourceProperty) { it as? ActResource }

    val selectedActResource by selectedActResourceProperty

    val noSelectedResourceProperty = selectedResourceProperty.isNull()

    /**
     * Also true when nothing is selected, because null is not a Link.
     */
    val notLinkSelectedResourceProperty: ObservableBoolean =
        BooleanUnaryFunction(selectedResourceProperty) { it !is Link }


    /**
     * The folder containing the selected resource,
     * or the game's folder when no resource (or a resource without a parent) is selected.
     */
    val selectedFolderProperty = FileBinaryFunction(gameProperty, selectedResourceProperty) { game, resource ->
        (resource?.parent ?: game)?.let { parent -> parent.folder() } ?: File("")
    }

    val selectedFolder by selectedFolderProperty


    val selectedFileProperty = OptionalFileUnaryFunction(selectedResourceProperty) { resource ->
        (resource as? FileResource)?.resourceFile()
    }

    /**
     * If the Resource is a file of some kind, then this is the File reference.
     * If the Resource isn't a file, then this will be null
     */
    val selectedFile by selectedFileProperty

    val noSelectedFileProperty = selectedFileProperty.isNull()


    val selectedSVGFileProperty = OptionalFileUnaryFunction(selectedResourceProperty) { resource ->
        val pngFile = (resource as? Graphic)?.resourceFile()
        pngFile
            ?.let { File(it.parentFile, "${it.nameWithoutExtension}.svg") }
            ?.let {
                // e.g. "sprites/ship.png" gives "sprites/ship.svg". It is only used if that
                // sibling file exists; otherwise the value is null.
                if (it.exists()) it else null
            }
    }

    val selectedSVGFile by selectedSVGFileProperty

    val noSelectedSVGFileProperty = selectedSVGFileProperty.isNull()


    // ======== Point within the act ========
    val selectedPickProperty by property<Pick?>(null)

    var selectedPick by selectedPickProperty

    // ======= Actor ========
    val selectedActorProperty by property<Actor?>(null)

    var selectedActor by selectedActorProperty


    // ======== Connectors between properties ========

    init {
        gameProperty.addChangeListener { _, _, game ->
            stageDescriptions.clear()
            game?.let {
                stageDescriptions.addAll(game.stageDescriptions)
            }
            // Picks the last stage of the new game, or null when there is no game or it has no
            // stages. Through the binding below, this also updates selectedStageName.
            selectedStageDescription = stageDescriptions.lastOrNull()
        }

        selectedTabProperty.addChangeListener { _, _, tab ->
            act = (tab as? ActTab)?.act
            // The old actor belonged to the previously shown tab, so any tab change clears it.
            selectedActor = null
        }

        selectedStageNameProperty.bidirectionalBind(selectedStageDescriptionProperty, object : Converter<String?, StageDescription?> {
            // Searches the game's own list rather than stageDescriptions. A null or unknown name
            // gives null, and with duplicate names the first match wins.
            override fun forwards(string: String?) = game?.stageDescriptions?.firstOrNull { it.stageName == string }

            override fun backwards(stageDescription: StageDescription?) = stageDescription?.stageName
        })
    }

}
