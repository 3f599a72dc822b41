package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.control.WrappedNode
import uk.co.ixrerix.glok.property.boilerplate.optionalStringProperty
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.subMenu

/**
 * Displays a list of types, allowing the user to choose a single type from a [MenuButton].
 *
 * The end user selects the type using a menu/submenu hierarchy. The packages are submenus,
 * and the types within that package are menu items.
 *
 * @param qualifiedNames The list of available types. Names without a package appear at the top level.
 */
class TypeChoice(

    val qualifiedNames: Collection<String>

) : WrappedNode<MenuButton>(MenuButton("")) {


    /**
     * Null means no type has been chosen yet.
     */
    val valueProperty by optionalStringProperty(null)
    var value by valueProperty

    init {
        // While no type is chosen (value is null), the button shows "<None>".
        inner.textProperty.bindTo(valueProperty.defaultOf("<None>"))

        inner.onShowing {
            // The menu is rebuilt each time it is shown, so old items are cleared first to avoid
            // duplicates.
            inner.items.clear()

            // Build up a Map<package, List<Name>>, then display the root level with submenus, and
            // each nested submenu will hold the names within each package.

            // Collect the packages and names
            val simpleNamesByPackage = mutableMapOf<String, MutableList<String>>()
            for (qualifiedName in qualifiedNames) {
                // Split on the last dot, so "a.b.Foo" gives package "a.b" and name "Foo". A name
                // with no dot gets package "", which puts it at the top level.
                val lastDot = qualifiedName.lastIndexOf(".")
                val (pack, name) = if (lastDot >= 0) {
                    qualifiedName.substring(0, lastDot) to qualifiedName.substring(lastDot + 1)
                } else {
                    "" to qualifiedName
                }
                // The list is created the first time a package is seen. Duplicate names are kept,
                // so they appear twice in the menu.
                val list = simpleNamesByPackage[pack] ?: mutableListOf<String>().also { simpleNamesByPackage[pack] = it }
                list.add(name)
            }
            // Build up the menu hierarchy (unpackaged types at the top level,
            // then packages using subMenus).
            simpleNamesByPackage[""]?.let { unqualifiedNames ->
                // Names without a package are added first, at the top level.
                unqualifiedNames.sorted().forEach { name ->
                    inner.items.add(menuItem(name) {
                        // Top-level items have no package, so the bare name is the whole value.
                        onAction { value = name }
                    })
                }
            }
            // Then add the packages. Unqualified names have a package name of "", and were
            // already added above, so they are skipped here.
            simpleNamesByPackage.keys.sorted().forEach { pack ->
                if (pack.isNotEmpty()) {
                    val subMenu = subMenu(pack) {
                        // TODO For efficiency, we could do this loop once, rather than every time
                        // the MenuButton is shown. It requires either caching the sorting results
                        // or make sure qualifiedNames is already in sorted order.
                        simpleNamesByPackage[pack]!!.sorted().forEach { simpleName ->
                            +menuItem(simpleName) {
                                // Joining package and simple name again means choosing "Foo" under
                                // "a.b" sets the value to "a.b.Foo".
                                onAction { value = "$pack.$simpleName" }
                            }
                        }
                    }
                    inner.items.add(subMenu)
                }
            }
        }
    }

}

fun typeChoice(qualifiedNames: Collection<String>, block: (TypeChoice.() -> Unit)? = null): TypeChoice {
    val typeChoice = TypeChoice(qualifiedNames)
    block?.invoke(typeChoice)
    return typeChoice
}
