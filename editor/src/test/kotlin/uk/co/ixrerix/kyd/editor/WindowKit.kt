package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.TreeCell
import uk.co.ixrerix.glok.event.EventType
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.editor.EditorTestKit.find
import uk.co.ixrerix.kyd.editor.EditorTestKit.root

/**
 * The resources dock's tree and popup, and the rows of a dialog's form.
 */
object WindowKit {

    /**
     * The tree cell showing [resource].
     */
    fun MainView.cell(resource: Resource) = resourcesDock.find<TreeCell<Resource>> { it.treeItem.value === resource }

    /**
     * Right-clicks [resource] in the resources dock and fires the popup's item [item].
     */
    fun MainView.popup(resource: Resource, item: String) {
        cell(resource).fireEvent(MouseEvent(EventType.POPUP_TRIGGER, 0f, 0f))
        (Stage.shown.last().root as PopupMenu).find<MenuItem> { it.text == item }.fire()
    }

    /**
     * The control on the right of the form row labelled [label].
     */
    inline fun <reified T : Node> Node.field(label: String) =
        find<FormRow> { (it.left as? Label)?.text == label }.right as T
}
