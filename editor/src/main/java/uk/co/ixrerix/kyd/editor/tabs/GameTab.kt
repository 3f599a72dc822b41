/*
 * Builds an editor tab for a Game resource, with a "Details" form and a "Stage Descriptions" list.
 * The controls are created as fields seeded from the game's current values, and buildContent
 * places them into two inner tabs. Edits stay in those controls, and in a local observable copy of
 * the stage descriptions, until updateResource writes them all back to the game. The jars row
 * holds one JarField per jar followed by a trailing "+" row, and both the add button and
 * updateResource depend on that order.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.dialog.promptDialog
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.listView
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.tab
import uk.co.ixrerix.glok.scene.dsl.tabPane
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.Management
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.SizeConstraint
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.editor.editorIcons
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.nodes.pathField
import uk.co.ixrerix.kyd.editor.nodes.typeChoice
import uk.co.ixrerix.kyd.editor.xCommaY
import uk.co.ixrerix.kyd.util.Vector2

/**
 * Holds the game both as the superclass's resource and as its own property, which updateResource
 * writes into.
 */
class GameTab(val game: Game) : ResourceDetailsTab(game, ResourceType.GAME) {

    private val titleField = textField(game.title)

    private val initialActField = pathField(game, ResourceType.ACT) { path = game.initialActPath ; isRequired = false }

    /**
     * The spinner holds whole numbers, so the nominal size is truncated by toInt: 640.7 shows as
     * 640 and is stored as 640 on the next update even if untouched. The min of 1 keeps each
     * dimension positive.
     */
    private val sizeXSpinner = intSpinner(game.nominalSize.x.toInt()) { editor.prefColumnCount = 5 ; min = 1 }
    private val sizeYSpinner = intSpinner(game.nominalSize.y.toInt()) { editor.prefColumnCount = 5 ; min = 1 }

    /**
     * The pin ratio is clamped to the range 0..1. One small step moves it by 0.1 and one large
     * step by 0.5.
     */
    private val ratioXSpinner = floatSpinner(game.viewPinRatio.x) { editor.prefColumnCount = 5 ; min = 0f ; max = 1f; smallStep=0.1f; largeStep=0.5f }
    private val ratioYSpinner = floatSpinner(game.viewPinRatio.y) { editor.prefColumnCount = 5 ; min = 0f ; max = 1f; smallStep=0.1f; largeStep=0.5f }

    private val sizeConstraintChoice = choiceBox<SizeConstraint> { items.addAll( SizeConstraint.entries); value = game.sizeConstraint }

    private val managementChoice = typeChoice( KydTypeRegistry.availableManagementTypes() ) { value = game.managementType }

    /**
     * Filled in buildContent. Its children are the JarFields plus one trailing hBox, and
     * updateResource skips that hBox by type.
     */
    private val jarsContainer = vBox()

    // Copies of the game's stage descriptions, edited here and stored back by updateResource.
    private val stageDescriptions = game.stageDescriptions.map {
        // Each copy carries only stageName, stageType and linked, the fields that the stage form
        // edits.
        StageDescription().apply {
            stageName = it.stageName
            stageType = it.stageType
            linked  = it.linked
        }
    }.toMutableList().asMutableObservableList()

    /**
     * Shows stageDescriptions directly, so an item added by addStageDescription appears here
     * without further wiring.
     */
    private val sdListView = listView( stageDescriptions ) {
        isCanReorder = true
    }

    init {
        // content is set once at construction, so the controls above must already exist when this
        // runs.
        content = build()
        fill = true
    }

    override fun buildContent() = tabPane {
        style(".minorTabs")
        tabBar.alignment = Alignment.TOP_CENTER
        +tab("Details") {
            content = scrollPane {
                content = formGrid {

                    style(".detailsForm")

                    +row("Title") {
                        right = titleField
                    }

                    +row("Filename") {
                        // Shown read-only and styled as a label; updateResource never reads this
                        // field, so the file path cannot be changed here.
                        right = textField(game.filePath) {
                            style(".asLabel")
                            isReadOnly = true
                            growPriority = 1f
                        }
                    }

                    +row("Initial Act") {
                        right = initialActField
                    }

                    +row("Nominal Size") {
                        right = xCommaY(sizeXSpinner, sizeYSpinner)
                    }

                    +row("Pin Position") {
                        right = xCommaY(ratioXSpinner, ratioYSpinner)
                        below =
                            information("as a ratio of the view's size e.g. Window center : (0.5 , 0.5)" +
                                "  Window top-left : (0 , 0)")
                    }

                    +row("Size Constraint") {
                        right = sizeConstraintChoice
                    }

                    +row("Management") {
                        right = managementChoice
                    }

                    +row("Jars") {
                        right = jarsContainer.apply {
                            style(".jars")
                            grow()
                            fillWidth = true

                            // One JarField per existing jar, added before the "+" row so that the
                            // row stays last.
                            for (jar in game.jars) {
                                +JarField(game, jar)
                            }
                            +hBox {
                                +button("+") {
                                    graphic = imageView(editorIcons["add"])
                                    contentDisplay = ContentDisplay.GRAPHIC_ONLY
                                    // A new field starts empty. If it is left blank,
                                    // updateResource still saves it as an empty string.
                                    onAction {
                                        // Insert before the trailing row holding the "+" button.
                                        jarsContainer.children.add(jarsContainer.children.size - 1, JarField(game, ""))
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        +tab("Stage Descriptions") {
            content = vBox {
                padding(10, 20)
                spacing(20)
                fillWidth = true
                +hBox {
                    spacing(20)
                    sdListView.overridePrefWidth = 400f
                    sdListView.overridePrefHeight = 200f
                    +sdListView
                    +button("Add") {
                        contentDisplay = ContentDisplay.GRAPHIC_ONLY
                        graphic = ImageView(editorIcons["add"])
                        onAction { addStageDescription() }
                    }
                }

                +singleContainer {
                    // Every selection change builds a fresh form for the selected description. A
                    // null selection gives null content, which leaves the container empty.
                    contentProperty.bindTo(UnaryFunction(sdListView.selection.selectedItemProperty) { sd -> createStageDescriptionForm(sd) })
                }

            }
        }
    }


    /**
     * The returned form writes straight into sd through change listeners, so its edits change the
     * tab's copy at once, not the game.
     */
    private fun createStageDescriptionForm(sd: StageDescription?): Node? {

        if (sd == null) {
            return null
        }
        return formGrid {
            +row("Name") { right = label(sd.stageName) }

            +row("Linked") {
                right = checkBox("") {
                    isSelected = sd.linked
                    // Copies each toggle into sd.linked as it happens.
                    selectedProperty.addChangeListener { _, _, value -> sd.linked = value }
                }
            }

            +row("Stage Type") {
                right = choiceBox<String> {
                    items.addAll(KydTypeRegistry.availableStageTypes())
                    selection.selectedItem = sd.stageType
                    // Null selections are ignored, so clearing the choice keeps the previous
                    // stageType.
                    selection.selectedItemProperty.addChangeListener { _, _, value -> if (value != null) sd.stageType = value }
                }
            }

        }
    }

    /**
     * Asks for a name and appends a new description with that name. An empty name or a cancelled
     * prompt adds nothing, and duplicate names are not checked.
     */
    private fun addStageDescription() {
        val dialog = promptDialog {
            title = "New Stage Description"
            above = "Name"
        }

        // Needs the tab to be in a shown scene and stage, since both are unwrapped with !!.
        dialog.show(scene!!.stage!!) { name ->
            if (name.isNotEmpty()) {
                val newSD = StageDescription().apply {
                    stageName = name
                }
                stageDescriptions.add(newSD)
                // Selecting the new item makes the binding in buildContent show its form straight
                // away.
                sdListView.selection.selectedItem = newSD
            }
        }
    }

    /**
     * Copies every control's value into the game, replacing what was there before.
     */
    override fun updateResource() : Boolean {
        game.title = titleField.text
        game.initialActPath = initialActField.path
        game.nominalSize = Vector2( sizeXSpinner.value, sizeYSpinner.value )
        game.viewPinRatio = Vector2( ratioXSpinner.value, ratioYSpinner.value )
        // A null choice is stored as SizeConstraint.NONE.
        game.sizeConstraint = sizeConstraintChoice.value ?: SizeConstraint.NONE

        // With no management type chosen, the game falls back to Management's fully qualified
        // class name.
        game.managementType = managementChoice.value ?: Management::class.qualifiedName!!

        // The jar list is rebuilt in on-screen order from the JarField children, so removed fields
        // drop out and the "+" row is skipped.
        game.jars.clear()
        for (jarCell in jarsContainer.children) {
            if (jarCell is JarField) {
                game.jars.add(jarCell.text)
            }
        }

        // Copies of the tab's own descriptions go into the game, so later edits in the stage form
        // reach the game only through a further update.
        game.stageDescriptions.clear()
        game.stageDescriptions.addAll(stageDescriptions.map { StageDescription().apply { stageName = it.stageName; stageType = it.stageType; linked = it.linked } })

        // Always reports success, since no value is checked here.
        return true
    }
}
