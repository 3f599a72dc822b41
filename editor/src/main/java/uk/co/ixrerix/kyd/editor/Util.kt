/*
 * Provides the editor's shared helpers: builders for small form layouts, keystroke filters for
 * name fields, launchers that open files, folders or terminals, and recursive walks over resource
 * trees and disk folders. It also reads a GL texture back into a PNG and builds popup menus of a
 * resource's children. Most functions stand alone. The resource helpers chain together:
 * resourceFile asks its parent's folder(), which resolves every path against the game file's
 * directory. The popup menu recurses through addResourcesChildren, one submenu per folder.
 */
package uk.co.ixrerix.kyd.editor

import java.awt.image.BufferedImage
import java.io.File
import java.nio.ByteBuffer
import javax.imageio.ImageIO
import kotlin.math.max
import kotlin.math.min
import org.lwjgl.opengl.GL11
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.backend.Texture
import uk.co.ixrerix.glok.control.ColorButton
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.ThreeRow
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.control.addFileCompletionActions
import uk.co.ixrerix.glok.control.alignFormGrids
import uk.co.ixrerix.glok.event.HandlerCombination.BEFORE
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.WithItems
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.splitMenuButton
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.styleIf
import uk.co.ixrerix.glok.scene.dsl.subMenu
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.threeRow
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.glok.util.openFileInExternalApp
import uk.co.ixrerix.glok.util.openFolderInTerminal
import uk.co.ixrerix.kyd.FileResource
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource

/**
 * Characters that name fields accept beyond Java identifier parts.
 */
private val allowedSpecialCharacters = listOf( ' ', '_' )

/**
 * An empty externalApplication falls back to the platform's default handler; otherwise the named
 * program is started with the file's path as its only argument.
 */
fun openFile(file: File, externalApplication: String) {
    if (externalApplication.isEmpty()) {
        openFileInExternalApp(file)
    } else {

        // Both output streams go to the null device, so the child's output is discarded instead of
        // filling pipes this process never reads.
        val nullFile = if (Platform.isWindows) File("NUL:") else File("/dev/null")
        ProcessBuilder().apply {
            command(externalApplication, file.path)
            redirectError(nullFile)
            redirectOutput(nullFile)
        }.start()
    }
}

/**
 * The main action opens the file itself; the menu items act on its folder, taken from absoluteFile
 * so a relative path still has a parent.
 */
fun fileButton(file: File, externalApplication: String) = splitMenuButton("Open") {
    contentDisplay = ContentDisplay.LEFT
    graphic = ImageView(editorIcons.get("file_open"))
    onAction {
        openFile(file, externalApplication)
    }
    +menuItem("Browse") {
        style(".tinted")
        graphic = imageView(editorIcons.get("tinted_folder"))
        onAction {
            openFileInExternalApp(file.absoluteFile.parentFile)
        }
    }
    +menuItem("Terminal") {
        style(".tinted")
        graphic = imageView(editorIcons.get("tinted_terminal"))
        onAction {
            openFolderInTerminal(file.absoluteFile.parentFile)
        }
    }
}

/**
 * Captions the control with information text, whereas the overload below uses a plain label and
 * builds the control lazily.
 */
fun attribute(label: String, control: Node) =
    vBox {
        style(".actor_attribute")
        +information(label)
        +control
    }

fun attribute(label: String, control: () -> Node) =
    vBox {
        style(".actor_attribute")
        +label(label)
        +control()
    }

fun nameField() = textField {
    // Runs BEFORE the field's own handling and consumes rejected characters, so they never reach
    // the text: 'a', '7', '_' and space pass, '-' and '.' do not.
    onKeyTyped(BEFORE) { event ->
        val c = event.char
        if (!c.isJavaIdentifierPart() && ! allowedSpecialCharacters.contains(c)) {
            event.consume()
        }
    }
}

/**
 * Same filter as nameField, but '.' is also allowed so extensions can be typed, and file-name
 * completion from folder is added.
 */
fun nameFilenameField(folder: File) = textField {
    onKeyTyped(BEFORE) { event ->
        val c = event.char
        if (!c.isJavaIdentifierPart() && c != '.' && ! allowedSpecialCharacters.contains(c)) {
            event.consume()
        }
    }
    addFileCompletionActions(folder, false, true)
}


/**
 * Counts everything below the receiver, not the receiver itself: a parent holding child A, which
 * holds two leaves, gives 1 + 2 = 3; a non-parent gives 0.
 */
fun Resource.countDescendants(): Int {
    var total = 0
    if (this is ParentResource) {
        for (child in this.children.values) {
            total += 1 + child.countDescendants()
        }
    }
    return total
}


/**
 * The game's folder is the directory containing its file; every other parent is its path()
 * resolved inside that directory.
 */
fun ParentResource.folder(): File {
    val game = this.game()
    val gameFolder = File(game.filePath).absoluteFile.parentFile
    if (this === game) {
        return gameFolder!!
    }
    return File(gameFolder, this.path())
}

/**
 * A file resource lives under its own filename inside its parent's folder.
 */
fun FileResource.resourceFile() =
    File(parent.folder(), this.filename)


/**
 * Removes the tab from the nearest enclosing TabPane, and does nothing if there is none.
 */
fun Tab.close() {
    val pane = firstToRoot { it is TabPane } as? TabPane
    pane?.tabs?.remove(this)
}


/**
 * Only direct FormGrid children are aligned, not grids nested deeper.
 */
fun Node.alignChildFormGrids() {
    val grids = this.children.filterIsInstance<FormGrid>().toTypedArray()
    alignFormGrids(*grids)
}

/**
 * The separator label is fixed at 20 wide and bottom-centred between the two fields.
 */
fun twoFields(separator: String, a: Node, b: Node) = threeRow {
    left = a
    center = label(separator) {
        alignment = Alignment.BOTTOM_CENTER
        overridePrefWidth = 20f
    }
    right = b
}

fun xByY(x: Node, y: Node) = twoFields("x", x, y).apply {
    overridePrefWidth = 200f
}

fun xCommaY(x: Node, y: Node) = twoFields(",", x, y).apply {
    overridePrefWidth = 200f
}

/**
 * Returns a new VBox holding the receiver with a caption under it, so callers must add the result
 * rather than the receiver; block, if given, configures that VBox afterwards.
 */
fun Node.withInformation(text: String, block: (VBox.() -> Unit)? = null): VBox {
    val result = vBox {
        spacing = 4f
        +this@withInformation
        +information(text)
    }
    if (block != null) {
        block(result)
    }
    return result
}

/**
 * Each node gets its caption beneath it, in top, right, bottom, left order.
 */
fun edges(top: Node, right: Node, bottom: Node, left: Node) = hBox {
    spacing = 20f
    +vBox {
        +top
        +information("top")
    }
    +vBox {
        +right
        +information("right")
    }
    +vBox {
        +bottom
        +information("bottom")
    }
    +vBox {
        +left
        +information("left")
    }
}

fun Node.grow() {
    this.growPriority = 1f
}

/**
 * Collects every resource of type T that walkTree visits, in visiting order.
 */
inline fun <reified T : Resource> ParentResource.filterIsInstance(): List<T> {
    val results = mutableListOf<T>()
    walkTree { resource ->
        if (resource is T) {
            results.add(resource)
        }
    }
    return results
}


/**
 * For example clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
 */
fun clamp(value: Int, min: Int, max: Int) = min(max(value, min), max)

fun File.open() {
    if (this.exists()) {
        openFileInExternalApp(this)
    }
}

/**
 * Does nothing for a missing path; for a file it opens the folder that contains it.
 */
fun File.browse() {
    if (this.exists()) {
        if (this.isFile) {
            openFileInExternalApp(this.parentFile)
        } else {
            openFileInExternalApp(this)
        }
    }
}

/**
 * Like browse, but opens a terminal in the folder.
 */
fun File.openTerminal() {
    if (this.exists()) {
        if (this.isFile) {
            openFolderInTerminal(this.parentFile)
        } else {
            openFolderInTerminal(this)
        }
    }
}

/**
 * Deletes children depth-first before the directory itself, because File.delete removes only empty
 * directories.
 */
fun File.deleteFolder() {
    if (this.isDirectory) {
        this.listFiles()?.forEach {
            it.deleteFolder()
        }
    }
    this.delete()
}


/**
 * Only regular files count; directories add 0 themselves, and an unreadable directory, whose
 * listFiles is null, adds nothing.
 */
fun File.countFiles(): Int {
    var total = if (isFile) 1 else 0
    if (this.isDirectory) {
        this.listFiles()?.forEach {
            total += it.countFiles()
        }
    }
    return total
}


/**
 * Keeps the colour and its hex text in step both ways.
 */
fun ColorButton.withHexText() = hBox {
    this.alignment = Alignment.CENTER_LEFT
    this.spacing = 12f

    // Set while the text is driving the colour, so the colour listener does not rewrite text the
    // user is still typing.
    var updatingText = false

    +this@withHexText
    +textField(color.toString()) {
        prefColumnCount = 10
        textProperty.addChangeListener { _, _, text ->
            updatingText = true
            val c = Color.find(text)
            if (c != null) {
                this@withHexText.color = c
            }
            // Text that Color.find rejects leaves the colour unchanged and marks the field with
            // the error style.
            styleIf(c == null, ".error")
            updatingText = false
        }

        this@withHexText.colorProperty.addChangeListener { _, _, color ->
            if (!updatingText) {
                this.text = color.toString()
            }
        }
    }
}


// This should be a utils function in glok
fun saveTexture(texture: Texture, file: File) {
    // The texture is read back as RGBA bytes, four per pixel, row by row, then repacked into ARGB
    // ints for the image.
    val bImg = BufferedImage(texture.width, texture.height, BufferedImage.TYPE_INT_ARGB)
    val pixels = ByteArray(texture.width * texture.height * 4)
    val buffer = ByteBuffer.allocateDirect(pixels.size)

    // glGetTexImage reads whichever texture is bound, so this one is bound first and unbound
    // afterwards.
    texture.bind()
    GL11.glGetTexImage(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer)
    buffer.get(pixels)
    GL11.glBindTexture(GL11.GL_TEXTURE_2D, 0)

    // Starts at -1 because every read pre-increments it.
    var index = -1
    for (y in 0 until texture.height) {
        for (x in 0 until texture.width) {
            // Masking with 0xff undoes the sign extension of the byte, so byte -1 becomes 255.
            val r = pixels[++index].toInt() and 0xff
            val g = pixels[++index].toInt() and 0xff
            val b = pixels[++index].toInt() and 0xff
            val a = pixels[++index].toInt() and 0xff
            // For example r=255, g=0, b=0, a=255 gives 0xFFFF0000, opaque red.
            val intColor = (a shl 24) + (r shl 16) + (g shl 8) + b
            bImg.setRGB(x, y, intColor)
        }
    }
    // Missing parent directories are created so ImageIO.write has somewhere to write.
    file.parentFile.mkdirs()
    ImageIO.write(bImg, "png", file)
}

/**
 * No menu is shown when the resource has no children.
 */
fun popupResourcesChildren(res: ParentResource, fromNode: Node, side: Side = Side.BOTTOM) {
    if (res.children.isNotEmpty()) {
        popupMenu {
            addResourcesChildren(res)
        }.show(fromNode, side)
    }
}

/**
 * Children are listed by name in sorted order; folders become submenus filled recursively, and any
 * other child opens in the editor when chosen.
 */
private fun WithItems.addResourcesChildren(res: ParentResource) {
    val childrenMap = res.children.toSortedMap()

    for ((name, child) in childrenMap) {
        if (child is Folder) {

            +subMenu(name) {
                addResourcesChildren(child)
            }
        } else {
            +menuItem(name) {
                onAction {
                    Editor.openResource(child)
                }
            }
        }
    }
}
