/*
 * Shows a graphic's texture at one screen unit per texture pixel, with the regions of partial
 * graphics cut from it, an optional grid and a selection rectangle drawn over it. Mouse presses
 * and drags turn the pointer into texture pixels with imagePoint and snap them to cells with
 * cellAt when the grid is on, then write the four selection properties. Each change to a grid or
 * selection property requests a redraw. The poses are collected at construction and again only
 * when refreshPoses is called.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.StylableProperty
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.property.boilerplate.stylableColorProperty
import uk.co.ixrerix.glok.property.invalidationListener
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.PartialGraphic
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min

/**
 * Builds the view, then applies the optional block to it.
 */
fun atlasView(graphicResource: Graphic, block: (AtlasView.() -> Unit)? = null) = AtlasView(graphicResource).apply { block?.invoke(this) }

/**
 * Shows a graphic's texture with its atlas grid, the poses and nine patches already cut from it,
 * and a selection made by dragging. With the grid enabled, the selection snaps to whole cells.
 * The selection's corners may come in either order.
 */
class AtlasView(val graphic: Graphic) : Node() {

    /**
     * The grid starts at the margins and repeats every pose size plus spacing on each axis; cellAt
     * and draw both use these values.
     */
    val gridEnabledProperty by booleanProperty(false)
    val gridMarginXProperty by intProperty(0)
    val gridMarginYProperty by intProperty(0)
    val gridSpacingProperty by intProperty(0)
    val poseWidthProperty by intProperty(1)
    val poseHeightProperty by intProperty(1)

    /**
     * Selection corners in texture pixels, from 0 up to the graphic's width or height inclusive,
     * because imagePoint clamps them to that range.
     */
    val selectFromXProperty by intProperty(0)
    var selectFromX by selectFromXProperty
    val selectFromYProperty by intProperty(0)
    var selectFromY by selectFromYProperty
    val selectToXProperty by intProperty(0)
    var selectToX by selectToXProperty
    val selectToYProperty by intProperty(0)
    var selectToY by selectToYProperty

    /**
     * True while the selection has an area.
     */
    val hasSelectionProperty: ObservableBoolean = BooleanUnaryFunction(selectToXProperty) {
        // Both sides must be nonzero, so a plain click with the grid off gives a zero-size
        // selection and this stays false.
        selectFromX != selectToX && selectFromY != selectToY
    }.apply {
        // The function is built over selectToX alone, so a change to any of the other three
        // corners must also make it re-evaluate.
        addDependent(selectFromXProperty)
        addDependent(selectFromYProperty)
        addDependent(selectToYProperty)
    }

    val poseBackgroundColorProperty by stylableColorProperty(Color.TRANSPARENT)
    val selectionColorProperty by stylableColorProperty(Color.WHITE.opacity(0.5f))
    val gridColorProperty by stylableColorProperty(Color.WHITE)

    /**
     * The regions of the poses and nine patches on this graphic.
     */
    var poses: List<PartialGraphic> = emptyList()
        private set

    init {
        style("atlas_view")
        refreshPoses()
        listOf(
            gridEnabledProperty, gridMarginXProperty, gridMarginYProperty, gridSpacingProperty, poseWidthProperty,
            poseHeightProperty, selectFromXProperty, selectFromYProperty, selectToXProperty, selectToYProperty
        ).forEach { it.addListener(invalidationListener { requestRedraw() }) }

        onMousePressed { event ->
            val (x, y) = imagePoint(event)
            val cell = cellAt(x, y)
            // With the grid on, the click selects the whole cell under it. Without a grid, or in a
            // gap between cells, it selects an empty point at the pointer.
            selectFromX = cell?.get(0) ?: x
            selectFromY = cell?.get(1) ?: y
            selectToX = cell?.get(2) ?: x
            selectToY = cell?.get(3) ?: y
            event.capture()
        }
        onMouseDragged { event ->
            val (x, y) = imagePoint(event)
            val cell = cellAt(x, y)
            if (cell == null) {
                selectToX = x
                selectToY = y
            } else {
                // The selection grows to hold both the first cell and the one under the pointer.
                val left = min(min(selectFromX, selectToX), cell[0])
                val top = min(min(selectFromY, selectToY), cell[1])
                selectToX = max(max(selectFromX, selectToX), cell[2])
                selectToY = max(max(selectFromY, selectToY), cell[3])
                selectFromX = left
                selectFromY = top
            }
        }
    }

    /**
     * The bounds are inclusive of width and height, so a pointer on the far edge can select up to
     * the texture's last edge.
     */
    private fun imagePoint(event: MouseEvent) = Pair(
        floor(event.sceneX - sceneX).toInt().coerceIn(0, graphic.width),
        floor(event.sceneY - sceneY).toInt().coerceIn(0, graphic.height)
    )

    /**
     * The grid cell holding (x, y) as left, top, right, bottom; null without a grid or between cells.
     */
    private fun cellAt(x: Int, y: Int): List<Int>? {
        if (!gridEnabledProperty.value) return null
        val stepX = poseWidthProperty.value + gridSpacingProperty.value
        val stepY = poseHeightProperty.value + gridSpacingProperty.value
        val dx = x - gridMarginXProperty.value
        val dy = y - gridMarginYProperty.value
        // The pointer is in a gap between cells when its offset within a step reaches the pose
        // size. With margin 2, width 16 and spacing 1 (step 17), x 52 gives dx 50 and 50 % 17 =
        // 16, so it returns null.
        if (dx < 0 || dy < 0 || dx % stepX >= poseWidthProperty.value || dy % stepY >= poseHeightProperty.value) return null
        // Integer division rounds down to the cell's start. For x 40, dx is 38, 38 / 17 * 17 = 34,
        // so left is 36 and right is 52.
        val left = gridMarginXProperty.value + dx / stepX * stepX
        val top = gridMarginYProperty.value + dy / stepY * stepY
        return listOf(left, top, left + poseWidthProperty.value, top + poseHeightProperty.value)
    }

    /**
     * Collects again the poses and nine patches drawn from this graphic.
     */
    fun refreshPoses() {
        val found = mutableListOf<PartialGraphic>()
        graphic.game().walkTree { resource ->
            if (resource is PartialGraphic && runCatching { resource.graphic }.getOrNull() === graphic) found.add(resource)
        }
        poses = found
        requestRedraw()
    }

    /**
     * Only the three colors can be set by the atlas_view style.
     */
    override fun listStylableProperties(list: MutableList<StylableProperty<*>>) {
        list.add(poseBackgroundColorProperty)
        list.add(selectionColorProperty)
        list.add(gridColorProperty)
    }

    override fun nodePrefWidth() = graphic.width.toFloat()
    override fun nodePrefHeight() = graphic.height.toFloat()

    override fun draw() {
        // Pose backgrounds are filled first so the texture is drawn over them and shows through
        // any transparent pixels.
        for (pose in poses) {
            backend.fillRect(
                sceneX + pose.graphicLeft, sceneY + pose.graphicTop,
                sceneX + pose.graphicLeft + pose.graphicWidth, sceneY + pose.graphicTop + pose.graphicHeight,
                poseBackgroundColorProperty.value
            )
        }
        val w = graphic.width.toFloat()
        val h = graphic.height.toFloat()
        backend.drawTintedTexture(graphic.texture, Color.WHITE, 0f, 0f, w, h, sceneX, sceneY, w, h, null)
        if (gridEnabledProperty.value) {
            val stepX = poseWidthProperty.value + gridSpacingProperty.value
            val stepY = poseHeightProperty.value + gridSpacingProperty.value
            // The lines are one pixel wide at margin plus whole steps (2, 19, 36 for the example
            // above), marking the left and top edge of each cell.
            var x = gridMarginXProperty.value
            while (x <= graphic.width) {
                backend.fillRect(sceneX + x, sceneY, sceneX + x + 1, sceneY + h, gridColorProperty.value)
                x += stepX
            }
            var y = gridMarginYProperty.value
            while (y <= graphic.height) {
                backend.fillRect(sceneX, sceneY + y, sceneX + w, sceneY + y + 1, gridColorProperty.value)
                y += stepY
            }
        }
        // The corners are sorted here because a drag up or to the left without the grid leaves the
        // to-corner before the from-corner.
        if (hasSelectionProperty.value) {
            backend.fillRect(
                sceneX + min(selectFromX, selectToX), sceneY + min(selectFromY, selectToY),
                sceneX + max(selectFromX, selectToX), sceneY + max(selectFromY, selectToY),
                selectionColorProperty.value
            )
        }
    }
}
