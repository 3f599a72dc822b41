// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: opening files in other
// programs, with the desktop's own commands.
package uk.co.ixrerix.glok.util

import uk.co.ixrerix.glok.application.Platform
import java.io.File

/**
 * Opens the file (or folder) with the desktop's default program.
 */
fun openFileInExternalApp(f: File) {
    val opener = when {
        Platform.isWindows -> listOf("explorer")
        System.getProperty("os.name").startsWith("Mac") -> listOf("open")
        else -> listOf("xdg-open")
    }
    ProcessBuilder(opener + f.absolutePath).start()
}

/**
 * Opens a terminal whose working folder is [f].
 */
fun openFolderInTerminal(f: File) {
    val terminal = when {
        Platform.isWindows -> listOf("cmd", "/c", "start", "cmd")
        System.getProperty("os.name").startsWith("Mac") -> listOf("open", "-a", "Terminal", f.absolutePath)
        else -> listOf("x-terminal-emulator")
    }
    ProcessBuilder(terminal).directory(f).start()
}
