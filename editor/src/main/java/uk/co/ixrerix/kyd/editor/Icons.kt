package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.backend.Texture
import uk.co.ixrerix.glok.scene.NamedImages

// The editor's icon sets. Their art is missing: every name asked for gives a blank placeholder
// image of the set's size.

private fun placeholderIcons(size: Int): NamedImages {
    val blank = Texture(size, size, IntArray(size * size))
    return NamedImages { blank }
}

val editorIcons = placeholderIcons(24)
val smallEditorIcons = placeholderIcons(16)
val tinyEditorIcons = placeholderIcons(12)
val fullSizeEditorIcons = placeholderIcons(32)
