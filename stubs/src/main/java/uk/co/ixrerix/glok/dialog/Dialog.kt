// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: dialogs, written from this
// project's calls. A dialog's stage is found among Stage.shown once shown.
package uk.co.ixrerix.glok.dialog

import uk.co.ixrerix.glok.control.ButtonBar
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.borderPane
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.scene
import uk.co.ixrerix.glok.scene.dsl.vBox

open class Dialog {

    val titleProperty by stringProperty("")
    var title by titleProperty

    var content: Node? = null

    val buttonBar = ButtonBar()

    fun buttons(block: ButtonBar.() -> Unit) = buttonBar.block()

    /**
     * Set by [createStage].
     */
    lateinit var stage: Stage
        private set

    /**
     * A stage showing the content above the buttons, with the parent's theme.
     */
    fun createStage(parent: Stage): Stage {
        stage = Stage().apply {
            title = this@Dialog.title
            scene(600, 400) {
                theme = parent.scene?.theme
                root = borderPane {
                    center = content
                    bottom = buttonBar
                }
            }
        }
        return stage
    }
}

class PromptDialog : Dialog() {
    var heading = ""
    var above = ""
    var text = ""

    /**
     * OK passes the entered text to [onOk] and closes the dialog.
     */
    fun show(parent: Stage, onOk: (String) -> Unit) {
        val field = TextField(text)
        content = vBox {
            +label(heading)
            +label(above)
            +field
        }
        buttons {
            meaning(ButtonMeaning.OK) {
                +button("OK") {
                    defaultButton = true
                    onAction {
                        stage.close()
                        onOk(field.text)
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
        createStage(parent).show()
    }
}

fun promptDialog(block: PromptDialog.() -> Unit) = PromptDialog().apply(block)
