/*
 * Wraps one attribute value with a type tag set by whichever public constructor built it, so
 * callers can switch on type instead of inspecting value.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.kyd.util.Vector2

/**
 * An immutable attribute value; its type follows the constructor used.
 */
class AttributeValue private constructor(val value: Any, val type: AttributeType, val meaning: AttributeMeaning) {

    /**
     * Only a string can carry a meaning; every other constructor sets it to NONE.
     */
    constructor(value: String, meaning: AttributeMeaning = AttributeMeaning.NONE) : this(value, AttributeType.STRING, meaning)
    constructor(value: Int) : this(value, AttributeType.INT, AttributeMeaning.NONE)
    constructor(value: Float) : this(value, AttributeType.FLOAT, AttributeMeaning.NONE)
    constructor(value: Boolean) : this(value, AttributeType.BOOLEAN, AttributeMeaning.NONE)
    constructor(value: Vector2) : this(value, AttributeType.VECTOR2, AttributeMeaning.NONE)

    override fun toString() = "$type $value"
}
