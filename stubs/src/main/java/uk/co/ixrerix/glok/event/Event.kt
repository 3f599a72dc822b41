// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: input events, written from
// this project's calls. Nothing reads a real keyboard or mouse; events are handed to
// Node.fireEvent.
package uk.co.ixrerix.glok.event

enum class EventType {
    MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_CLICKED, MOUSE_DRAGGED,
    KEY_PRESSED, KEY_RELEASED
}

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
    val clickCount: Int = 1
) : Event(eventType) {

    /**
     * Set by [capture]: the later drag and release events go to the node that captured the press.
     */
    var isCaptured = false
        private set

    fun capture() {
        isCaptured = true
    }
}

class KeyEvent(eventType: EventType, val key: Key) : Event(eventType)

enum class Key {
    UP, DOWN, LEFT, RIGHT, ENTER, MINUS, EQUALS, DIGIT_0
}
