package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.util.Vector2

/**
 * Touches where the actor's pixel is not fully transparent.
 */
object TouchingPixel : Touching {

    override fun touching(actor: Actor, localPoint: Vector2) =
        actor.colorAtWorldPoint(localPoint * actor.localToWorld).alpha > 0f

    val withinBoundsAndPixel = Touching { actor, localPoint ->
        WithinBounds.touching(actor, localPoint) && touching(actor, localPoint)
    }
}
