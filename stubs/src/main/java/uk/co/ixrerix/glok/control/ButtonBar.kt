// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the button bar, written
// from this project's calls.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.scene.Node

enum class ButtonMeaning { OK, APPLY, OTHER, CANCEL }

/**
 * Holds nodes by their meaning; its children are all of them, in the order of [ButtonMeaning].
 */
class ButtonBar : Node() {
    private val byMeaning = mutableMapOf<ButtonMeaning, MutableList<Node>>()
    private val buttons = mutableListOf<Node>().asChildren(this)
    override val children get() = buttons

    inner class Meaning(private val meaning: ButtonMeaning) {
        operator fun Node.unaryPlus() {
            byMeaning.getOrPut(meaning) { mutableListOf() }.add(this)
            buttons.clear()
            buttons.addAll(ButtonMeaning.entries.flatMap { byMeaning[it] ?: emptyList() })
        }
    }
}
