/*
 * Checks that key events fired at the focused play view reach RecDirector and that isKeyDown is
 * already updated when each handler runs: UP reads true on press and false on release. LEFT stays
 * down afterwards.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.kyd.nodes.PlayActView
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertSame
import kotlin.test.assertTrue

class KeyTest {

    @Test
    fun `key presses and releases reach the director and isKeyDown follows them`(@TempDir dir: File) {
        val stage = PlayFixture.play(dir)
        val view = PlayActView.instance
        assertSame(view, stage.scene!!.focusOwner)
        // Drops the act-start entries so only key events are compared.
        Rec.log.clear()

        view.fireEvent(KeyEvent(EventType.KEY_PRESSED, Key.UP))
        view.fireEvent(KeyEvent(EventType.KEY_PRESSED, Key.LEFT))
        view.fireEvent(KeyEvent(EventType.KEY_RELEASED, Key.UP))
        assertEquals(listOf("pressed UP true", "pressed LEFT true", "released UP false"), Rec.log)
        assertFalse(view.isKeyDown(Key.UP))
        assertTrue(view.isKeyDown(Key.LEFT))
        Management.terminate()
    }
}
