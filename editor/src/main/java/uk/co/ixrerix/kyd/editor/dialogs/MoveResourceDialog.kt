/*
 * Moves and/or renames a game resource, optionally leaving a link at its old place. The form
 * fields are bound both ways to three properties, so the OK handler reads the user's edits
 * straight from them. On OK, rename() detaches the resource, renames and re-parents it, and adds
 * it under the parent found at the typed path. It then moves the matching folder or file on disk
 * and either adds a Link under the old name or records the old path against the new one in the
 * game.
 */
package uk.co.ixrerix.kyd.editor.dialogs

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.rowSeparator
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.kyd.AbstractParentResource
import uk.co.ixrerix.kyd.FileResource
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.editor.folder
import uk.co.ixrerix.kyd.editor.nodes.pathField
import uk.co.ixrerix.kyd.editor.resourceFile

class MoveResourceDialog(val resource: Resource) : Dialog() {

    val game = resource.game()

    val newNameProperty by stringProperty(resource.name)
    var newName by newNameProperty

    /**
     * Construction throws if the resource has no parent, because of the non-null assertion.
     */
    val newParentPathProperty by stringProperty(resource.parent!!.path())
    var newParentPath by newParentPathProperty

    val createLinkProperty by booleanProperty(false)
    var createLink by createLinkProperty


    init {
        title = "Move / Rename Resource"

        content = formGrid {

            +row { above = label(resource.path()) }

            +row("New Name") {
                right = textField(newName) {
                    textProperty.bidirectionalBind(newNameProperty)
                }
            }

            +row("Parent") {
                right = pathField(game) {
                    pathProperty.bidirectionalBind(newParentPathProperty)
                }
            }

            +rowSeparator()

            +row("Replace by a Link?") {
                // An empty label is passed because the row already carries the question text.
                right = switch("") {
                    selectedProperty.bidirectionalBind(createLinkProperty)
                }
            }
        }

        buttonBar.apply {
            meaning(ButtonMeaning.OK) {
                +button("OK") {
                    defaultButton = true
                    onAction { rename() }
                }
            }
            meaning(ButtonMeaning.CANCEL) {
                +button("Cancel") {
                    cancelButton = true
                    // Cancel only closes the stage, so edits to the bound properties are dropped
                    // and the resource is left unchanged.
                    onAction { stage.close() }
                }
            }
        }
    }

    private fun rename() {
        val oldName = resource.name
        val oldPath = resource.path()

        val oldParent = resource.parent ?: return
        // If the typed path finds nothing, or finds a resource that is not a ParentResource, OK
        // does nothing and the dialog stays open.
        val newParent = game.find(newParentPath) as? ParentResource ?: return

        // The old disk locations are taken before the move, because the same calls made after it
        // give the new locations.
        val oldFolder = (resource as? ParentResource)?.let { it.folder() }
        val oldFile = (resource as? FileResource)?.let { it.resourceFile() }

        // Move it...
        oldParent.remove(resource)
        // Renamed and re-parented only while detached, between leaving the old parent and joining
        // the new one.
        resource.dangerousRename(newName)
        (resource as? AbstractParentResource)?.parent = newParent
        // From here resource.path() reflects the new parent and name, which the file move and the
        // link below rely on.
        newParent.add(resource)

        // Move the file
        val newFolder = (resource as? ParentResource)?.let { it.folder() }
        val newFile = (resource as? FileResource)?.let { it.resourceFile() }
        // Files are only moved when they already exist on disk. The new parent may have no
        // folder on disk yet (a new Folder has none), and renameTo doesn't make one.
        if (oldFolder != null && newFolder != null && oldFolder.exists()) {
            newFolder.parentFile.mkdirs()
            oldFolder.renameTo(newFolder)
        }
        if (oldFile != null && newFile != null && oldFile.exists()) {
            newFile.parentFile.mkdirs()
            oldFile.renameTo(newFile)
        }

        if (createLink) {
            // Built from the old parent and old name, the link takes the place the resource left
            // and points at its new path.
            val link = Link(oldParent, oldName)
            link.linkToPath = resource.path()
            oldParent.add(link)
        } else {
            // Record the rename: the old path gives the resource's new path.
            game.renamedPaths[oldPath] = resource.path()
        }

        // Only reached once the move is complete, since both early returns leave the dialog open.
        stage.close()
    }

}
