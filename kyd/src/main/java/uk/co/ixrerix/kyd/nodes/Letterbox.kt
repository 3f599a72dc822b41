/*
 * Keeps one optional content node at the aspect ratio of nominalSize, scaled to fit the available
 * area and centred, and paints bars in the leftover space. Setting content swaps the only child
 * through a change listener, and changes to content or nominalSize request a layout.
 * layoutChildren places the content, and draw then reads those bounds to decide where the bars go.
 */
package uk.co.ixrerix.kyd.nodes

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.property.boilerplate.optionalNodeProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.WithContent
import uk.co.ixrerix.kyd.util.Vector2

/**
 * Draws a letterbox around it's content, which keeps the aspect ratio of [nominalSize].
 * The content is scaled to fill as much of the available space as possible, and is centered.
 * The remaining space is filled with [barsColor].
 */
class Letterbox(nominalSize: Vector2, contents: Node? = null) : Node(), WithContent {

    val barsColorProperty by colorProperty(Color.get("#111"))
    var barsColor: Color by barsColorProperty

    val nominalSizeProperty by property(nominalSize)
    var nominalSize: Vector2 by nominalSizeProperty

    val contentProperty by optionalNodeProperty(null)
    override var content: Node? by contentProperty

    val mutableChildren: MutableObservableList<Node> = mutableListOf<Node>().asMutableObservableList()
    override val children: ObservableList<Node> = mutableChildren.asReadOnly()


    init {
        contentProperty.addChangeListener { _, _, newValue ->
            mutableChildren.clear()
            if (newValue != null) {
                mutableChildren.add(newValue)
            }
            requestLayout()
        }
        // The children listener is attached before content is assigned, so the initial content's
        // insertion is reported to childrenListener like any later change.
        mutableChildren.addChangeListener(childrenListener)
        // Assigning here runs the content listener above, which fills mutableChildren; a null
        // argument leaves the list empty.
        content = contents
        nominalSizeProperty.addListener(requestLayoutListener)
    }

    override fun nodePrefWidth() = 0f
    override fun nodePrefHeight() = 0f

    override fun layoutChildren() {
        content?.let { content ->
            val requiredRatio = nominalSize.x / nominalSize.y
            val actualRatio = width / height
            // Narrower or equal areas get full width: a 16x9 nominal size in 800x600 gives height
            // 450 at y offset 75.
            if (actualRatio <= requiredRatio) {
                val childHeight = width / requiredRatio
                // Position in the center
                setChildBounds(content, 0f, (height - childHeight) / 2, width, childHeight)
            } else {
                // Wider areas get full height: 16x9 in 1920x800 gives width of about 1422 at x
                // offset of about 249.
                val childWidth = height * requiredRatio
                // Position in the center
                setChildBounds(content, (width - childWidth) / 2, 0f, childWidth, height)
            }
        }
    }

    /**
     * The branch follows the layout: content whose left edge matches ours spans the full width, so
     * the bars go above and below.
     */
    override fun draw() {
        (content ?: return).let { content ->
            if (content.sceneX == sceneX) {
                // Fill the top and bottom bars
                backend.fillRect(sceneX, sceneY, sceneX + width, content.sceneY, barsColor)
                // fillRect takes corner coordinates, so this spans from the content's lower edge
                // to our lower edge.
                backend.fillRect(sceneX, content.sceneY + content.height, sceneX + width, sceneY + height, barsColor)
            } else {
                // Fill the left and right bars
                backend.fillRect(sceneX, sceneY, content.sceneX, sceneY + height, barsColor)
                backend.fillRect(content.sceneX + content.width, sceneY, sceneX + width, sceneY + height, barsColor)
            }
        }
    }

}
