// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: file name completion for
// text fields, written from this project's calls.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.dialog.promptDialog
import uk.co.ixrerix.glok.event.Key
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.hBox
import java.io.File

/**
 * Down completes the field's path (absolute, or relative to [folder]) as far as the names in its
 * folder agree; Up goes to the parent folder. Only folders are offered when [foldersOnly], only
 * files when [filesOnly].
 */
fun TextField.addFileCompletionActions(folder: File?, foldersOnly: Boolean, filesOnly: Boolean) {
    onKeyPressed { event ->
        val path = text
        when (event.key) {
            Key.DOWN -> {
                val dir = if (path.contains('/')) path.substringBeforeLast('/') + "/" else ""
                val start = path.substringAfterLast('/')
                val base = if (File(dir).isAbsolute || folder == null) File(dir) else File(folder, dir)
                val names = (base.listFiles() ?: emptyArray())
                    .filter { (!foldersOnly || it.isDirectory) && (!filesOnly || it.isFile) && it.name.startsWith(start) }
                    .map { it.name }
                if (names.isNotEmpty()) text = dir + names.reduce { a, b -> a.commonPrefixWith(b) }
                event.consume()
            }

            Key.UP -> {
                text = path.trimEnd('/').substringBeforeLast('/', "")
                event.consume()
            }

            else -> {}
        }
    }
}

fun TextField.addFileCompletionActions(foldersOnly: Boolean) = addFileCompletionActions(null, foldersOnly, false)

/**
 * The field beside a button that asks for a folder, with [title], and puts it in the field.
 */
fun TextField.withFolderButton(title: String): Node {
    val field = this
    return hBox {
        +field
        +button("…") {
            onAction {
                promptDialog {
                    this.title = title
                    above = "Folder"
                    text = field.text
                    show(scene!!.stage!!) { field.text = it }
                }
            }
        }
    }
}
