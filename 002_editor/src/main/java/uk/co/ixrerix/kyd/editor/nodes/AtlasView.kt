package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.kyd.appearance.Graphic

/**
 * Builds the view, then applies the optional block to it.
 */
fun atlasView(graphicResource: Graphic, block: (AtlasView.() -> Unit)? = null) = AtlasView(graphicResource).apply { block?.invoke(this) }
