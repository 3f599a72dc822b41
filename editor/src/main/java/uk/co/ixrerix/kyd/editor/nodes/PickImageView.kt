package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.appearance.Appearance
import uk.co.ixrerix.kyd.appearance.AppearanceResource
import uk.co.ixrerix.kyd.appearance.NoAppearance
import kotlin.math.max
import kotlin.math.min

/**
 * Draws a pick's appearance (for a role, the role's default appearance), tinted with the pick's
 * tint and scaled to fit imageWidth x imageHeight.
 */
class PickImageView(val game: Game, val pick: Pick) : Node() {

    val imageWidthProperty by floatProperty(32f)
    var imageWidth by imageWidthProperty

    val imageHeightProperty by floatProperty(32f)
    var imageHeight by imageHeightProperty

    /**
     * Found again on each draw, so it follows edits to the pick.
     */
    fun appearance(): Appearance {
        val appearance = pick.role(game)?.let { role ->
            (game.find(game.resolvePath(role.defaultAppearancePath, role)) as? AppearanceResource)?.appearance()
        } ?: pick.plainAppearance(game) ?: NoAppearance
        appearance.tintIfAvailable = pick.tint
        return appearance
    }

    override fun nodePrefWidth() = imageWidth
    override fun nodePrefHeight() = imageHeight

    override fun draw() {
        val appearance = appearance()
        val (a, b) = appearance.localBounds()
        val w = max(a.x, b.x) - min(a.x, b.x)
        val h = max(a.y, b.y) - min(a.y, b.y)
        if (w <= 0f || h <= 0f) return
        val scale = min(imageWidth / w, imageHeight / h)
        // Scene y points down and local y up, so the appearance's top-left goes to this node's top-left.
        appearance.draw(
            Matrix.translation(sceneX, sceneY).scale(scale, -scale).translate(-min(a.x, b.x), -max(a.y, b.y))
        )
    }
}
