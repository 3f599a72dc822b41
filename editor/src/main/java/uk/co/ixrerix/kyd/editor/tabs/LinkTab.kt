/*
 * Edits where a link resource points: a path field, seeded from the link's current linkToPath,
 * sits in a scrolling form grid, and updateResource copies the field's path back onto the link.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.editor.nodes.pathField

class LinkTab(val link: Link) : ResourceDetailsTab(link, ResourceType.LINK) {

    private val linkToPathField = pathField(link) {
        path = link.linkToPath
    }

    init {
        content = build()
    }

    override fun buildContent(): Node = scrollPane {
        content = formGrid {
            style(".detailsForm")
            +row("Link To") {
                right = linkToPathField
            }
        }
    }

    /**
     * Always returns true, since copying the path has no failure case here.
     */
    override fun updateResource(): Boolean {
        link.linkToPath = linkToPathField.path
        return true
    }

}
