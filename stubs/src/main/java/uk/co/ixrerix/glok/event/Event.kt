// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: input events, written from
// this project's calls. Nothing reads a real keyboard or mouse; events are handed to
// Node.fireEvent.
package uk.co.ixrerix.glok.event

enum class EventType {
    MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_CLICKED, MOUSE_DRAGGED, POPUP_TRIGGER,
    KEY_PRESSED, KEY_RELEASED, KEY_TYPED
}

/**
 * BEFORE handlers run before the node's other handlers and its own handling.
 */
enum class HandlerCombination { BEFORE }

open class Event(val eventType: EventType) {
    var isConsumed = false
        private set

    fun consume() {
        isConsumed = true
    }
}

class MouseEvent(
    eventType: EventType,
    val sceneX: Float,
    val sceneY: Float,
    val clickCount: Int = 1,
    val isPrimary: Boolean = true
) : Event(eventType) {

    /**
     * The stand-in routes no events, so a capture changes nothing: the callers fire the drags and
     * the release at the node themselves.
     */
    fun capture() {}
}

class KeyEvent(eventType: EventType, val key: Key, val isControlDown: Boolean = false) : Event(eventType)

/**
 * A character typed; consuming it stops a text field inserting it.
 */
class KeyTypedEvent(val char: Char) : Event(EventType.KEY_TYPED)

enum class Key {
    UP, DOWN, LEFT, RIGHT, ENTER, MINUS, EQUALS, DIGIT_0, N, O, S, W;

    fun noMods() = KeyCombination(this, false)
    fun control() = KeyCombination(this, true)
}

data class KeyCombination(val key: Key, val control: Boolean) {
    fun matches(event: KeyEvent) = event.key == key && event.isControlDown == control
}
