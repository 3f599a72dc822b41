// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: lists, trees, tabs and
// menus, written from this project's calls. Cells are made by the cell factories for every item;
// nothing is drawn.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.optionalNodeProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.WithItems
import uk.co.ixrerix.glok.scene.dsl.scene

open class ListCell<T>(val item: T) : Node()

class SingleNodeListCell<T>(list: ListView<T>, item: T, node: Node) : ListCell<T>(item) {
    override val children = mutableListOf(node).asChildren(this)
}

/**
 * Its children are the cells made by [cellFactory], one per item.
 */
class ListView<T>(val items: MutableObservableList<T>) : Node() {
    val selection = SingleSelection<T>()
    var isCanReorder = false

    private val cells = mutableListOf<Node>().asChildren(this)
    override val children get() = cells

    var cellFactory: ((ListView<T>, T) -> ListCell<T>)? = null
        set(v) {
            field = v
            refresh()
        }

    private fun refresh() {
        cells.clear()
        cellFactory?.let { factory -> cells.addAll(items.map { factory(this, it) }) }
    }

    init {
        items.addChangeListener { refresh() }
    }
}

open class TreeItem<T>(val value: T) {
    val children: MutableObservableList<TreeItem<T>> = mutableListOf<TreeItem<T>>().asMutableObservableList()
    var isExpanded = false
}

open class TreeCell<T>(val treeItem: TreeItem<T>) : Node()

class TextTreeCell<T>(tv: TreeView<T>, item: TreeItem<T>, text: String) : TreeCell<T>(item) {
    val node: Node = Label(text)
    override val children = mutableListOf(node).asChildren(this)
}

/**
 * Its children are the cells of every item of the tree, made by [cellFactory], in depth-first
 * order; they are made again when the tree changes.
 */
class TreeView<T> : Node() {
    val selection = SingleSelection<TreeItem<T>>()
    val selectedValueProperty = UnaryFunction(selection.selectedItemProperty) { it?.value }
    val selectedValue get() = selectedValueProperty.value

    private val cells = mutableListOf<Node>().asChildren(this)
    override val children get() = cells

    var cellFactory: ((TreeView<T>, TreeItem<T>) -> TreeCell<T>)? = null
        set(v) {
            field = v
            refresh()
        }

    var root: TreeItem<T>? = null
        set(v) {
            field = v
            v?.let { watch(it) }
            refresh()
        }

    private val watched = mutableSetOf<TreeItem<T>>()

    private fun watch(item: TreeItem<T>) {
        if (watched.add(item)) item.children.addChangeListener { refresh() }
        item.children.forEach { watch(it) }
    }

    private fun refresh() {
        cells.clear()
        val factory = cellFactory ?: return
        fun add(item: TreeItem<T>) {
            watch(item)
            cells.add(factory(this, item))
            item.children.forEach { add(it) }
        }
        root?.let { add(it) }
    }
}

class TabBar {
    var alignment = Alignment.CENTER_LEFT
}

open class Tab(text: String) : SingleContainer() {
    val textProperty by uk.co.ixrerix.glok.property.boilerplate.stringProperty(text)
    var text by textProperty
    val graphicProperty by optionalNodeProperty(null)
    var graphic by graphicProperty
    var fill = false
}

/**
 * Its children are its tabs. When the selected tab is removed, the last tab left is selected.
 */
class TabPane : Node() {
    val tabs = mutableListOf<Tab>().asChildren(this)
    override val children get() = tabs
    val selection = SingleSelection<Tab>()
    val tabBar = TabBar()

    init {
        tabs.addChangeListener { change ->
            if (selection.selectedItem in change.removed && selection.selectedItem !in tabs) {
                selection.selectedItem = tabs.lastOrNull()
            }
        }
    }

    operator fun Tab.unaryPlus() {
        tabs.add(this)
    }
}

open class MenuItemBase : Node()

class MenuItem(text: String) : MenuItemBase() {
    val textProperty by uk.co.ixrerix.glok.property.boilerplate.stringProperty(text)
    var text by textProperty
    val graphicProperty by optionalNodeProperty(null)
    var graphic by graphicProperty

    private val actions = mutableListOf<() -> Unit>()

    fun onAction(handler: () -> Unit) {
        actions.add(handler)
    }

    /**
     * Runs the onAction handlers; nothing happens while disabled.
     */
    fun fire() {
        if (!disabled) actions.toList().forEach { it() }
    }
}

class SubMenu(text: String) : MenuItemBase(), WithItems {
    val textProperty = uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty(text)
    override val items = mutableListOf<Node>().asChildren(this)
    override val children get() = items
}

class MenuButton(text: String) : Labelled(text) {
    val items = mutableListOf<MenuItemBase>().asChildren(this)
    override val children get() = items

    private val showing = mutableListOf<() -> Unit>()

    fun onShowing(handler: () -> Unit) {
        showing.add(handler)
    }

    /**
     * Shows the menu, as a click does: the onShowing handlers run first.
     */
    override fun fire() {
        if (!disabled) showing.toList().forEach { it() }
        super.fire()
    }
}

class SplitMenuButton(text: String) : Labelled(text) {
    val items = mutableListOf<MenuItemBase>().asChildren(this)
    override val children get() = items

    operator fun MenuItem.unaryPlus() {
        items.add(this)
    }
}

/**
 * Shown as a stage of its own, so it is found among [Stage.shown]; firing one of its items closes it.
 */
class PopupMenu : Node(), WithItems {
    override val items = mutableListOf<Node>().asChildren(this)
    override val children get() = items

    fun show(owner: Node, side: Side) = show(owner.sceneX, owner.sceneY, owner.scene!!.stage!!)

    fun show(x: Float, y: Float, stage: Stage) {
        val popup = Stage()
        fun closeOnAction(node: Node) {
            if (node is MenuItem) node.onAction { popup.close() }
            node.children.forEach { closeOnAction(it) }
        }
        closeOnAction(this)
        popup.scene(200, 300) { root = this@PopupMenu }
        popup.show()
    }
}
