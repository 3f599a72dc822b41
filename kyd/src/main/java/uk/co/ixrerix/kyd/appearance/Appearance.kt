package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.util.Vector2

interface Appearance : WithAppearance {

    fun draw(modelMatrix: Matrix?)

    fun localCorners(): List<Vector2>

    /**
     * Returns the [Vector2][Vector2]s representing the current bounds of this Appearance.
     * First is the leftBottom corner (point with lowest values), second is the rightTop corner (largest values).
     */
    fun localBounds(): Pair<Vector2, Vector2>

    fun containsLocalPoint(localPoint: Vector2): Boolean

    /**
     * An Appearance is its own source, so every actor it is applied to shares this same instance.
     */
    override fun appearanceForActor(actor: Actor) = this
    override fun appearance(): Appearance = this

    /**
     * If [this] supports tinting, then the current tint is returned, otherwise simply
     * [Color.WHITE] is returned.
     *
     */
    var tintIfAvailable: Color
        get() = if (this is TintedAppearance) {
            this.tint
        } else if (this is FlipBookAnimation) {
            // Delegates to whichever page is showing, so the reported tint follows page changes.
            this.currentAppearance.tintIfAvailable
        } else {
            Color.WHITE
        }

        set(v) {
            // Appearances without tint support ignore the new value.
            if (this is TintedAppearance) {
                this.tint = v
            } else if (this is FlipBookAnimation) {
                // Only the appearance showing now is tinted.
                this.currentAppearance.tintIfAvailable = v
            }
        }

}
