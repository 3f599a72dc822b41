package uk.co.ixrerix.kyd.appearance

import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.kyd.util.Vector2

/**
 * Pairs an Image with its pin, the origin used to place it.
 */
interface PinnedImage {

    /**
     * The pin (origin) of the image.
     */
    val pin: Vector2

    /**
     * The [Image] representation of this [PinnedImage].
     */
    val image: Image
}
