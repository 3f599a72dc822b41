// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: textures, written from this
// project's calls. The pixels are kept, and bind() uploads them to a real OpenGL texture.
package uk.co.ixrerix.glok.backend

import org.lwjgl.BufferUtils
import org.lwjgl.opengl.GL11
import org.lwjgl.opengl.GL12
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Image

/**
 * [argb] holds width * height pixels, row by row from the top, as 0xAARRGGBB.
 */
class Texture(val width: Int, val height: Int, private val argb: IntArray) : Image {

    override val imageWidth get() = width.toFloat()
    override val imageHeight get() = height.toFloat()

    private var repeatX = false
    private var repeatY = false
    private var glId = 0

    fun setRepeating(x: Boolean, y: Boolean) {
        repeatX = x
        repeatY = y
        if (glId != 0) bind()
    }

    /**
     * The colour of the pixel at (x, y), counted from the top left.
     */
    fun colorAt(x: Int, y: Int): Color {
        val p = argb[y * width + x]
        return Color(
            (p shr 16 and 0xff) / 255f, (p shr 8 and 0xff) / 255f, (p and 0xff) / 255f, (p ushr 24) / 255f
        )
    }

    /**
     * Binds the texture in the OpenGL context, uploading its pixels the first time.
     */
    fun bind() {
        GLContext.makeCurrent()
        if (glId == 0) {
            glId = GL11.glGenTextures()
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId)
            val buffer = BufferUtils.createByteBuffer(width * height * 4)
            for (p in argb) {
                buffer.put((p shr 16).toByte()).put((p shr 8).toByte()).put(p.toByte()).put((p ushr 24).toByte())
            }
            buffer.flip()
            GL11.glPixelStorei(GL11.GL_UNPACK_ALIGNMENT, 1)
            GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA8, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST)
            GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST)
        } else {
            GL11.glBindTexture(GL11.GL_TEXTURE_2D, glId)
        }
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, if (repeatX) GL11.GL_REPEAT else GL12.GL_CLAMP_TO_EDGE)
        GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, if (repeatY) GL11.GL_REPEAT else GL12.GL_CLAMP_TO_EDGE)
    }
}

/**
 * A region of a texture.
 */
class PartialTexture(
    val texture: Texture,
    val srcX: Float, val srcY: Float,
    override val imageWidth: Float, override val imageHeight: Float
) : Image {

    constructor(texture: Texture, x: Int, y: Int, width: Int, height: Int) :
        this(texture, x.toFloat(), y.toFloat(), width.toFloat(), height.toFloat())
}
