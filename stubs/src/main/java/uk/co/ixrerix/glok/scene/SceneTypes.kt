// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: scene types, written from
// this project's calls. Nothing is drawn.
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.control.MenuItemBase
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.property.boilerplate.optionalImageProperty

enum class Alignment { CENTER_LEFT, CENTER_RIGHT, TOP_CENTER, TOP_RIGHT, BOTTOM_CENTER }

enum class Side { TOP, BOTTOM }

enum class Orientation { HORIZONTAL, VERTICAL }

/**
 * Images by name, such as a set of icons.
 */
fun interface NamedImages {
    operator fun get(name: String): Image?
}

open class Tooltip

class TextTooltip(val text: String) : Tooltip()

open class Background

object PlainBackground : Background()

class ImageView(image: Image?) : Node() {
    val imageProperty by optionalImageProperty(image)
    var image by imageProperty

    override fun nodePrefWidth() = image?.imageWidth ?: 0f
    override fun nodePrefHeight() = image?.imageHeight ?: 0f
}

/**
 * Holds menu items; inside its builders, `+item` adds one.
 */
interface WithItems {
    val items: MutableList<Node>

    operator fun MenuItemBase.unaryPlus() {
        items.add(this)
    }

    operator fun Separator.unaryPlus() {
        items.add(this)
    }
}
