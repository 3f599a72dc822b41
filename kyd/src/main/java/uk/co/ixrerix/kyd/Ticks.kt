package uk.co.ixrerix.kyd

/**
 * A behaviour or appearance that changes over time; [Ticker] calls it every frame.
 */
interface Ticks {
    fun tick(actor: Actor, seconds: Float)
}
