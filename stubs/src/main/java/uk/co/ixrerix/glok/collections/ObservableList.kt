// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: observable lists,
// written from this project's calls.
package uk.co.ixrerix.glok.collections

/**
 * One change to a list: [removed] were taken out at [from], then [added] were put in there.
 */
class ListChange<out E>(val from: Int, val removed: List<E>, val added: List<E>)

fun interface ListChangeListener<in E> {
    fun changed(change: ListChange<E>)
}

interface ObservableList<out E> : List<E> {
    fun addChangeListener(l: ListChangeListener<E>)
}

interface MutableObservableList<E> : MutableList<E>, ObservableList<E> {

    fun addAll(vararg elements: E) = addAll(elements.asList())

    /**
     * A live view that cannot change the list.
     */
    fun asReadOnly(): ObservableList<E>
}

private class ObservableListWrapper<E>(private val backing: MutableList<E>) :
    AbstractMutableList<E>(), MutableObservableList<E> {

    private val listeners = mutableListOf<ListChangeListener<E>>()

    override val size get() = backing.size

    override fun get(index: Int) = backing[index]

    private fun fire(change: ListChange<E>) {
        for (l in listeners.toList()) l.changed(change)
    }

    override fun add(index: Int, element: E) {
        backing.add(index, element)
        fire(ListChange(index, emptyList(), listOf(element)))
    }

    override fun removeAt(index: Int): E {
        val old = backing.removeAt(index)
        fire(ListChange(index, listOf(old), emptyList()))
        return old
    }

    override fun set(index: Int, element: E): E {
        val old = backing.set(index, element)
        fire(ListChange(index, listOf(old), listOf(element)))
        return old
    }

    override fun addChangeListener(l: ListChangeListener<E>) {
        listeners.add(l)
    }

    override fun asReadOnly(): ObservableList<E> = object : ObservableList<E>, List<E> by this {
        override fun addChangeListener(l: ListChangeListener<E>) = this@ObservableListWrapper.addChangeListener(l)
    }
}

fun <E> MutableList<E>.asMutableObservableList(): MutableObservableList<E> = ObservableListWrapper(this)

fun <E> List<E>.asObservableList(): ObservableList<E> = toMutableList().asMutableObservableList().asReadOnly()
