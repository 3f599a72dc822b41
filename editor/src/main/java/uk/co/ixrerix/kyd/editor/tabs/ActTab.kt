/*
 * Edits an act resource: the Act is loaded from the resource file during construction and the tab
 * starts by showing an ActEditor, with a Details button that swaps in a form and an Edit button
 * that swaps back. Selection and background colour live in properties bound both ways to the
 * editor's act view, so changes in either place reach the other. Include paths are held as a list
 * of string properties, one per row in the form. updateResource copies these properties and the
 * form values into the resource and the act, then saves the act.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.colorButton
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.tab
import uk.co.ixrerix.glok.scene.dsl.tabPane
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.titledPane
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.NoDirector
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.createCustomPropertiesForm
import uk.co.ixrerix.kyd.editor.editorIcons
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.nodes.pathField
import uk.co.ixrerix.kyd.editor.nodes.typeChoice
import uk.co.ixrerix.kyd.editor.resourceFile

class ActTab(private val actResource: ActResource) : ResourceDetailsTab(actResource, ResourceType.ACT) {

    /**
     * Loaded during construction, so later initializers such as titleField and directorField can
     * read its values.
     */
    val act = loadAct()

    /**
     * Editable copies of the include paths; the resource's own list is only replaced in
     * updateResource.
     */
    private val includePathProperties = actResource.includeActPaths.map { SimpleStringProperty(it) }.toMutableList()

    /**
     * Bound both ways to the act view in init, so code holding the tab sees the view's current
     * pick.
     */
    val selectedPickProperty by property<Pick?>(null)
    var selectedPick by selectedPickProperty

    val selectedActorProperty by property<Actor?>(null)
    var selectedActor by selectedActorProperty

    val selectedStageDescriptionProperty by property<StageDescription?>(null)
    var selectedStageDescription by selectedStageDescriptionProperty

    private val titleField = textField(act.title)

    private val directorField = typeChoice(KydTypeRegistry.availableDirectorTypes()) {
        value = act.directorType
    }

    private val actBackgroundColorProperty by colorProperty(act.backgroundColor)
    private var actBackgroundColor by actBackgroundColorProperty

    /**
     * The click handler reads detailsContent only when clicked, so it is safe that detailsContent
     * is declared below this button.
     */
    private val detailsButton = button("Details") {
        onAction { content = detailsContent }
    }

    /**
     * Built once and reused on every Details click, so unsaved form edits persist while switching
     * between the editor and the form.
     */
    private val detailsContent = build()

    private val editor = ActEditor(actResource.game(), act).apply {
        // Index 0 puts Details first in the editor's bottom toolbar.
        bottomToolbar.items.add(0, detailsButton)
    }

    private fun loadAct(): Act {
        return Editor.loadAct(actResource.resourceFile())
    }

    init {
        content = editor
        editor.actView.selectedActorProperty.bidirectionalBind(selectedActorProperty)
        // The form's colour button binds to the same property, so a colour picked there also
        // reaches the act view.
        editor.actView.backgroundColorProperty.bidirectionalBind(actBackgroundColorProperty)
        editor.actView.selectedStageDescriptionProperty.bidirectionalBind(selectedStageDescriptionProperty)
        editor.actView.selectedPickProperty.bidirectionalBind(selectedPickProperty)

        buttonBar.meaning(ButtonMeaning.OTHER) {
            + button("Edit") {
                onAction { content = editor }
            }
        }
    }

    override fun buildContent(): Node {

        val details = scrollPane {
            content = formGrid {

                + row("Title") {
                    right = titleField
                }
                + row("Director") {
                    right = directorField
                }

                + row("Background Color") {
                    right = colorButton {
                        colorProperty.bidirectionalBind(actBackgroundColorProperty)
                    }
                }

                + row {
                    // The titled pane's vBox holds the add button's row first, then one row per
                    // include path.
                    above = titledPane("Include additional Acts") {
                        grow()
                        content = vBox {
                            fillWidth = true
                            spacing = 12f
                            padding(12)
                            + hBox {
                                + button("+") {
                                    contentDisplay = ContentDisplay.GRAPHIC_ONLY
                                    graphic = ImageView(editorIcons["add"])
                                    // Passes the outer vBox rather than the hBox, so the new row
                                    // is appended below the existing rows.
                                    onAction { addInclude(this@vBox) }
                                }
                            }

                            // Rebuilds rows from the current list, including paths added since
                            // construction.
                            for (includePathProperty in includePathProperties) {
                                includeAct(includePathProperty)
                            }
                        }
                    }
                }
            }
        }

        val customAttributes = scrollPane {
            content = createCustomPropertiesForm(act.director, actResource)
        }

        return tabPane {
            style(".minorTabs")
            tabBar.alignment = Alignment.TOP_CENTER

            + tab("Details") {
                content = details
            }
            + tab("Director Attributes") {
                content = customAttributes
            }
        }
    }

    private fun addInclude(vBox: VBox) {
        // Starts with an empty path; the new row's path field writes into it through the binding.
        val prop = SimpleStringProperty("")
        includePathProperties.add(prop)
        vBox.includeAct(prop)
    }

    private fun VBox.includeAct(includePathProperty: StringProperty) {
        + hBox {
            alignment = Alignment.CENTER_LEFT
            spacing = 12f
            + button("-") {
                contentDisplay = ContentDisplay.GRAPHIC_ONLY
                graphic = ImageView(editorIcons["remove"])
                onAction {
                    // Removing both the property and the row keeps the saved list in step with the
                    // rows shown.
                    includePathProperties.remove(includePathProperty)
                    this@includeAct.children.remove(this@hBox)
                }
            }
            + pathField(actResource, ResourceType.ACT) {
                grow()
                // Two-way binding, so a path chosen in the field is what updateResource later
                // reads.
                pathProperty.bidirectionalBind(includePathProperty)
            }
        }
    }

    override fun updateResource(): Boolean {
        val file = actResource.resourceFile()

        // The include paths are replaced before the try block, so the resource keeps the new paths
        // even if writing the file fails.
        actResource.includeActPaths.clear()
        actResource.includeActPaths.addAll(includePathProperties.map { it.value })
        try {
            file.parentFile.mkdirs()
            act.title = titleField.text
            // With no director selected, NoDirector's qualified class name is stored, so
            // directorType never ends up null.
            act.directorType = directorField.value ?: NoDirector::class.qualifiedName!!
            act.backgroundColor = actBackgroundColor

            Editor.saveAct(act, file)
            return true
        } catch (e: Exception) {
            log.severe("Failed to write act : ${file}")
            log.severe(e)
            return false
        }
    }
}
