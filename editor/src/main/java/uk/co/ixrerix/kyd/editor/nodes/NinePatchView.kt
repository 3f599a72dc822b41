package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.ObservableOptionalImage
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.kyd.appearance.Margins
import uk.co.ixrerix.kyd.editor.EditorSettings

class NinePatchView : ImageViewWithCrosshairs {

    constructor(image: Image?) : super(image)
    /**
     * Starts with the property's current image, then binds so that later changes to the property
     * are followed.
     */
    constructor(imageProperty: ObservableOptionalImage) : this(imageProperty.value) {
        this.imageProperty.bindTo(imageProperty)
    }


    val marginsProperty: SimpleProperty<Margins> by property(Margins())
    var margins by marginsProperty

    override fun draw() {
        super.draw()

        // x, y, w and h are the area inside the surround, and the margins are measured from its
        // edges.
        val x = sceneX + surroundLeft()
        val y = sceneY + surroundTop()
        val w = width - surroundX()
        val h = height - surroundY()

        // One pixel wide vertical lines for the left and right margins.
        backend.fillRect(x + margins.left, sceneY, x + margins.left + 1, sceneY + height, EditorSettings.axisColor)
        // With w = 100 and margins.right = 10, this line covers x + 89 to x + 90, so like the left
        // line it lies just inside the area between the margins.
        backend.fillRect(x + w - margins.right - 1, sceneY, x + w - margins.right, sceneY + height, EditorSettings.axisColor)

        // One pixel high horizontal lines for the top and bottom margins.
        backend.fillRect(sceneX, y + margins.top, sceneX + width, y + margins.top + 1, EditorSettings.axisColor)
        // This line sits one pixel above y + h - margins.bottom, so it stays on the same side as
        // the top line's inner edge.
        backend.fillRect(sceneX, y + h - margins.bottom - 1, sceneX + width, y + h - margins.bottom, EditorSettings.axisColor)
    }

}
