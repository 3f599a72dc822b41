/*
 * Drives Management.loadAct through a good path, a missing path and a reload. The level act merges
 * common's actors after its own on each stage, and its /gone include adds nothing. A missing act
 * ends the current one but leaves it as Management.instance.act.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotSame
import kotlin.test.assertSame
import kotlin.test.assertTrue

class PlayActsTest {

    @Test
    fun `loadAct merges includes, ends the old act, reports a missing act, reloads and terminates`(@TempDir dir: File) {
        val stage = PlayFixture.play(dir)
        Rec.log.clear()

        Management.loadAct("/level")
        val level = Management.instance.act!!
        assertEquals("level", level.title)
        assertEquals(listOf(listOf("l", "c1"), listOf("c2")), level.stages.map { s -> s.actors.map { it.id } })
        assertEquals(listOf("ended intro", "entered l", "entered c1", "entered c2", "starting level"), Rec.log.take(5))

        Rec.log.clear()
        // The error text goes to System.err, so it is captured to check the message.
        val (_, err) = captureErr { Management.loadAct("/nothing") }
        assertTrue("Act not found '/nothing'" in err)
        assertEquals(listOf("ended level"), Rec.log)
        assertSame(level, Management.instance.act)

        // reloadAct builds new actors, so no actor object is shared with the old level.
        Management.instance.reloadAct()
        val reloaded = Management.instance.act!!
        assertNotSame(level, reloaded)
        assertEquals("level", reloaded.title)
        assertTrue(reloaded.stages[0].actors.none { it in level.stages[0].actors })

        Management.terminate()
        assertFalse(stage.isShowing)
    }
}
