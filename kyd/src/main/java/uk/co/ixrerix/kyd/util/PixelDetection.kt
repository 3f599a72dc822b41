package uk.co.ixrerix.kyd.util

import uk.co.ixrerix.glok.backend.Texture
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.appearance.Appearance
import uk.co.ixrerix.kyd.appearance.FlipBookAnimation
import uk.co.ixrerix.kyd.appearance.GraphicAppearance
import uk.co.ixrerix.kyd.appearance.PoseAppearance
import uk.co.ixrerix.kyd.appearance.RepeatingGraphic
import uk.co.ixrerix.kyd.appearance.RepeatingPose
import kotlin.math.floor

object PixelDetection {

    /**
     * The colour of the actor's appearance at [worldPoint], tinted; transparent outside it.
     * Graphics and poses (plain or repeating) give their texture's pixel; other appearances give
     * their tint wherever they contain the point.
     */
    fun actorColorAt(actor: Actor, worldPoint: Vector2): Color =
        colorAt(actor.appearance, worldPoint * actor.worldToLocal)

    private fun colorAt(appearance: Appearance, local: Vector2): Color {
        if (appearance is FlipBookAnimation) return colorAt(appearance.currentAppearance, local)
        if (!appearance.containsLocalPoint(local)) return Color.TRANSPARENT
        val texel = when (appearance) {
            is GraphicAppearance -> appearance.graphic.run {
                texture.at(local.x + pin.x, pin.y - local.y, 0, 0, width, height)
            }

            is PoseAppearance -> appearance.pose.run {
                graphic.texture.at(local.x + pin.x, pin.y - local.y, graphicLeft, graphicTop, graphicWidth, graphicHeight)
            }

            is RepeatingGraphic -> appearance.graphic.texture.let {
                it.at(local.x - appearance.corner0.x, appearance.corner0.y - local.y, 0, 0, it.width, it.height)
            }

            is RepeatingPose -> appearance.pose.run {
                graphic.texture.at(
                    local.x - appearance.corner0.x, appearance.corner0.y - local.y,
                    graphicLeft, graphicTop, graphicWidth, graphicHeight
                )
            }

            else -> Color.WHITE
        }
        val tint = appearance.tintIfAvailable
        return Color(texel.red * tint.red, texel.green * tint.green, texel.blue * tint.blue, texel.alpha * tint.alpha)
    }

    /**
     * The pixel at (x, y) from the top left of a region, repeating the region beyond its size.
     */
    private fun Texture.at(x: Float, y: Float, left: Int, top: Int, width: Int, height: Int) =
        colorAt(left + Math.floorMod(floor(x).toInt(), width), top + Math.floorMod(floor(y).toInt(), height))
}
