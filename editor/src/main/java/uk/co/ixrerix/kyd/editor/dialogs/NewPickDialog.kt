/*
 * Builds a dialog that creates a new Pick from a name and a resource path and adds it to a
 * PickGroup of the game. The two extra constructors prefill the name and path from an existing
 * appearance resource or role. The OK handler reads the name field, path field and group choice
 * only when pressed, so these fields hold the dialog's whole state until then.
 */
package uk.co.ixrerix.kyd.editor.dialogs

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.rowSeparator
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.appearance.AppearanceResource
import uk.co.ixrerix.kyd.editor.nodes.PathField

class NewPickDialog(val game: Game, fixedPickGroup: PickGroup?, name: String = "") : Dialog() {

    /**
     * Choices are the game's groups at construction time; a later change to game.pickGroups does
     * not reach this list.
     */
    private val pickGroupChoice: ChoiceBox<PickGroup> = choiceBox {
        items.addAll(game.pickGroups)
        converter = { it?.name ?: "" }
        // The group chooser is shown only when no group was fixed by the caller; both extra
        // constructors pass null, so it is visible for them.
        visible = fixedPickGroup == null
        // A fixed group wins; otherwise the first group is preselected, or null when the game has
        // no groups.
        value = fixedPickGroup ?: game.pickGroups.firstOrNull()
    }

    private val nameField = textField {
        text = name
    }

    private val resourcePathField = PathField(
        game,
        ResourceType.ROLE,
        ResourceType.POSE,
        ResourceType.GRAPHIC,
        ResourceType.NINE_PATCH,
        ResourceType.FONT
    )

    private var role: Role? = null

    init {
        title = "New Actor Prototype"
        content = scrollPane {
            content = formGrid {
                +row("Name") {
                    right = nameField
                }

                +row("Group") {
                    // The row follows the chooser's visibility so the "Group" label hides along
                    // with it.
                    visibleProperty.bindTo(pickGroupChoice.visibleProperty)
                    right = pickGroupChoice
                }

                +rowSeparator()

                +row("Role/Appearance") {
                    right = resourcePathField
                }
            }
        }

        buttons {
            meaning(ButtonMeaning.OK) {
                +button("OK") {
                    defaultButton = true
                    onAction {
                        val pickGroup = pickGroupChoice.value
                        // With an empty name, OK does nothing and the dialog stays open.
                        if (nameField.text.isNotEmpty()) {

                            val pick = Pick(nameField.text)

                            pick.name = nameField.text
                            pick.resourcePath = resourcePathField.path


                            // The ?. chain skips the add when no group is selected, but the dialog
                            // still closes on the next line.
                            pickGroup?.picks?.add(pick)
                            stage.close()
                        }
                    }
                }
            }
            meaning(ButtonMeaning.CANCEL) {
                +button("Cancel") {
                    cancelButton = true
                    onAction {
                        stage.close()
                    }
                }
            }
        }
    }

    /**
     * Prefills from an appearance resource; the path is set after the primary constructor has
     * built the path field.
     */
    constructor(res: AppearanceResource) : this(res.game(), null, res.name) {
        resourcePathField.path = res.path()
    }

    constructor(role: Role) : this(role.game(), null, role.name) {
        resourcePathField.path = role.path()
        this.role = role
    }

}
