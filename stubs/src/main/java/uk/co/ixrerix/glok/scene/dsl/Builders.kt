// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: the node builders, written
// from this project's calls. Each makes the node, then runs the block on it.
package uk.co.ixrerix.glok.scene.dsl

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.BorderPane
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonBar
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.ColorButton
import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.Pane
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.ScrollPane
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.SingleContainer
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.control.SplitPane
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.control.Switch
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextArea
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.ThreeRow
import uk.co.ixrerix.glok.control.TitledPane
import uk.co.ixrerix.glok.control.ToggleButton
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.property.boilerplate.ObservableOptionalImage
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node

fun borderPane(block: BorderPane.() -> Unit) = BorderPane().apply(block)
fun button(text: String, block: Button.() -> Unit = {}) = Button(text).apply(block)
fun buttonBar() = ButtonBar()
fun checkBox(text: String, block: CheckBox.() -> Unit = {}) = CheckBox(text).apply(block)
fun <T> choiceBox(block: ChoiceBox<T>.() -> Unit = {}) = ChoiceBox<T>(mutableListOf<T>().asMutableObservableList()).apply(block)
fun <T> choiceBox(items: MutableObservableList<T>, block: ChoiceBox<T>.() -> Unit = {}) = ChoiceBox(items).apply(block)
fun colorButton(block: ColorButton.() -> Unit = {}) = ColorButton().apply(block)
fun documentTabPane() = TabPane()
fun floatSpinner(initial: Float = 0f, block: FloatSpinner.() -> Unit = {}) = FloatSpinner(initial).apply(block)
fun intSpinner(initial: Int = 0, block: IntSpinner.() -> Unit = {}) = IntSpinner(initial).apply(block)
fun formGrid(block: FormGrid.() -> Unit = {}) = FormGrid().apply(block)
fun hBox(block: HBox.() -> Unit = {}) = HBox().apply(block)
fun vBox(block: VBox.() -> Unit = {}) = VBox().apply(block)
fun imageView(image: Image?, block: ImageView.() -> Unit = {}) = ImageView(image).apply(block)
fun imageView(image: ObservableOptionalImage) = ImageView(image.value).apply { imageProperty.bindTo(image) }
fun information(text: String): Node = Label(text).apply { style(".information") }
fun label(text: String, block: Label.() -> Unit = {}) = Label(text).apply(block)
fun <T> listView(block: ListView<T>.() -> Unit = {}) = ListView<T>(mutableListOf<T>().asMutableObservableList()).apply(block)
fun <T> listView(items: MutableObservableList<T>, block: ListView<T>.() -> Unit = {}) = ListView(items).apply(block)
fun menuItem(text: String, block: MenuItem.() -> Unit = {}) = MenuItem(text).apply(block)
fun pane(block: Pane.() -> Unit = {}): Node = Pane().apply(block)
fun popupMenu(block: PopupMenu.() -> Unit) = PopupMenu().apply(block)
fun scrollPane(block: ScrollPane.() -> Unit) = ScrollPane().apply(block)
fun separator() = Separator()
fun singleContainer(block: SingleContainer.() -> Unit = {}) = SingleContainer().apply(block)
fun spacer(): Node = Pane().apply { growPriority = 1f }
fun splitMenuButton(text: String, block: SplitMenuButton.() -> Unit) = SplitMenuButton(text).apply(block)
fun splitPane(block: SplitPane.() -> Unit) = SplitPane().apply(block)
fun subMenu(text: String, block: SubMenu.() -> Unit) = SubMenu(text).apply(block)
fun switch(text: String = "", block: Switch.() -> Unit = {}) = Switch(text).apply(block)
fun tab(text: String, block: Tab.() -> Unit) = Tab(text).apply(block)
fun tabPane(block: TabPane.() -> Unit) = TabPane().apply(block)
fun textArea(text: String, block: TextArea.() -> Unit = {}) = TextArea(text).apply(block)
fun textField(text: String = "", block: TextField.() -> Unit = {}) = TextField(text).apply(block)
fun threeRow(block: ThreeRow.() -> Unit) = ThreeRow().apply(block)
fun titledPane(title: String, block: TitledPane.() -> Unit) = TitledPane(title).apply(block)
fun toggleButton(text: String, block: ToggleButton.() -> Unit = {}) = ToggleButton(text).apply(block)
fun toolBar(block: ToolBar.() -> Unit) = ToolBar().apply(block)
fun <T> treeView(block: TreeView<T>.() -> Unit) = TreeView<T>().apply(block)

/**
 * A row of a form grid, labelled with [label]; it joins the grid at once.
 */
fun FormGrid.row(label: String = "", block: FormRow.() -> Unit = {}) = FormRow().also { row ->
    if (label.isNotEmpty()) row.left = Label(label)
    row.block()
    +row
}

fun FormGrid.rowSeparator() = FormRow().also { row ->
    row.above = Separator()
    +row
}

fun ButtonBar.meaning(meaning: ButtonMeaning, block: ButtonBar.Meaning.() -> Unit) = Meaning(meaning).block()

fun HBox.spacing(px: Int) {
    spacing = px.toFloat()
}

fun VBox.spacing(px: Int) {
    spacing = px.toFloat()
}

/**
 * Padding is not applied: nothing is laid out.
 */
fun Node.padding(all: Int) {}
fun Node.padding(vertical: Int, horizontal: Int) {}

fun Node.styleIf(condition: Boolean, s: String) {
    if (condition) styles.add(s) else styles.remove(s)
}
