/*
 * Edits a Role in a tab with two sub-tabs, Details and Attributes. The field controls are created
 * at construction and filled from the role. Attribute edits, including additions and removals, go
 * only into the newAttributes copy. Nothing reaches the role until updateResource copies each
 * control's value and replaces the role's whole attribute map. Attribute rows are made by addRow,
 * both for the role's existing attributes and for ones added through NewAttributeDialog, so every
 * row edits the same copy.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.tab
import uk.co.ixrerix.glok.scene.dsl.tabPane
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.kyd.AttributeType
import uk.co.ixrerix.kyd.AttributeValue
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.editor.createAttributeNode
import uk.co.ixrerix.kyd.editor.dialogs.NewPickDialog
import uk.co.ixrerix.kyd.editor.editorIcons
import uk.co.ixrerix.kyd.editor.nodes.appearancePathField
import uk.co.ixrerix.kyd.editor.nodes.typeChoice
import uk.co.ixrerix.kyd.util.Vector2

class RoleTab(val role: Role) : ResourceDetailsTab(role, ResourceType.ROLE) {

    private val appearanceField = appearancePathField(role) {
        path = role.defaultAppearancePath
    }

    private val behaviourChoice = typeChoice(KydTypeRegistry.availableBehaviourTypes()) {
        value = role.behaviourType
    }

    private val stageNameField = textField(role.defaultStageName)

    private val zOrderSpinner = floatSpinner(role.defaultZOrder) {
        editor.prefColumnCount = 5
    }

    // Edited copy of the role's attributes, only written back in updateResource.
    private val newAttributes = mutableMapOf<String, AttributeValue>().apply {
        // The copy is taken once, at construction, so later changes made to role.attributes
        // elsewhere are not seen by this tab and are overwritten by updateResource.
        putAll(role.attributes)
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must stay below the field
     * initializers; moved above them, build() would run while the controls and newAttributes are
     * still null.
     */
    init {
        content = build()
    }

    override fun buildContent(): Node {

        buttonBar.apply {
            meaning(ButtonMeaning.OTHER) {
                + button("Add to…") {
                    onAction {
                        // The dialog is owned by the stage showing this tab; the !! assertions
                        // require the tab to be attached to a scene with a stage when the button
                        // is clicked.
                        NewPickDialog(role).createStage(this@RoleTab.scene!!.stage!!).show()
                    }
                }
            }
        }

        val detailsContent = scrollPane {
            content = formGrid {
                style(".detailsForm")
                + row("Initial Appearance") {
                    right = appearanceField
                }
                + row("Behaviour") {
                    right = behaviourChoice
                }
                + row("Preferred Stage") {
                    right = stageNameField
                }
                + row("Default Z-Order") {
                    right = zOrderSpinner
                }
            }
        }

        val attributesContent = createAttributesContent()

        return tabPane {
            style(".minorTabs")
            tabBar.alignment = Alignment.TOP_CENTER
            + tab("Details") {
                content = detailsContent
            }
            + tab("Attributes") {
                content = attributesContent
            }
        }
    }

    private fun createAttributesContent(): Node {

        val formGrid = formGrid {
            style(".detailsForm")
        }


        // Existing attributes are listed sorted by name, for example "speed" and "hp" give hp then
        // speed. The "+" row is appended after them, and rows added later by the dialog are
        // appended after the "+" row.
        for (name in role.attributes.keys.sorted()) {
            // The !! cannot fail because name comes from the same map's key set.
            val av = role.attributes[name]!!

            addRow(formGrid, name, av)
        }

        formGrid.apply {
            + row {
                left = hBox {
                    + spacer()
                    + button("+") {
                        contentDisplay = ContentDisplay.GRAPHIC_ONLY
                        graphic = ImageView(editorIcons["add"])
                        onAction {
                            NewAttributeDialog(formGrid).createStage(scene!!.stage!!).show()
                        }
                    }
                }
            }
        }

        return scrollPane {
            fitToWidth = true
            content = formGrid
        }
    }

    private fun addRow(formGrid: FormGrid, name: String, av: AttributeValue) {
        formGrid.apply {
            + row {
                left = hBox {
                    spacing = 20f
                    alignment = Alignment.CENTER_LEFT
                    + button("-") {
                        contentDisplay = ContentDisplay.GRAPHIC_ONLY
                        graphic = ImageView(editorIcons["remove"])
                        onAction {
                            // Removal affects only the edited copy and this grid row (this@row is
                            // the row being built); the role keeps the attribute until
                            // updateResource.
                            newAttributes.remove(name)
                            formGrid.rows.remove(this@row)
                        }
                    }
                    + label(name)
                }
                // The editor node receives newAttributes and the name, so it works on this entry
                // in the edited copy rather than in role.attributes.
                right = createAttributeNode(newAttributes, name, av, role.game())
            }
        }
    }

    override fun updateResource(): Boolean {
        // With no behaviour selected, the role keeps its current behaviour type.
        behaviourChoice.value?.let { role.behaviourType = it }
        role.defaultAppearancePath = appearanceField.path
        role.defaultStageName = stageNameField.text
        role.defaultZOrder = zOrderSpinner.value

        // Clearing before copying replaces the map wholesale, so attributes removed in the tab are
        // dropped from the role. This method always reports success.
        role.attributes.clear()
        role.attributes.putAll(newAttributes)
        return true
    }

    /**
     * Inner so that onOk can reach newAttributes and addRow of the enclosing tab.
     */
    private inner class NewAttributeDialog(val formGrid: FormGrid) : Dialog() {

        private val nameField = textField("")
        private val typeCombo = choiceBox<AttributeType> {
            items.addAll(AttributeType.entries)
            // INT is preselected, so a type is normally chosen before OK is pressed.
            value = AttributeType.INT
        }

        init {
            title = "Add Attribute"

            content = formGrid {
                style(".detailsForm")
                + row("Name") {
                    right = nameField
                }
                + row("Type") {
                    right = typeCombo
                }
            }

            buttonBar.apply {
                meaning(ButtonMeaning.OK) {
                    + button("OK") {
                        defaultButton = true
                        onAction {
                            onOk()
                        }
                    }
                    + button("Cancel") {
                        cancelButton = true
                        onAction {
                            // Cancel closes the dialog without touching newAttributes or the grid.
                            scene?.stage?.close()
                        }
                    }
                }
            }
        }

        private fun onOk() {
            val name = nameField.text
            // With no type selected, OK does nothing and the dialog stays open.
            val type = typeCombo.value ?: return

            // A name already in the edited copy is ignored without any message, and the dialog
            // stays open so another name can be typed.
            if (newAttributes.containsKey(name))
                return

            // Each type starts from an empty or zero value, for example FLOAT gives 0f and VECTOR2
            // gives Vector2.ZERO.
            val av: AttributeValue = when (type) {
                AttributeType.STRING -> AttributeValue("")
                AttributeType.FLOAT -> AttributeValue(0f)
                AttributeType.INT -> AttributeValue(0)
                AttributeType.BOOLEAN -> AttributeValue(false)
                AttributeType.VECTOR2 -> AttributeValue(Vector2.ZERO)
            }

            newAttributes[name] = av
            addRow(formGrid, name, av)
            // The dialog closes only after the attribute has been added to both the copy and the
            // grid.
            stage.close()
        }
    }
}
