// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the renderer, written from
// this project's calls. Drawing does nothing; no renderer is rebuilt.
package uk.co.ixrerix.glok.backend

import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.Matrix
import java.io.File
import javax.imageio.ImageIO

class Backend {

    /**
     * The arguments are two corners.
     */
    fun fillRect(x1: Float, y1: Float, x2: Float, y2: Float, color: Color) {}

    /**
     * Runs [block] clipped to the rectangle (a position, a width and a height).
     */
    fun clip(x: Float, y: Float, width: Float, height: Float, block: () -> Unit) = block()

    fun drawTintedTexture(
        texture: Texture, tint: Color,
        srcX: Float, srcY: Float, srcWidth: Float, srcHeight: Float,
        destX: Float, destY: Float, destWidth: Float, destHeight: Float,
        modelMatrix: Matrix?
    ) {
    }

    /**
     * Resources read from the folder [dirPath]. A leading "/" in a path is relative to that folder.
     */
    fun fileResources(dirPath: String): Resources = FileResources(File(dirPath))
}

val backend = Backend()

interface Resources {
    fun loadTexture(path: String): Texture
    fun loadText(path: String, onLoaded: (String) -> Unit)
}

private class FileResources(val dir: File) : Resources {

    private fun file(path: String) = File(dir, path.removePrefix("/"))

    override fun loadTexture(path: String): Texture {
        val file = file(path)
        val image = ImageIO.read(file) ?: throw IllegalArgumentException("Not an image : $file")
        return Texture(image.width, image.height, image.getRGB(0, 0, image.width, image.height, null, 0, image.width))
    }

    override fun loadText(path: String, onLoaded: (String) -> Unit) {
        onLoaded(file(path).readText())
    }
}
