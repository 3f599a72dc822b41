package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.kyd.events.MouseEvent
import uk.co.ixrerix.kyd.nodes.PlayActView
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import uk.co.ixrerix.glok.scene.Stage as GlokStage

/**
 * What the recording game types saw, in order.
 */
object Rec {
    val log = mutableListOf<String>()
    var onTick: (Actor, Float) -> Unit = { _, _ -> }
}

class RecManagement(game: Game) : Management(game)

class RecDirector : Director {
    override fun onActStarting(act: Act) = log("starting ${act.title}")
    override fun onActStarted(act: Act) = log("started ${act.title}")
    override fun onActEnded(act: Act) = log("ended ${act.title}")
    override fun onKeyPressed(event: KeyEvent) = log("pressed ${event.key} ${PlayActView.instance.isKeyDown(event.key)}")
    override fun onKeyReleased(event: KeyEvent) = log("released ${event.key} ${PlayActView.instance.isKeyDown(event.key)}")
    private fun log(s: String) { Rec.log += s }
}

/**
 * Records the act's hooks and the mouse; a press captures the mouse.
 */
class RecBehaviour : MouseBehaviour, Ticks {
    override fun onEnteredStage(actor: Actor) = log("entered", actor)
    override fun onActStarted(actor: Actor) = log("actStarted", actor)
    override fun tick(actor: Actor, seconds: Float) = Rec.onTick(actor, seconds)
    override fun onMousePressed(actor: Actor, event: MouseEvent) = true.also { event.capture(); log("press", actor, event) }
    override fun onMouseClicked(actor: Actor, event: MouseEvent) = true.also { log("click", actor, event) }
    override fun onMouseDragged(actor: Actor, event: MouseEvent) = log("drag", actor, event)
    override fun onMouseReleased(actor: Actor, event: MouseEvent) = log("release", actor, event)
    private fun log(what: String, actor: Actor, e: MouseEvent? = null) {
        Rec.log += listOfNotNull(what, actor.id, e?.worldPoint, e?.local).joinToString(" ")
    }
}

/**
 * A game written into a test's folder, and played with the recording types.
 */
object PlayFixture {

    private const val REC = "uk.co.ixrerix.kyd.Rec"

    private fun actorJson(id: String, x: Int, appearance: String = "/dot") =
        """{"id":"$id","behaviour":"${REC}Behaviour","appearance":"$appearance","positionX":$x,"positionY":10}"""

    private fun act(title: String, back: String, front: String = "") =
        """{"version":"1","title":"$title","director":"${REC}Director",
        "stages":[{"name":"back","actors":[$back]},{"name":"front","actors":[$front]}]}"""

    /**
     * Writes a game into [dir]: a 4x4 graphic "dot" with pin (1, 3) whose right column is
     * transparent, a pose and a nine patch of it, two stages, and the acts intro, level (including common) and common.
     * Returns the game file's path.
     */
    fun writeGame(dir: File): String {
        val image = BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB)
        for (x in 0..2) for (y in 0..3) image.setRGB(x, y, 0xffff0000.toInt())
        ImageIO.write(image, "png", File(dir, "dot.png"))
        File(dir, "intro.act").writeText(act("intro", actorJson("b", 20) + "," + actorJson("t", 22), actorJson("f", 0, "/pose")))
        File(dir, "level.act").writeText(act("level", actorJson("l", 0)))
        File(dir, "common.act").writeText(act("common", actorJson("c1", 0), actorJson("c2", 0)))
        return File(dir, "game.kyd").apply {
            writeText(
                """{"version":"1","title":"Test","initialAct":"/intro","nominalSizeX":200,"nominalSizeY":100,
                "sizeConstraint":"LETTERBOX","management":"${REC}Management",
                "stageDescriptions":[{"stageName":"back"},{"stageName":"front"}],
                "children":{"graphics":[{"name":"dot","filename":"dot.png","pinX":1,"pinY":3}],
                "poses":[{"name":"pose","graphicPath":"/dot","left":1,"top":1,"width":2,"height":3,"pinX":1,"pinY":1}],
                "ninePatches":[{"name":"nine","graphicPath":"/dot","width":4,"height":4,"pinX":2,"pinY":2,
                    "margins":{"top":1,"right":1,"bottom":1,"left":1}}],
                "acts":[{"name":"intro"},{"name":"level","include":["/common","/gone"]},{"name":"common"}]}}"""
            )
        }.path
    }

    /**
     * Registers the recording types, writes the game and plays it on a new stand-in stage.
     */
    fun play(dir: File): GlokStage {
        KydTypeRegistry.registerManagementType("${REC}Management") { RecManagement(it) }
        KydTypeRegistry.registerDirectorType("${REC}Director") { RecDirector() }
        KydTypeRegistry.registerBehaviourType("${REC}Behaviour") { RecBehaviour() }
        Rec.log.clear()
        return GlokStage().also { Launcher.play(it, writeGame(dir)) }
    }

    fun actor(id: String) = Management.instance.act!!.stages.flatMap { it.actors }.first { it.id == id }
}
