package uk.co.ixrerix.kyd

/**
 * A value chosen from a fixed set, such as an enum's constants, for custom properties.
 */
interface Enumerable<T : Enumerable<T>> {
    val name: String
    fun enumerateValues(): List<T>
}
