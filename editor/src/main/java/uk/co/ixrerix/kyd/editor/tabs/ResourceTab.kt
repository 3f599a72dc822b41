/*
 * Labels a tab with the resource's name and an icon keyed by its lowercased type name, so a type
 * named TEXT uses resource_type_text.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.editor.smallEditorIcons

abstract class ResourceTab(val resource: Resource) : Tab(resource.name) {
    init {
        graphic = smallEditorIcons["resource_type_${resource.resourceType.name.lowercase()}"].let {
            ImageView(it)
        }
    }
}
