/*
 * Two timing tests. The first runs the full loop through launch, which returns only once no stage
 * is showing; actor b's tenth tick terminates the game, and a flip book on t counts page starts.
 * The second drives a ping-pong flip book by hand with exact seconds to check page order, progress
 * and finishing.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.Timeout
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.glok.application.Application
import uk.co.ixrerix.glok.application.launch
import uk.co.ixrerix.kyd.appearance.FlipBookAnimation
import uk.co.ixrerix.kyd.appearance.NoAppearance
import uk.co.ixrerix.kyd.appearance.flipBookAnimation
import uk.co.ixrerix.kyd.appearance.page
import uk.co.ixrerix.kyd.util.Ticker
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import uk.co.ixrerix.glok.scene.Stage as GlokStage

class TickTest {

    /**
     * The game ends itself from its behaviour's tenth tick.
     */
    @Test
    @Timeout(30)
    fun `the act's timer ticks behaviours and flip books until the game terminates`(@TempDir dir: File) {
        // Ticker's counter is not reset between tests, so ticks are counted from its value at the
        // start.
        val counterAtStart = Ticker.tickCounterProperty.value
        var ticks = 0
        var seconds = 0f
        var pagesStarted = 0
        // t and f run the same RecBehaviour, so only b's ticks are counted.
        Rec.onTick = { actor, s ->
            if (actor.id == "b") {
                ticks++
                seconds += s
                // Terminating hides the stage, so launch's loop ends after this frame.
                if (ticks == 10) Management.terminate()
            }
        }
        lateinit var stage: GlokStage
        try {
            launch(object : Application() {
                override fun start(primaryStage: GlokStage) {
                    stage = primaryStage
                    PlayFixture.play(dir)
                    val t = PlayFixture.actor("t")
                    t.appearance = flipBookAnimation(t) { book ->
                        book.page(NoAppearance, 0.001f) { onPageStarted { pagesStarted++ } }
                        book.page(NoAppearance, 0.001f)
                    }
                }
            })
        } finally {
            // Restores the no-op hook even if launch throws, so later tests' ticks are not counted
            // here.
            Rec.onTick = { _, _ -> }
        }
        assertEquals(10, ticks)
        assertEquals(10, Ticker.tickCounterProperty.value - counterAtStart)
        assertTrue(seconds > 0.1f, "$seconds seconds")
        assertTrue(pagesStarted > 2, "$pagesStarted pages started")
        assertFalse(stage.isShowing)
    }

    @Test
    fun `a ping-pong flip book turns its pages by elapsed seconds and finishes`() {
        val started = mutableListOf<String>()
        val ended = mutableListOf<String>()
        var lastProgress = 0f
        var finished = 0
        val actor = Actor(Stage())
        val animation: FlipBookAnimation = flipBookAnimation(actor) { book ->
            book.pingPong = true
            book.repetitions = 1
            book.onFinished { finished++ }
            for ((name, seconds) in listOf("A" to 1f, "B" to 2f, "C" to 1f)) book.page(NoAppearance, seconds) {
                onPageStarted { started += name }
                onPageFinished { ended += name }
                progress { _, p -> lastProgress = p }
            }
        }
        // The pages last 1, 2 and 1 s. At 0.5 s the book is still in A.
        animation.tick(actor, 0.5f)
        assertEquals(listOf("A"), started)
        // At 1.5 s, A ended at 1 and B started; B has 1.5 of its 2 s left, and progress is 0.5 / 2
        // = 0.25.
        animation.tick(actor, 1f)
        assertEquals(listOf("A", "B"), started)
        assertEquals(1.5f, animation.nextPageInSeconds)
        assertEquals(0.25f, lastProgress)
        // At 4.5 s, B ended at 3 and C ran from 3 to 4; ping-pong then turned back into B.
        animation.tick(actor, 3f)
        assertEquals(listOf("A", "B", "C", "B"), started)
        assertEquals(listOf("A", "B", "C"), ended)
        assertEquals(0, finished)
        // Across these two steps no page starts after the reverse B, and onFinished fires exactly
        // once.
        animation.tick(actor, 1f)
        animation.tick(actor, 5f)
        assertEquals(listOf("A", "B", "C", "B"), started)
        assertEquals(1, finished)
    }
}
