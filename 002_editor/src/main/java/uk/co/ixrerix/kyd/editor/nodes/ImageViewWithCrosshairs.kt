package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.property.boilerplate.ObservableOptionalImage
import uk.co.ixrerix.glok.scene.Image

/**
 * The block, if given, runs on the new view before it is returned.
 */
fun imageViewWithCrosshairs(image: Image?, block: (ImageViewWithCrosshairs.() -> Unit)? = null): ImageViewWithCrosshairs {
    val imageView = ImageViewWithCrosshairs(image)
    if (block != null) imageView.block()
    return imageView
}

/**
 * Same as the Image version, but built from the observable image property.
 */
fun imageViewWithCrosshairs(
    imageProperty: ObservableOptionalImage,
    block: (ImageViewWithCrosshairs.() -> Unit)? = null
): ImageViewWithCrosshairs {
    val imageView = ImageViewWithCrosshairs(imageProperty)
    if (block != null) imageView.block()
    return imageView
}
