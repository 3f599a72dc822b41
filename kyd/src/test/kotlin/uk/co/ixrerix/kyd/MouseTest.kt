package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.kyd.nodes.PlayActView
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals

class MouseTest {

    /**
     * Actor b is at (20, 10), actor t above it at (22, 10); their graphic spans local x -1..3 and
     * y -1..3, with x 2..3 transparent. With world pin (10, 0) and zoom 2 on a 200x100 view, world
     * (x, y) is at scene (100 + 2(x - 10), 50 - 2y).
     */
    @Test
    fun `presses, drags, releases and clicks reach the touched MouseBehaviour`(@TempDir dir: File) {
        PlayFixture.play(dir)
        val view = PlayActView.instance
        view.worldPin = Vector2(10f, 0f)
        view.zoom = 2f
        Rec.log.clear()
        fun fire(type: EventType, worldX: Int, worldY: Int) =
            view.fireEvent(MouseEvent(type, 100f + 2 * (worldX - 10), 50f - 2 * worldY))

        fire(EventType.MOUSE_PRESSED, 21, 11) // Opaque in both: the top actor takes it.
        fire(EventType.MOUSE_DRAGGED, 40, 40) // Captured: the same actor, anywhere.
        fire(EventType.MOUSE_RELEASED, 41, 40)
        fire(EventType.MOUSE_DRAGGED, 21, 11) // No longer captured.
        fire(EventType.MOUSE_CLICKED, 20, 11) // Outside t, opaque in b.
        fire(EventType.MOUSE_CLICKED, 24, 11) // Within t's bounds, but on a transparent pixel.
        PlayFixture.actor("f").position = Vector2(20f, 10f) // On the front stage, over b.
        fire(EventType.MOUSE_PRESSED, 20, 10)
        fire(EventType.MOUSE_RELEASED, 20, 10)
        fire(EventType.MOUSE_CLICKED, 20, 10)
        assertEquals(
            listOf(
                "press t (21.0, 11.0) (-1.0, 1.0)",
                "drag t (40.0, 40.0) (18.0, 30.0)",
                "release t (41.0, 40.0) (19.0, 30.0)",
                "click b (20.0, 11.0) (0.0, 1.0)",
                "press f (20.0, 10.0) (0.0, 0.0)",
                "release f (20.0, 10.0) (0.0, 0.0)",
                "click f (20.0, 10.0) (0.0, 0.0)"
            ),
            Rec.log
        )
        Management.terminate()
    }
}
