/*
 * Collects a name and a parent path for a new pose in a small form dialog. Both fields are bound
 * two-way to string properties, so the onOk callback, run with the dialog as receiver when OK is
 * pressed, reads the entered values through name and parentPath.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.editor.nodes.pathField

internal class NewPoseDialog(val parentResource : ParentResource, val onOk: NewPoseDialog.() -> Unit) : Dialog() {

    val nameProperty by stringProperty("")
    var name by nameProperty

    /**
     * Starts as the parent resource's own path until the user edits the path field.
     */
    val parentPathProperty by stringProperty(parentResource.path())
    var parentPath by parentPathProperty


    init {
        title = "New Pose"
        content = formGrid {
            +row("Name") {
                right = textField("") {
                    textProperty.bidirectionalBind(nameProperty)
                }
            }
            +row("Parent Path") {
                right = pathField(parentResource.game()) {
                    pathProperty.bidirectionalBind(parentPathProperty)
                }
            }
        }

        with(buttonBar) {
            meaning(ButtonMeaning.OK) {
                +button("OK") {
                    defaultButton = true
                    // OK leaves closing the stage to onOk; only Cancel closes it here.
                    onAction {
                        onOk(this@NewPoseDialog)
                    }
                }
            }
            meaning(ButtonMeaning.CANCEL) {
                +button("Cancel") {
                    cancelButton = true
                    onAction { stage.close() }
                }
            }
        }
    }

}
