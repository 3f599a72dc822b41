package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.appearance.GraphicAppearance
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertSame

class ActEditorTest {

    private val act = ActFixture(createTempDirectory("kyd").toFile())

    @Test
    fun placeAnActorFromThePickOnTheStage() {
        act.game.pickGroups[0].picks[0].tint = Color(1f, 0f, 0f)
        act.choosePick("box")
        act.chooseStage("back")

        act.press(100f, 50f)

        val actor = act.stage("back").actors.single()
        assertEquals(Vector2(100f, 50f), actor.position)
        assertSame(act.game.find("/box"), (actor.appearance as GraphicAppearance).graphic)
        assertEquals(Color(1f, 0f, 0f), actor.appearance.tintIfAvailable)
        assertSame(actor, act.view.state.selectedActor)
        assertSame(actor, act.view.attributesDock.actor)
    }
}
