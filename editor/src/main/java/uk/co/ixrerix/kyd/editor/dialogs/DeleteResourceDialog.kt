/*
 * A confirmation dialog that removes a resource from its parent and can also delete the file or
 * folder that backs it on disk. When the dialog is built, it looks up the backing file for a
 * FileResource and the backing folder for a ParentResource. It then shows the resource's path, how
 * many descendants it has, and a checkbox for each backing item that exists at that moment. The
 * checkboxes write into two boolean properties, which the Delete action reads when it runs. Both
 * buttons then close the dialog's stage, if there is one.
 */
package uk.co.ixrerix.kyd.editor.dialogs

import java.io.File

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.scene.dsl.borderPane
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.rowSeparator
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.kyd.FileResource
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.editor.countDescendants
import uk.co.ixrerix.kyd.editor.countFiles
import uk.co.ixrerix.kyd.editor.deleteFolder
import uk.co.ixrerix.kyd.editor.folder
import uk.co.ixrerix.kyd.editor.resourceFile

class DeleteResourceDialog(private val resource: Resource) : Dialog() {

    /**
     * Null unless the resource is a FileResource. A resource that is both a FileResource and a
     * ParentResource gets both a file and a folder.
     */
    private val file: File? = if (resource is FileResource) resource.resourceFile() else null
    private val folder: File? = if (resource is ParentResource) resource.folder() else null

    /**
     * Bound both ways to a checkbox. If the checkbox row is hidden because the file is missing,
     * the value stays false, so Delete leaves the disk alone.
     */
    private val deleteFileTooProperty by booleanProperty(false)
    private val deleteFolderTooProperty by booleanProperty(false)

    /**
     * Counted once at construction. For example, 0 hides the descendants row, and 3 shows "and all
     * of its descendants (3)".
     */
    private val descendantCount = resource.countDescendants()

    /**
     * A resource with no parent is left in place, because the early return skips the removal.
     */
    private fun deleteResource() {
        (resource.parent ?: return).remove(resource)
    }

    init {
        title = "Delete Resource : ${resource.name}"
        content = borderPane {
            top = hBox {
                + label("Delete : ${resource.name}") { style(".tabHeading") }
                + spacer().apply { overrideMinWidth = 100f }
                + label("(${resource.resourceType.label})") { style(".tabHeading") }
            }
            center = formGrid {
                + row {
                    below = label(resource.path())
                }
                if (descendantCount > 0) {
                    + row {
                        below = label("and all of its descendants ($descendantCount)")
                    }
                }
                + rowSeparator()
                // Existence is checked only while the form is built. A missing path, or a path
                // that is a directory, gets no checkbox.
                if (file != null && file.exists() && file.isFile) {
                    + row("Delete ${file.name} too?") {
                        right = checkBox("") { selectedProperty.bidirectionalBind(deleteFileTooProperty) }
                    }
                }
                // Same rule as for the file, but the path must be an existing directory. The file
                // count is taken when the form is built.
                if (folder != null && folder.exists() && folder.isDirectory) {
                    + row("Delete folder ${folder.name} and all its contents?") {
                        right = checkBox("") { selectedProperty.bidirectionalBind(deleteFolderTooProperty) }
                        below = information("It contains ${folder.countFiles()} files")
                    }
                }
            }
            buttons {
                meaning(ButtonMeaning.OK) {
                    + button("Delete") {
                        onAction {
                            // Checks the parent first, so a root resource keeps its file and
                            // folder even when the boxes are ticked.
                            if (resource.parent != null) {
                                // Only delete other stuff if the resource was deleted OK
                                deleteResource()
                                if (file != null && deleteFileTooProperty.value) {
                                    file.delete()
                                }
                                if (folder != null && deleteFolderTooProperty.value) {
                                    folder.deleteFolder()
                                }
                            }
                            scene?.stage?.close()
                        }
                    }
                }
                meaning(ButtonMeaning.CANCEL) {
                    + button("Cancel") {
                        cancelButton = true
                        onAction { scene?.stage?.close() }
                    }
                }
            }
        }
    }

}
