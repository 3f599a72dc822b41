/*
 * Builds one row of an editable list of jar paths: a text field whose text is exposed to readers
 * of the list, and a remove button, both in an hBox.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.editor.editorIcons
import uk.co.ixrerix.kyd.editor.folder
import uk.co.ixrerix.kyd.editor.grow

/**
 * One of the game's jars: its path, completed from the game's folder, and a button that removes
 * the row.
 */
class JarField(game: Game, jar: String) : Node() {

    private val field = textField(jar) {
        grow()
        addFileCompletionActions(game.folder(), false, true)
    }

    /**
     * This is the field's own property object, so reads and writes go straight to the field.
     */
    val textProperty = field.textProperty
    var text by textProperty

    private val container = hBox {
        style(".container")
        +field
        +button("-") {
            contentDisplay = ContentDisplay.GRAPHIC_ONLY
            graphic = ImageView(editorIcons["remove"])
            // The row removes itself from its parent's children only when that parent is a VBox;
            // in any other parent, the press does nothing.
            onAction { (this@JarField.parent as? VBox)?.children?.remove(this@JarField) }
        }
    }

    override val children = listOf<Node>(container).asObservableList()

    init {
        style("jar_field")
        claimChildren()
    }
}
