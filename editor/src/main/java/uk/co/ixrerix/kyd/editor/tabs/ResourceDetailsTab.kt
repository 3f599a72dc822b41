/*
 * Edits one resource in a tab: subclasses supply the form through buildContent and write it back
 * through updateResource, and build wraps that form with an error line and an OK, Apply and Cancel
 * bar. OK and Apply both go through save, which resolves references only after a successful
 * update, and OK closes the tab only then. The tab also removes itself from its enclosing TabPane
 * once its resource is removed from its parent's children.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonBar
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.functions.isNotBlank
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.*
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResolvableResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.editor.close
import uk.co.ixrerix.kyd.editor.popupResourcesChildren

abstract class ResourceDetailsTab(resource: Resource, val resourceType: ResourceType) : ResourceTab(resource){

    /**
     * Any non-blank text shows the error label built in build; blank text hides it again.
     */
    val errorMessageProperty by stringProperty("")
    var errorMessage by errorMessageProperty

    protected val buttonBar: ButtonBar = buttonBar()

    /**
     * A resource without a parent gets an empty path label.
     */
    private val parentPathLabel: Label = label(resource.parent?.path() ?: "") {
        style(".tabPath")
    }
    private val resourceNameLabel: Label = label(resource.name) {
        style(".tabHeading")
    }

    protected val okButton: Button = button("OK") {
        onAction {
            // A failed save leaves the tab open, so the edits are not lost.
            if (save()) {
                this@ResourceDetailsTab.close()
            }
        }
    }
    protected val applyButton: Button = button("Apply") {
        defaultButton = true
        onAction { save() }
    }

    init {
        text = resource.name
        tooltip = TextTooltip(resource.path())
        (resource as? ParentResource)?.let { resource ->
            onPopupTrigger {
                popupResourcesChildren(resource, this)
            }
        }

        // Only resources with a parent get this listener, so the tab of a parentless resource
        // never closes itself this way.
        resource.parent?.children?.addChangeListener { _, changes ->
            for (change in changes) {
                if (change.isRemoval) {
                    // Compared by identity, so removing an equal but different resource does not
                    // close this tab.
                    if (change.value === resource) {
                        // Close this tab when its resource is removed from the parent.
                        (firstToRoot { it is TabPane } as? TabPane)?.tabs?.remove(this)
                    }
                }
            }
        }
    }

    fun save(): Boolean {
        val ok = this.updateResource()
        if (ok) {
            (resource as? ResolvableResource)?.resolveReferences()
        }
        return ok
    }

    open fun build(): Node = borderPane {
        center = buildContent()
        bottom = vBox {
            fillWidth = true

            +label("") {
                visibleProperty bindTo errorMessageProperty.isNotBlank()
                style(".tabErrorMessage")
                textProperty bindTo errorMessageProperty
            }
            buttonBar.apply {
                meaning(ButtonMeaning.OK) { +okButton }
                meaning(ButtonMeaning.APPLY) { +applyButton }
                meaning(ButtonMeaning.CANCEL) {
                    +button("Cancel") {
                        onAction { this@ResourceDetailsTab.close() }
                    }
                }
            }
            +buttonBar
        }
    }

    abstract fun buildContent(): Node

    abstract fun updateResource(): Boolean

}
