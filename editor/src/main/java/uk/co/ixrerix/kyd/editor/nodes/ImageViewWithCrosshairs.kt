/*
 * Shows an image with a movable crosshair drawn on top of it. The region holds a single ImageView
 * child, and crossX and crossY are pixel offsets from the top-left of the content area inside the
 * surround. A primary press, a drag or an arrow key moves the cross, and a popup menu swaps the
 * cross colors or changes the background. The draw method paints the background, then the image,
 * then the crosshair. Because drawChildren is overridden to do nothing, the image is drawn only
 * once and always lies beneath the cross.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.property.boilerplate.ObservableOptionalImage
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.StylableProperty
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.boilerplate.optionalImageProperty
import uk.co.ixrerix.glok.property.boilerplate.stylableColorProperty
import uk.co.ixrerix.glok.property.boilerplate.stylableFloatProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.PlainBackground
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.style
import kotlin.math.min
import kotlin.math.round

/**
 * Builds the view and runs the optional block on it, which lets it be used in the scene DSL.
 */
fun imageViewWithCrosshairs(image: Image?, block: (ImageViewWithCrosshairs.() -> Unit)? = null): ImageViewWithCrosshairs {
    val imageView = ImageViewWithCrosshairs(image)
    if (block != null) imageView.block()
    return imageView
}

/**
 * Same as the builder above, but the view's image stays bound to the given observable image.
 */
fun imageViewWithCrosshairs(
    imageProperty: ObservableOptionalImage,
    block: (ImageViewWithCrosshairs.() -> Unit)? = null
): ImageViewWithCrosshairs {
    val imageView = ImageViewWithCrosshairs(imageProperty)
    if (block != null) imageView.block()
    return imageView
}

open class ImageViewWithCrosshairs(image: Image?) : Region() {

    val imageProperty by optionalImageProperty(image)
    var image by imageProperty

    /**
     * crossX and crossY are not clamped. The cross can be moved past the image edges, and the clip
     * in draw hides whatever falls outside the node.
     */
    val crossXProperty by floatProperty(0f)
    var crossX by crossXProperty

    val crossYProperty by floatProperty(0f)
    var crossY by crossYProperty

    /**
     * crossRadius is the distance from the center to the end of each arm. crossInnerRadius leaves
     * an empty gap around the center point.
     */
    val crossRadiusProperty by stylableFloatProperty(20f)
    var crossRadius by crossRadiusProperty

    val crossInnerRadiusProperty by stylableFloatProperty(8f)
    var crossInnerRadius by crossInnerRadiusProperty

    val crossBackgroundColorProperty by stylableColorProperty(Color.WHITE)
    var crossBackgroundColor by crossBackgroundColorProperty

    val crossLineColorProperty by stylableColorProperty(Color.BLACK)
    var crossLineColor by crossLineColorProperty

    /**
     * This property is not stylable, unlike the cross size and color properties.
     */
    val showCrosshairsProperty by booleanProperty(true)
    var showCrosshairs by showCrosshairsProperty

    private val imageView = imageView(imageProperty)

    override val children: ObservableList<Node> = listOf<Node>(imageView).asObservableList()

    init {
        style("image_view_with_crosshairs")
        background = PlainBackground
        this.claimChildren()
        // Focus must be accepted so that the arrow keys reach this node once a click has requested
        // focus.
        isFocusAcceptable = true

        // Only the primary button starts moving the cross. Other buttons are left for the popup
        // trigger.
        onMousePressed { event ->
            if (event.isPrimary) {
                this.requestFocus()
                updateCross(event)
                event.capture()
            }
        }
        // Drags follow the pointer without a button check, and they use the same conversion from
        // scene to content coordinates as presses.
        onMouseDragged { event ->
            updateCross(event)
        }

        // Each arrow key moves the cross one pixel. y grows downward, so Up decreases crossY.
        onKeyPressed { event ->
            if (event.key == Key.UP) crossY -= 1f
            if (event.key == Key.DOWN) crossY += 1f
            if (event.key == Key.LEFT) crossX -= 1f
            if (event.key == Key.RIGHT) crossX += 1f
        }

        // The menu appears at the pointer's scene position. The double-bang calls throw if the
        // node is not shown on a stage at that moment.
        onPopupTrigger { event ->

            popupMenu {
                +menuItem("Invert Cross Colors") {
                    onAction {
                        // The colors are swapped through a temporary value, so the outline and the
                        // line trade colors.
                        val oldBackground = crossBackgroundColor
                        crossBackgroundColor = crossLineColor
                        crossLineColor = oldBackground
                    }
                }
                +menuItem("Dark Background") {
                    onAction {
                        // brighter() and darker() give a near-black or near-white background
                        // rather than a pure one.
                        this@ImageViewWithCrosshairs.backgroundColor = Color.BLACK.brighter()
                    }
                }
                +menuItem("Light Background") {
                    onAction {
                        this@ImageViewWithCrosshairs.backgroundColor = Color.WHITE.darker()
                    }
                }
                +menuItem("Transparent Background") {
                    onAction {
                        this@ImageViewWithCrosshairs.backgroundColor = Color.TRANSPARENT
                    }
                }
            }.show(event.sceneX, event.sceneY, scene!!.stage!!)
        }

    }


    /**
     * Starts from the observable's current value and then binds to it, so later changes to the
     * image follow the source.
     */
    constructor(imageProperty: ObservableOptionalImage) : this(imageProperty.value) {
        this.imageProperty.bindTo(imageProperty)
    }

    /**
     * Only the cross size and color properties are added to the list, so these four are the ones
     * styles can set.
     */
    override fun listStylableProperties(list: MutableList<StylableProperty<*>>) {
        list.add(crossRadiusProperty)
        list.add(crossInnerRadiusProperty)
        list.add(crossBackgroundColorProperty)
        list.add(crossLineColorProperty)
    }

    private fun updateCross(event: MouseEvent) {
        // For example, with the node at scene x 100, a surroundLeft of 5 and a press at scene x
        // 130.4, crossX becomes round(25.4), which is 25.
        crossX = round(event.sceneX - sceneX - surroundLeft())
        crossY = round(event.sceneY - sceneY - surroundTop())
        requestRedraw()
    }

    /**
     * The preferred size is the image's natural size plus the surround. With no image, it is just
     * the surround.
     */
    override fun nodePrefWidth() : Float {
        return (image?.imageWidth ?: 0f) + surroundX()
    }

    override fun nodePrefHeight() : Float {
        return (image?.imageHeight ?: 0f) + surroundY()
    }

    /**
     * The child gets the smaller of the space available and the image size, so the image is never
     * stretched beyond its natural size. With no image, the fallback of 1 keeps the child at most
     * 1 by 1.
     */
    override fun layoutChildren() {
        val availableWidth = width - surroundX()
        val requiredWidth = min(availableWidth, image?.imageWidth ?: 1f)
        val availableHeight = height - surroundY()
        val requiredHeight = min(availableHeight, image?.imageHeight ?: 1f)
        setChildBounds(imageView, surroundLeft(), surroundTop(), requiredWidth, requiredHeight)
    }

    /**
     * Leaving this empty stops the base drawing pass from painting the image a second time, over
     * the crosshair.
     */
    override fun drawChildren() {
        // Children are drawn by draw(), beneath the crosshairs.
    }

    override fun draw() {
        super.draw()
        // The image is drawn here, after the background and before the cross, which keeps the
        // cross on top.
        super.drawChildren()

        if (showCrosshairs) {
            // Clipping to the node's bounds keeps arms that reach past the edges from being drawn
            // outside the node.
            backend.clip(sceneX, sceneY, width, height) {
                // These convert the content-relative cross position back to scene coordinates for
                // the backend.
                val x = sceneX + surroundLeft() + crossX
                val y = sceneY + surroundTop() + crossY

                // Horizontal
                backend.fillRect(
                    x - crossRadius - 1, y - 2,
                    x - crossInnerRadius + 1, y + 2,
                    crossBackgroundColor
                )
                // The first four rectangles are the outline. Each is 4 px thick and 1 px longer at
                // both ends than the line drawn over it. With a radius of 20 and an inner radius
                // of 8, the right outline arm spans x+7 to x+21 and the line spans x+8 to x+20,
                // leaving a 1 px border all round.
                backend.fillRect(
                    x + crossInnerRadius - 1, y - 2,
                    x + crossRadius + 1, y + 2,
                    crossBackgroundColor
                )

                // Vertical
                backend.fillRect(
                    x - 2, y - crossRadius - 1,
                    x + 2, y - crossInnerRadius + 1,
                    crossBackgroundColor
                )
                backend.fillRect(
                    x - 2, y + crossInnerRadius - 1,
                    x + 2, y + crossRadius + 1,
                    crossBackgroundColor
                )

                // Horizontal
                backend.fillRect(
                    x - crossRadius, y - 1,
                    x - crossInnerRadius, y + 1,
                    crossLineColor
                )
                // The 2 px line rectangles come second, so they cover the middle of each outline
                // and leave only its border visible.
                backend.fillRect(
                    x + crossInnerRadius, y - 1,
                    x + crossRadius, y + 1,
                    crossLineColor
                )

                // Vertical
                backend.fillRect(
                    x - 1, y -
                            crossRadius,
                    x + 1, y - crossInnerRadius,
                    crossLineColor
                )
                backend.fillRect(
                    x - 1, y + crossInnerRadius,
                    x + 1, y +
                            crossRadius,
                    crossLineColor
                )

            }
        }
    }
}
