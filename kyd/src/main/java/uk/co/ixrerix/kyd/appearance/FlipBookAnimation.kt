/*
 * Plays a FlipBook for one actor: each tick spends the elapsed seconds on the current page, moving
 * on to later pages while the time exceeds what the page has left, and wrapping until repetitions
 * run out. Drawing, hit tests, bounds and tint go to the current page's appearance, which is also
 * ticked when it implements Ticks.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.Ticks
import uk.co.ixrerix.kyd.util.Vector2

class FlipBookAnimation(flipBook: FlipBook) : Appearance, Ticks {

    constructor(flipBook: FlipBook, actor: Actor) : this(flipBook) {
        start(actor)
    }

    /**
     * Ping-pong mirrors the inner pages, so A,B,C,D becomes A,B,C,D,C,B and the end pages aren't
     * shown twice in a row when looping; two or fewer pages stay unchanged.
     */
    private val pages = if (flipBook.pingPong) {
        if (flipBook.pages.size > 2) {
            flipBook.pages.toList() + flipBook.pages.slice(1..< flipBook.pages.size - 1).asReversed()
        } else {
            // Not PingPong!
            flipBook.pages.toList()
        }
    } else {
        flipBook.pages.toList()
    }

    var repetitions: Int = flipBook.repetitions
        private set

    private val onFinished = flipBook.onFinished

    private var index = 0

    /**
     * The number of seconds until the next page is displayed.
     * BEWARE, when [repetitions] reaches zero, this will be set to [Float.MAX_VALUE]!
     */
    var nextPageInSeconds: Float = pages.first().seconds
        private set

    var currentPage: FlipBookPage? = null
        private set

    var progressSeconds = 0f

    /**
     * At least one page is required, since first() throws on an empty list.
     */
    var currentAppearance: Appearance = pages.first().withAppearance?.appearance() ?: NoAppearance
        private set

    override var tintIfAvailable: Color
        get() {
            return currentAppearance.tintIfAvailable
        }
        set(v) {
            currentAppearance.tintIfAvailable = v
        }

    private fun startPage(newPage: FlipBookPage, actor: Actor){
        currentPage = newPage
        progressSeconds = 0f

        // A page with no appearance keeps the previous one; appearanceForActor lets a nested
        // FlipBook start its own animation for this actor.
        newPage.withAppearance?.appearanceForActor(actor)?.let { currentAppearance = it }

        newPage.onPageStarted?.invoke(actor)
        newPage.progress?.invoke(actor, 0f)
    }

    private fun endPage(oldPage: FlipBookPage, actor: Actor, secondsRemaining: Float){
        // The ending page gets only the seconds it had left, then a progress of 1 before its
        // finish callback.
        oldPage.tick?.invoke(actor, secondsRemaining)
        oldPage.progress?.invoke(actor, 1f)

        oldPage.onPageFinished?.invoke(actor)

        // The old Appearance may have been a animation that is reaching its end.
        // So send the final part of the tick to it too.
        (currentAppearance as? Ticks)?.tick(actor, secondsRemaining)
    }

    private fun start(actor: Actor): FlipBookPage? {
        return pages.firstOrNull()?.also { firstPage ->
            startPage(firstPage, actor)
        }
    }

    override fun tick(actor: Actor, seconds: Float) {
        // Without the actor constructor, the first tick starts page one before any time is
        // applied.
        var nowPage = currentPage ?: ( start(actor) ?: return )

        var secondsToApply = seconds

        // Strict less-than keeps a page when the time exactly matches what it has left. Example:
        // 0.2 left, tick of 0.3, next page 0.5 long: the page ends with 0.2, and the next page
        // starts and ends the tick with 0.4 left after the leftover 0.1.
        while (repetitions > 0 && nextPageInSeconds < secondsToApply) {

            endPage(nowPage, actor, nextPageInSeconds)

            secondsToApply -= nextPageInSeconds

            index ++
            if (index >= pages.size) {
                --repetitions
                // On the last pass the index returns to the final page, which stays shown, and
                // onFinished runs once.
                if (repetitions <= 0) {
                    index --
                    nextPageInSeconds = Float.MAX_VALUE
                    onFinished?.invoke(actor)
                    break
                }
                index = 0
            }

            pages[index].let { page ->
                startPage(page, actor)
                nextPageInSeconds = page.seconds
                nowPage = page
            }
        }

        // Once finished, leftover time no longer reaches the page callbacks.
        if (repetitions > 0) {
            progressSeconds += secondsToApply
            currentPage?.progress?.invoke(actor, progressSeconds / nowPage.seconds)

            currentPage?.tick?.invoke(actor, secondsToApply)

            nextPageInSeconds -= secondsToApply
        }

        // This will not change the Appearance, but we want to allow the FlipBookAnimation to be used with animated Appearances,
        // where the "animation" is in the appearance.
        (currentAppearance as? Ticks)?.tick(actor, secondsToApply)
    }

    override fun draw(modelMatrix: Matrix?) {
        currentAppearance.draw(modelMatrix)
    }

    override fun containsLocalPoint(localPoint: Vector2): Boolean {
        return currentAppearance.containsLocalPoint(localPoint)
    }

    override fun localCorners(): List<Vector2> {
        return currentAppearance.localCorners()
    }

    override fun localBounds(): Pair<Vector2, Vector2> {
        return currentAppearance.localBounds()
    }
}
