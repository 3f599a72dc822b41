package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.kyd.Behaviour
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.editor.EditorTestKit.button
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.startEditor
import uk.co.ixrerix.kyd.editor.EditorTestKit.writeGame
import uk.co.ixrerix.kyd.editor.tabs.ActEditor
import uk.co.ixrerix.kyd.editor.tabs.ActTab
import uk.co.ixrerix.kyd.util.Custom
import uk.co.ixrerix.kyd.util.Vector2
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * A behaviour with one custom property, played by the role "hero".
 */
class Walker : Behaviour {
    @Custom val speedProperty by floatProperty(1f)
}

/**
 * The editor started on EditorTestKit's game "Demo", to which are added a graphic "box" (8x8, its
 * left half opaque), the same image as a repeating graphic "tile", a role "hero" playing [Walker],
 * and a pick group "Things" with a pick of each; then the act "intro" is opened as the editor
 * opens a resource.
 */
class ActFixture(dir: File) {

    val file = writeGame(File(dir, "Demo"))
    val view = startEditor(file)
    val game = view.game!!

    init {
        KydTypeRegistry.registerBehaviourType(Walker::class.java.name) { Walker() }
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB).apply {
            for (x in 0 until 4) for (y in 0 until 8) setRGB(x, y, 0xffffffff.toInt())
        }, "png", File(file.parentFile, "box.png"))
        game.add(Graphic(game, "box", "box.png"))
        game.add(Graphic(game, "tile", "box.png").apply { repeating = true })
        game.add(Role(game, "hero").apply { behaviourType = Walker::class.java.name })
        game.pickGroups.add(PickGroup("Things").apply {
            for (name in listOf("box", "tile", "hero")) picks.add(Pick(name).apply { resourcePath = "/$name" })
        })
    }

    val tab = view.openResource(game.find("/intro")!!) as ActTab
    val editor = tab.find<ActEditor>()
    val actView = editor.actView

    fun stage(name: String) = tab.act.stages.first { it.name == name }

    fun choosePick(name: String) = view.pickerDock.button(name).fire()

    fun chooseStage(name: String) {
        val list = view.stagesDock.find<ListView<StageDescription>>()
        list.selection.selectedItem = list.items.first { it.stageName == name }
    }

    /**
     * Fires a mouse event of [type] on the act view at the scene point showing world ([x], [y]).
     */
    fun mouse(type: EventType, x: Float, y: Float, node: Node = actView) {
        val scene = Vector2(x, y) * actView.worldToScene
        node.fireEvent(MouseEvent(type, scene.x, scene.y))
    }

    fun press(x: Float, y: Float) = mouse(EventType.MOUSE_PRESSED, x, y)

    /**
     * The control beside the label [name] in the attributes dock.
     */
    fun attribute(name: String) =
        view.attributesDock.find<VBox> { (it.children.firstOrNull() as? Label)?.text == name }.children[1]

    /**
     * As the toolkit does, the key goes to the focused node, then up through its ancestors.
     */
    fun key(key: Key, control: Boolean = false) {
        val event = KeyEvent(EventType.KEY_PRESSED, key, control)
        var node = view.stage.scene!!.focusOwner
        while (node != null && !event.isConsumed) {
            node.fireEvent(event)
            node = node.parent
        }
    }
}
