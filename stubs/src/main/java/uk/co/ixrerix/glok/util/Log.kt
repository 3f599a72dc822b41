// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the log, written to
// standard error.
package uk.co.ixrerix.glok.util

class Log {
    private fun write(level: String, message: String) = System.err.println("$level: $message")

    fun info(message: String) = write("INFO", message)
    fun warn(message: String) = write("WARN", message)
    fun error(message: String) = write("ERROR", message)
    fun severe(message: String) = write("SEVERE", message)
    fun severe(e: Exception) = write("SEVERE", e.stackTraceToString())
}

val log = Log()
