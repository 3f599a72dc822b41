package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.event.KeyEvent
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.kyd.util.Custom
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Something whose @[Custom] properties are edited in the editor and saved in act files.
 */
interface Customisable {
    fun customProperties(): List<Property<*>> = findCustomisablePropertiesWithCustom().map { it.first }
}

/**
 * Every property member of this object that is annotated @[Custom], with its annotation.
 */
fun Customisable.findCustomisablePropertiesWithCustom(): List<Pair<Property<*>, Custom>> =
    this::class.memberProperties.mapNotNull { member ->
        val custom = member.findAnnotation<Custom>() ?: return@mapNotNull null
        member.isAccessible = true
        (member.getter.call(this) as? Property<*>)?.let { it to custom }
    }

/**
 * How an actor behaves. Every member has a default, so implementers override only what they need.
 */
interface Behaviour : Customisable {
    fun onEnteredStage(actor: Actor) {}
    fun onActStarted(actor: Actor) {}
}

/**
 * Runs an act as a whole. Every member has a default.
 */
interface Director : Customisable {
    fun onActStarting(act: Act) {}
    fun onActStarted(act: Act) {}
    fun onActEnded(act: Act) {}
    fun onKeyPressed(event: KeyEvent) {}
    fun onKeyReleased(event: KeyEvent) {}
}

/**
 * A behaviour or appearance that changes over time; [Ticker] calls it every frame.
 */
interface Ticks {
    fun tick(actor: Actor, seconds: Float)
}

fun interface Snapping {
    fun snap(worldPoint: Vector2): Vector2
}

fun interface Touching {
    fun touching(actor: Actor, localPoint: Vector2): Boolean
}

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

/**
 * A value chosen from a fixed set, such as an enum's constants, for custom properties.
 */
interface Enumerable<T : Enumerable<T>> {
    val name: String
    fun enumerateValues(): List<T>
}
