// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the node inspector dock,
// a plain dock that shows only its title.
package uk.co.ixrerix.glok.dock.inspector

import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.scene.dsl.label

class NodeInspectorDock(harbour: Harbour) : Dock("inspector", harbour) {
    init {
        title = "Node Inspector"
        content = label("Node Inspector")
    }
}
