/*
 * Holds one inner node, takes that node's preferred size and stretches it over its own bounds,
 * drawing nothing itself; being open, it can be subclassed to add behaviour around the inner node.
 */
package uk.co.ixrerix.kyd.editor.nodes

import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asObservableList
import uk.co.ixrerix.glok.scene.Node

/**
 * A node with no visuals
 */
open class DecoratedNode<T : Node>(val inner: T) : Node() {

    override val children: ObservableList<T> = listOf(inner).asObservableList()

    init {
        claimChildren()
    }

    override fun nodePrefWidth() = inner.evalPrefWidth()
    override fun nodePrefHeight() = inner.evalPrefHeight()

    override fun draw() = Unit

    override fun layoutChildren() {
        setChildBounds(inner, 0f, 0f, width, height)
    }

}
