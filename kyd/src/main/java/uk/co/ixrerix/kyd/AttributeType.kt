/*
 * These are the kinds of value an attribute can hold, from STRING to VECTOR2.
 */
package uk.co.ixrerix.kyd

enum class AttributeType {
    STRING,
    FLOAT,
    INT,
    BOOLEAN,
    VECTOR2,
}
