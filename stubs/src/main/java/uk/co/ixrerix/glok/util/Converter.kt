// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had; written from this project's calls.
package uk.co.ixrerix.glok.util

interface Converter<A, B> {
    fun forwards(a: A): B
    fun backwards(b: B): A
}
