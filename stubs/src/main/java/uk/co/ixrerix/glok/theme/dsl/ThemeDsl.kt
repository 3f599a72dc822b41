// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the theme builder, written
// from this project's calls. The rules' blocks run, but no style is kept: nothing is drawn.
package uk.co.ixrerix.glok.theme.dsl

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.NamedImages
import uk.co.ixrerix.glok.text.Font
import uk.co.ixrerix.glok.theme.Theme

/**
 * Either of two selectors; like every rule, it keeps nothing.
 */
class Selector

infix fun String.or(other: String) = Selector()

class Scope {
    operator fun String.invoke(block: Scope.() -> Unit) = Scope().block()
    operator fun Selector.invoke(block: Scope.() -> Unit) = Scope().block()
    operator fun String.invoke(value: Float) {}
    operator fun String.invoke(value: Color) {}
    fun child(selector: String, block: Scope.() -> Unit) = Scope().block()
    fun descendant(selector: String, block: Scope.() -> Unit) = Scope().block()
    fun font(font: Font) {}
    fun font(size: Float, family: String) {}
    fun padding(all: Int) {}
    fun padding(vertical: Int, horizontal: Int) {}
    fun padding(top: Int, right: Int, bottom: Int, left: Int) {}
    fun spacing(px: Int) {}
    fun caretImage(images: NamedImages, name: String) {}
    fun graphic(images: NamedImages, name: String) {}
    fun tint(color: Color) {}
    fun textColor(color: Color) {}
    fun backgroundColor(color: Color) {}
    fun noBorder() {}
    fun noBackground() {}
    fun plainBackground() {}
    fun roundedBackground(radius: Int) {}
    fun borderSize(size: Int) {}
    fun labelPadding(px: Int) {}
    fun focusTraversable(b: Boolean) {}
    fun focusAcceptable(b: Boolean) {}
    fun contentDisplay(cd: ContentDisplay) {}
}

fun theme(block: Scope.() -> Unit): Theme {
    Scope().block()
    return Theme()
}
