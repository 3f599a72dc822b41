/*
 * Shows the path of the current resource as a toolbar of buttons, one for the root and one for
 * each prefix of the path, separated by ">" labels. Setting resource triggers rebuildToolBar,
 * which clears the toolbar, hides it when the resource is null, and otherwise walks the slashes in
 * the path, calling addButtonForPath for each prefix. Pressing a button pops up a folder's
 * children or opens any other resource in the editor. As a Region it holds only the toolbar,
 * sizing itself from it and laying it out inside its surround.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.Region
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.toolBar
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.popupResourcesChildren
import uk.co.ixrerix.kyd.editor.tinyEditorIcons

class Breadcrumbs() : Region() {

    val resourceProperty by property<Resource?>(null)
    var resource by resourceProperty

    val toolBar = toolBar {
        style(".breadcrumbs")
        side = Side.BOTTOM
    }

    override val children: ObservableList<Node> = listOf(toolBar).asObservableList()

    init {
        resourceProperty.addChangeListener { _, _, new ->
            rebuildToolBar(new)
        }

        claimChildren()
    }

    private fun rebuildToolBar(resource: Resource?) {
        // The toolbar's contents are about to change, so its preferred size may change too.
        requestLayout()
        toolBar.items.clear()

        toolBar.visible = resource != null

        resource ?: return
        val game = resource.game()

        var path = resource.path()

        // Special case for the root Folder
        addButtonForPath(game, "/")

        // For "/a/b/c" the slashes at 2 and 4 give "/a" and "/a/b", and the search from 5 returns
        // -1 to stop the loop; the full path is added after it. For "/" the loop never runs, and
        // the check below keeps the root from getting a second button.
        var slash = path.indexOf("/", 1)
        while (slash > 0) {
            addButtonForPath(game, path.substring(0, slash))
            slash = path.indexOf("/", slash + 1)
        }
        if (path != "/") {
            addButtonForPath(game, path)
        }
    }

    private fun addButtonForPath(game: Game, path: String) {
        // A prefix the game cannot find gets no button and no separator.
        val r = game.find(path) ?: return
        val b = button(if (path == "/") "/" else r.name) {

            graphic = imageView(tinyEditorIcons["resource_type_${r.resourceType.name.lowercase()}"])
            contentDisplay = if (path == "/") ContentDisplay.TEXT_ONLY else ContentDisplay.LEFT

            onAction {
                if (r is Folder) {
                    popupResourcesChildren(r, this@button, Side.TOP)
                } else {
                    Editor.openResource(r)
                }
            }
            // Parent resources also list their children when the popup is triggered, even when
            // pressing the button opens the resource.
            if (r is ParentResource) {
                onPopupTrigger {
                    popupResourcesChildren(r, this@button, Side.TOP)
                }
            }

        }
        // A separator goes only between buttons, never before the first.
        if (toolBar.items.isNotEmpty()) {
            toolBar.items.add(label(">"))
        }
        toolBar.items.add(b)
    }

    override fun nodePrefWidth() = toolBar.evalPrefWidth() + surroundX()
    override fun nodePrefHeight() = toolBar.evalPrefHeight() + surroundY()

    override fun layoutChildren() {
        setChildBounds(toolBar, surroundLeft(), surroundTop(), width - surroundX(), height - surroundY())
    }

}
