/*
 * Collects a parent folder and a game name, checks them live, and on OK creates a folder for the
 * new game, builds a Game there, saves it and passes it to onNewGame. The two text fields feed
 * file-valued functions whose existence checks combine into one invalid flag. That flag disables
 * the OK button and also guards createGame, while each error label shows only while its own
 * condition holds.
 */
package uk.co.ixrerix.kyd.editor.dialogs

import java.io.File
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.control.withFolderButton
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.FileBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FileUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.functions.and
import uk.co.ixrerix.glok.property.functions.exists
import uk.co.ixrerix.glok.property.functions.isEmpty
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.property.functions.or
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.nameField

class NewGameDialog(val onNewGame: (Game) -> Unit) : Dialog() {

    /**
     * Starts at the absolute path of File(""), which is the current working directory.
     */
    val parentDirectoryField: TextField = TextField(File("").absolutePath).apply {
        addFileCompletionActions(true)
    }

    val gameNameField: TextField = nameField()

    private val parentDirectoryProperty = FileUnaryFunction(parentDirectoryField.textProperty) { File(it) }

    private val parentDirectoryExists = parentDirectoryProperty.exists()


    /**
     * Recomputed whenever the parent path or the name text changes: parent "/work" and name
     * "Quest" give "/work/Quest".
     */
    private val newDirectoryProperty = FileBinaryFunction(parentDirectoryProperty, gameNameField.textProperty) { p, n ->
        File(p, n)
    }

    private val newDirectoryExists = newDirectoryProperty.exists()

    private val gameNameMissing = gameNameField.textProperty.isEmpty()

    /**
     * True when the target folder already exists, the name is empty or the parent folder is
     * missing; any one of these disables OK.
     */
    private val invalid = newDirectoryExists or gameNameMissing or !parentDirectoryExists

    init {
        title = "New Game"

        content = scrollPane {
            content = formGrid {
                +row("Parent Folder") {
                    right = parentDirectoryField.withFolderButton("Parent Folder")
                    errors = errorMessage("Not found", !parentDirectoryExists)
                }
                +row("Game Name") {
                    right = gameNameField
                    below = information("Allowed characters : letters, digits, space, underscore")
                    errors = vBox {
                        +errorMessage("Required", gameNameMissing)
                        +errorMessage("Folder already exists", newDirectoryExists and !gameNameMissing)
                    }
                }
            }
        }

        buttons {
            meaning(ButtonMeaning.OK) {
                +button("OK") {
                    defaultButton = true
                    disabledProperty bindTo invalid
                    onAction {
                        createGame()?.let { g ->
                            scene?.stage?.close()
                            onNewGame(g)
                        }
                    }
                }
            }
            meaning(ButtonMeaning.CANCEL) {
                +button("Cancel") {
                    cancelButton = true
                    onAction {
                        scene?.stage?.close()
                    }
                }
            }
        }
    }

    private fun errorMessage(text: String, error: ObservableBoolean) = label(text) {
        style(".error")
        visibleProperty bindTo error
    }

    private fun createGame(): Game? {
        // Repeats the guard bound to the OK button, so this returns null rather than creating a
        // folder while the inputs are invalid.
        if (invalid.value) return null
        val dir = newDirectoryProperty.value
        // The game file sits inside the new folder and takes its name: "/work/Quest" gives
        // "/work/Quest/Quest.kyd".
        val file = File(dir, "${dir.name}.kyd")
        // mkdir creates only the last level and returns false if the folder exists or can't be
        // made, so nothing is built or saved then.
        if (!dir.mkdir()) return null
        val game = Game(file.path, backend.fileResources(dir.path))
        game.title = gameNameField.text

        // The game is passed to Editor.saveGame before it reaches onNewGame.
        Editor.saveGame(game)
        return game
    }
}
