package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.backend.PartialTexture
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.kyd.AbstractParentResource
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResolvableResource
import uk.co.ixrerix.kyd.util.Vector2

/**
 * A graphic that has a path (for the source Texture), and a region (x,y, width and height).
 * This typically refers to a region in a packed texture (e.g. a package, which is really just one large texture,
 * with lots of smaller images inside).
 */
abstract class PartialGraphic(parent: ParentResource, name: String, graphicPath: String) :
    AbstractParentResource(parent, name), PinnedImage, ResolvableResource {

    /**
     * Set only when resolveReferences finds a Graphic. Reading image before that throws.
     */
    lateinit var graphic: Graphic
        internal set

    /**
     * The region in pixels within graphic's texture. Each value defaults to 0.
     */
    internal val graphicLeftProperty by intProperty(0)
    internal val graphicTopProperty by intProperty(0)
    internal val graphicWidthProperty by intProperty(0)
    internal val graphicHeightProperty by intProperty(0)

    var graphicLeft by graphicLeftProperty
    var graphicTop by graphicTopProperty
    var graphicWidth by graphicWidthProperty
    var graphicHeight by graphicHeightProperty

    override var pin: Vector2 = Vector2.ZERO

    var graphicPath = graphicPath
        /**
         * Every assignment triggers resolveReferences again.
         */
        private set(v) {
            field = v
            resolveReferences()
        }

    /**
     * Builds a new PartialTexture on each read.
     */
    override val image: Image
        get() = PartialTexture(graphic.texture, graphicLeft, graphicTop, graphicWidth, graphicHeight)

    /**
     * Looks for a [Graphic] resource using [graphicPath]. If found, sets [graphic],
     * otherwise returns an error.
     */
    override fun resolveReferences(): String? {
        // On failure graphicPath is left unchanged, so the error names the path that was looked
        // up. Clearing it on success goes through the setter and resolves again. The let's null
        // also reaches the elvis, so an empty graphicPath with graphic set counts as resolved.
        return (find(graphicPath) as? Graphic)?.let { g ->
            graphic = g
            graphicPath = ""
            null
        } ?: "Pose ${path()} : Failed find graphic : $graphicPath".takeUnless { graphicPath.isEmpty() && ::graphic.isInitialized }
    }

}
