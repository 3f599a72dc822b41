/*
 * These values mark what an attribute means, either NONE or ACT.
 */
package uk.co.ixrerix.kyd

enum class AttributeMeaning {
    NONE,
    ACT
}
