/*
 * Describes a stretchable region of a graphic and creates the appearances that draw it.
 */
package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResourceType

/**
 * A region of a graphic that stretches between its margins.
 */
class NinePatch(parent: ParentResource, name: String, graphicPath: String) :
    PartialGraphic(parent, name, graphicPath), AppearanceResource {

    override val resourceType get() = ResourceType.NINE_PATCH

    var margins: Margins = Margins()

    override fun appearance(): Appearance = NinePatchAppearance(this)

    /**
     * Creates a fresh appearance on each call and copies the actor's current tint, so switching to
     * this nine patch keeps the actor's colour.
     */
    override fun appearanceForActor(actor: Actor): Appearance = NinePatchAppearance(this).apply {
        tint = actor.appearance.tintIfAvailable
    }
}
