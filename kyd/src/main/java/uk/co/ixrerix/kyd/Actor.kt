/*
 * Actor is one node in a tree of actors, holding observable properties for its identity,
 * visibility, appearance, behaviour, placement and drawing order. Position, rotation in degrees
 * and scale are the source values, and two derived matrices follow them to convert between the
 * actor's local space and its parent's space. Moving an actor to a new parent goes through
 * addActor, which detaches it from its previous parent first. Colour lookup at a world point is
 * handed off to PixelDetection.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.TernaryFunction
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.appearance.Appearance
import uk.co.ixrerix.kyd.appearance.NoAppearance
import uk.co.ixrerix.kyd.util.PixelDetection
import uk.co.ixrerix.kyd.util.Vector2

class Actor(parent: ActorParent) : ActorParent {

    /**
     * Only this module can set this; the shown code sets it only in addActor, alongside updating
     * children.
     */
    var parent: ActorParent = parent
        internal set

    val idProperty by stringProperty("")
    var id by idProperty

    val visibleProperty by booleanProperty(true)
    var visible by visibleProperty

    val appearanceProperty by property<Appearance>(NoAppearance)
    var appearance by appearanceProperty

    val behaviourProperty by property<Behaviour>(NoBehaviour)
    var behaviour by behaviourProperty

    val roleProperty by property<Role?>(null)
    var role by roleProperty

    val positionProperty by vector2Property(Vector2.ZERO)
    var position by positionProperty

    /**
     * The x, y and scale helpers each write a whole new Vector2, so the backing property fires and
     * both matrices recompute.
     */
    var x: Float
        get() = position.x
        set(x) {
            position = Vector2(x, position.y)
        }

    var y: Float
        get() = position.y
        set(y) {
            position = Vector2(position.x, y)
        }

    val scaleProperty by vector2Property(Vector2.ONE)
    var scale by scaleProperty
    /**
     * The getter reads only the x component, while the setter makes the scale uniform on both
     * axes.
     */
    var scaleXY: Float
        get() = scale.x
        set(xy) {
            scale = Vector2(xy, xy)
        }

    var scaleX: Float
        get() = scale.x
        set(x) {
            scale = Vector2(x, scale.y)
        }

    var scaleY: Float
        get() = scale.y
        set(y) {
            scale = Vector2(scale.x, y)
        }


    val angleDegreesProperty by floatProperty(0f)
    var angleDegrees by angleDegreesProperty

    /**
     * The factors are pi/180 and 180/pi, so 90 degrees reads as about 1.5708 radians.
     */
    var angleRadians: Float
        get() = angleDegrees * 0.017453292f
        set(radians) {
            angleDegrees = radians * 57.295776f
        }

    /**
     * Higher numbers mean the actor is drawn in front of low numbers.
     */
    val zOrderProperty by floatProperty(0f)
    var zOrder by zOrderProperty

    /**
     * Should this actor be drawn BEFORE the parent?
     */
    val isBelowProperty by booleanProperty(false)
    var isBelow by isBelowProperty

    val behaviourTypeProperty by stringProperty("")
    var behaviourType by behaviourTypeProperty

    override val children: MutableObservableList<Actor> = mutableListOf<Actor>().asMutableObservableList()

    var userData: Any? = null

    override fun removeActor(actor: Actor) {
        children.remove(actor)
    }

    override fun addActor(actor: Actor) {
        // The actor is detached from its old parent before it is reparented. If it is already a
        // child here, nothing is removed and add appends a second entry.
        if (actor.parent != this) actor.parent.removeActor(actor)
        actor.parent = this
        children.add(actor)
    }

    /**
     * The matrix is built as translation, then rotation, then scale. Zero angles and unit scales
     * skip their multiplications.
     */
    val localToWorldProperty: ObservableValue<Matrix> = TernaryFunction(positionProperty, angleDegreesProperty, scaleProperty) { position, angleDegrees, scale ->
        var t = Matrix.translation(position.x, position.y)

        if (angleDegrees != 0f) {
            t = t.rotate(angleDegrees * 0.017453292f)
        }
        if (scale != Vector2.ONE) {
            t = t.scale(scale.x, scale.y)
        }
        t
    }
    val localToWorld by localToWorldProperty

    /**
     * This applies the inverses in reverse order so that it undoes localToWorld. A zero scale
     * component divides to Infinity.
     */
    val worldToLocalProperty: ObservableValue<Matrix> = TernaryFunction(positionProperty, angleDegreesProperty, scaleProperty) { position, angleDegrees, scale ->
        var t = if (scale != Vector2.ONE) Matrix.scale(1 / scale.x, 1 / scale.y) else Matrix.IDENTITY

        if (angleDegrees != 0f) {
            t *= Matrix.rotation(-angleDegrees * 0.017453292f)
        }
        t *= Matrix.translation(-position.x, -position.y)
        t
    }
    val worldToLocal by worldToLocalProperty

    /**
     * worldPoint is in world space, and PixelDetection receives this actor together with the
     * point.
     */
    fun colorAtWorldPoint(worldPoint: Vector2) : Color {
        return PixelDetection.actorColorAt(this, worldPoint)
    }

        override fun toString() = "@ $position $id"
}
