/*
 * Turns a hint string into a row of Text nodes inside an HBox, with each bracketed part shown in
 * bold. A change listener on hintsProperty rebuilds the row on every change, and the label takes
 * its size and layout from the box.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.control.Text
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.util.log

/**
 * Displays [hints] on a single line, with any text in [square brackets] shown in bold.
 * Long hints aren't wrapped.
 */
class HintsLabel : Node() {

    val hintsProperty: StringProperty by stringProperty("")
    var hints by hintsProperty

    private val box: HBox = hBox()

    override val children: ObservableList<Node> = listOf(box).asObservableList()

    init {
        claimChildren()
        // The row is rebuilt only when the text changes. The initial "" needs no children, so the
        // empty box already matches it.
        hintsProperty.addChangeListener { _, _, text -> updateLabel(text) }
    }

    private fun updateLabel(text: String) {
        // Each rebuild starts from an empty box, so changing the hints never leaves old Text nodes
        // behind.
        box.children.clear()

        var fromIndex = 0
        var nextOpenIndex = text.indexOf("[", 0)

        // For example, "Press [Esc] to quit" gives plain "Press ", bold "Esc" and then plain " to
        // quit" from the remainder step.
        while (nextOpenIndex >= 0) {
            val closeIndex = text.indexOf("]", nextOpenIndex)
            // When a "[" has no "]" after it, the loop stops, and everything from fromIndex,
            // including that "[", is added as plain text below.
            if (closeIndex < 0) {
                log.warn("Mismatched ']' in " + text)
                break
            }

            val before = text.substring(fromIndex, nextOpenIndex)
            if (before.isNotEmpty()) {
                box.children.add(Text(before))
            }

            // The brackets themselves are dropped. "[]" adds an empty bold Text, and "[a[b]" makes
            // "a[b" bold, because the search only looks for the first "]".
            val highlightedText = text.substring(nextOpenIndex + 1, closeIndex)
            val highlighted = Text(highlightedText)
            highlighted.style(".bold")
            box.children.add(highlighted)

            // Parsing goes on after the "]", so several bracketed parts on one line each become
            // bold.
            fromIndex = closeIndex + 1

            nextOpenIndex = text.indexOf("[", fromIndex)
        }

        val remainder = text.substring(fromIndex)
        if (remainder.isNotEmpty()) {
            box.children.add(Text(remainder))
        }
    }


    override fun nodePrefWidth() = box.evalPrefWidth()

    override fun nodePrefHeight() = box.evalPrefHeight()

    override fun layoutChildren() {
        setChildBounds(box, 0f, 0f, width, height)
    }

    override fun draw() {}
}
