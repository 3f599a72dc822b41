package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.control.Labelled
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.StageDescription
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * Drives the editor through its window: nodes are found in the scene graph, dialogs among the
 * shown stages, and buttons and menu items are fired.
 */
object EditorTestKit {

    fun Node.descendants(): Sequence<Node> = sequence {
        yield(this@descendants)
        children.forEach { yieldAll(it.descendants()) }
    }

    inline fun <reified T : Node> Node.find(crossinline pred: (T) -> Boolean = { true }): T =
        descendants().filterIsInstance<T>().first { pred(it) }

    /**
     * The button (or toggle, or menu button) showing [text].
     */
    fun Node.button(text: String) = find<Labelled> { it.text == text }

    val Stage.root get() = scene!!.root

    /**
     * The newest shown stage with this title, such as a dialog.
     */
    fun shown(title: String) = Stage.shown.last { it.title == title }

    /**
     * Fires the main menu's item [item] of the menu [menu].
     */
    fun MainView.menu(menu: String, item: String) {
        val menuButton = stage.root.find<MenuButton> { it.text == menu }
        menuButton.fire()
        menuButton.find<MenuItem> { it.text == item }.fire()
    }

    /**
     * Starts the editor as its main does, without the loop, opening [gameFile].
     */
    fun startEditor(gameFile: File?): MainView {
        Stage.shown.toList().forEach { it.close() }
        Editor.gameFile = gameFile
        Editor.start(Stage())
        return Editor.mainView
    }

    fun writePng(file: File, width: Int = 4, height: Int = 4) {
        file.parentFile.mkdirs()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).apply {
            for (x in 0 until width) for (y in 0 until height) setRGB(x, y, 0xff00ff00.toInt())
        }, "png", file)
    }

    /**
     * A game "Demo" in [dir], with the stages "back" and "front", and an act "intro".
     */
    fun writeGame(dir: File): File {
        dir.mkdirs()
        val file = File(dir, "Demo.kyd")
        val game = Game(file.path, backend.fileResources(dir.path))
        game.title = "Demo"
        listOf("back", "front").forEach { name -> game.stageDescriptions.add(StageDescription().apply { stageName = name }) }
        game.add(ActResource(game, "intro"))
        Editor.saveGame(game)
        File(dir, "intro.act").writeText("""{"version": "1", "title": "Intro"}""")
        return file
    }
}
