/*
 * Immutable record of one flip-book page: an optional appearance, its duration in seconds, and
 * optional per-actor callbacks.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Actor

class FlipBookPage(
    val withAppearance: WithAppearance?,
    val seconds: Float,
    val tick: ((Actor, Float) -> Unit)? = null,
    val progress: ((Actor, Float) -> Unit)? = null,
    val onPageStarted: ((Actor) -> Unit)? = null,
    val onPageFinished: ((Actor) -> Unit)? = null
)
