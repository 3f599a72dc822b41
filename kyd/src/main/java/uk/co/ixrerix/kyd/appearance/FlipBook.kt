/*
 * Describes a timed page sequence with repeat and ping-pong settings, filled in by the flipBook
 * builders and the page extension. Each appearance or appearanceForActor call creates a new
 * FlipBookAnimation, which copies the pages and settings at that moment, so later edits leave
 * existing animations unchanged.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Actor

class FlipBook : WithAppearance {

    val pages : MutableList<FlipBookPage> = mutableListOf()

    /**
     * The default of Int.MAX_VALUE in effect loops without end.
     */
    var repetitions: Int = Int.MAX_VALUE

    var pingPong: Boolean = false

    var onFinished: ((Actor) -> Unit)? = null

    fun onFinished(block: ((Actor) -> Unit)) {
        onFinished = block
    }

    override fun appearanceForActor(actor: Actor) = FlipBookAnimation(this, actor)

    override fun appearance(): FlipBookAnimation {
        return FlipBookAnimation(this)
    }

}

fun flipBook(block: (FlipBook) -> Unit): FlipBook {
    val book = FlipBook()
    block.invoke(book)
    return book
}

fun flipBookAnimation(actor: Actor, block: (FlipBook) -> Unit): FlipBookAnimation {
    val book = FlipBook()
    block.invoke(book)
    return book.appearanceForActor(actor)
}

fun flipBookAnimation(block: (FlipBook) -> Unit): FlipBookAnimation {
    val book = FlipBook()
    block.invoke(book)
    return book.appearance()
}

/**
 * The builder block runs before the page is made, so the callbacks it sets are captured into the
 * page.
 */
fun FlipBook.page(appearance: WithAppearance?, seconds: Float, block: (FlipBookPageBuilder.() -> Unit)? = null) {
    val pageDSL = FlipBookPageBuilder(appearance, seconds)
    block?.invoke(pageDSL)

    val page = FlipBookPage(
        appearance, seconds, pageDSL.tick, pageDSL.progress, pageDSL.onPageStarted, pageDSL.onPageFinished
    )

    pages.add(page)
}
