// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had: observable maps,
// written from this project's calls.
package uk.co.ixrerix.glok.collections

/**
 * One change to a map. For a removal, [value] is the value removed; otherwise it is the new value.
 */
class MapChange<K, V>(val key: K, val value: V, val isRemoval: Boolean)

interface ObservableMap<K, V> : Map<K, V> {
    fun addChangeListener(l: (ObservableMap<K, V>, List<MapChange<K, V>>) -> Unit)
}

interface MutableObservableMap<K, V> : MutableMap<K, V>, ObservableMap<K, V>

private class ObservableMapWrapper<K, V>(private val backing: MutableMap<K, V>) :
    AbstractMutableMap<K, V>(), MutableObservableMap<K, V> {

    private val listeners = mutableListOf<(ObservableMap<K, V>, List<MapChange<K, V>>) -> Unit>()

    private fun fire(change: MapChange<K, V>) {
        for (l in listeners.toList()) l(this, listOf(change))
    }

    override fun put(key: K, value: V): V? {
        val old = backing.put(key, value)
        if (old != null) fire(MapChange(key, old, true))
        fire(MapChange(key, value, false))
        return old
    }

    override fun remove(key: K): V? {
        if (!backing.containsKey(key)) return null
        @Suppress("UNCHECKED_CAST")
        val old = backing.remove(key) as V
        fire(MapChange(key, old, true))
        return old
    }

    override val entries: MutableSet<MutableMap.MutableEntry<K, V>>
        get() = object : AbstractMutableSet<MutableMap.MutableEntry<K, V>>() {
            override val size get() = backing.size
            override fun add(element: MutableMap.MutableEntry<K, V>) = throw UnsupportedOperationException()
            override fun iterator() = object : MutableIterator<MutableMap.MutableEntry<K, V>> {
                private val inner = backing.entries.toList().iterator()
                private var last: MutableMap.MutableEntry<K, V>? = null
                override fun hasNext() = inner.hasNext()
                override fun next() = inner.next().also { last = it }
                override fun remove() {
                    last?.let { this@ObservableMapWrapper.remove(it.key) }
                }
            }
        }

    override fun addChangeListener(l: (ObservableMap<K, V>, List<MapChange<K, V>>) -> Unit) {
        listeners.add(l)
    }
}

fun <K, V> MutableMap<K, V>.asMutableObservableMap(): MutableObservableMap<K, V> = ObservableMapWrapper(this)
