// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: commands and the actions
// that bind them to handlers, written from this project's calls.
package uk.co.ixrerix.glok.action

import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.NamedImages
import uk.co.ixrerix.glok.scene.Node

/**
 * [name] also names the command's icon.
 */
class Command(val name: String, val text: String, val keys: KeyCombination?, val icons: NamedImages?)

open class Commands(val icons: NamedImages?) {
    fun define(name: String, text: String, keys: KeyCombination? = null) = Command(name, text, keys, icons)
}

/**
 * Binds commands to handlers. A command runs only while it is not disabled.
 */
class Actions {

    private val handlers = mutableMapOf<Command, () -> Unit>()
    private val disabledWhen = mutableMapOf<Command, ObservableValue<Boolean>>()

    operator fun Command.invoke(handler: () -> Unit) {
        handlers[this] = handler
    }

    /**
     * The command flips [p].
     */
    fun toggle(c: Command, p: BooleanProperty) {
        handlers[c] = { p.value = !p.value }
    }

    /**
     * The command is disabled while [condition] is true.
     */
    fun disable(c: Command, condition: ObservableValue<Boolean>) {
        disabledWhen[c] = condition
    }

    fun isDisabled(c: Command) = disabledWhen[c]?.value == true

    /**
     * Runs the command's handler, unless it is disabled.
     */
    fun fire(c: Command) {
        if (!isDisabled(c)) handlers[c]?.invoke()
    }

    /**
     * Key presses in [node] that match a command's keys fire it.
     */
    fun attachTo(node: Node) {
        node.onKeyPressed { event ->
            handlers.keys.firstOrNull { it.keys?.matches(event) == true }?.let {
                fire(it)
                event.consume()
            }
        }
    }

    fun build(iconSize: Int, block: Builder.() -> Unit) = Builder(iconSize).block()

    /**
     * Makes menu items and buttons that fire commands, disabled while their command is.
     */
    inner class Builder(private val iconSize: Int) {

        private fun Node.disabledWith(c: Command) {
            disabledWhen[c]?.let { disabledProperty.bindTo(it) }
        }

        private fun icon(c: Command) = ImageView(c.icons?.get(c.name))

        fun menuItem(c: Command) = MenuItem(c.text).apply {
            graphic = icon(c)
            onAction { fire(c) }
            disabledWith(c)
        }

        fun button(c: Command) = Button(c.text).apply {
            graphic = icon(c)
            onAction { fire(c) }
            disabledWith(c)
        }
    }
}
