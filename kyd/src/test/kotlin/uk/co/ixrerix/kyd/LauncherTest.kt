/*
 * Plays the fixture game and checks start-up. The registered RecManagement becomes
 * Management.instance, and the intro act starts with every stage playing. The stage shows a
 * Letterbox holding the single PlayActView with one StageView per stage. Terminating hides the
 * stage.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.kyd.nodes.Letterbox
import uk.co.ixrerix.kyd.nodes.PlayActView
import uk.co.ixrerix.kyd.nodes.StageView
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertSame
import kotlin.test.assertTrue

class LauncherTest {

    @Test
    fun `play creates the registered Management, shows the view and starts the initial act`(@TempDir dir: File) {
        val stage = PlayFixture.play(dir)
        val management = assertIs<RecManagement>(Management.instance)
        val act = management.act!!
        assertEquals("/intro", management.actResource!!.path())
        assertTrue(act.stages.all { it.playing })
        // Every actor's onEnteredStage runs first, then the director's onActStarting, then each
        // actor's onActStarted, then the director's onActStarted; back's b and t come before
        // front's f.
        assertEquals(
            listOf(
                "entered b", "entered t", "entered f", "starting intro",
                "actStarted b", "actStarted t", "actStarted f", "started intro"
            ),
            Rec.log
        )
        assertTrue(stage.isShowing)
        assertEquals("Test", stage.title)
        val letterbox = assertIs<Letterbox>(stage.scene!!.root)
        assertSame(PlayActView.instance, letterbox.content)
        assertSame(act, PlayActView.instance.act)
        assertEquals(listOf("back", "front"), PlayActView.instance.children.map { (it as StageView).stage.name })
        Management.terminate()
        assertFalse(stage.isShowing)
    }
}
