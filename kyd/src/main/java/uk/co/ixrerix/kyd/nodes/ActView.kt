package uk.co.ixrerix.kyd.nodes

import kotlin.math.round
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Stage
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.util.Vector2

/**
 * A [StageView] is used to show a [Stage].
 *
 * An [ActView] shows a whole [Act] by combining more than one [StageView]s,
 * one for each of the game's stage descriptions, laid on top of each other.
 *
 * The style "act_view" is applied to this node.
 *
 * The [children] are a list of [StageView]s.
 * No [Node]s other than [StageView] objects should be added.
 *
 * A [stageViews] property is perfect for:
 *
 *     for (stageView in stageViews) { ... }
 *
 * whereas use of [children] requires casting/filtering out non-StageView nodes.
 */
abstract class ActView(val game: Game) : StageOrActView() {

    val actProperty by property<Act?>(null)
    var act by actProperty

    val backgroundColorProperty by colorProperty(Color.TRANSPARENT)
    var backgroundColor by backgroundColorProperty

    override val children = mutableListOf<Node>().asMutableObservableList().apply {
        addChangeListener(childrenListener)
    }

    protected val stageViews = mutableListOf<StageView>()

    init {
        style("act_view")

        // A null act is ignored, so the previous act's stage views stay in place.
        actProperty.addChangeListener { _, oldValue, newValue ->
            if (newValue != null) {
                onActChanged(oldValue, newValue)
            }
        }
    }

    /**
     * Returns the first view whose stage has this name, or null if there is none.
     */
    fun findStageView(stageName: String) = stageViews.firstOrNull { it.stage.name == stageName }

    fun findStage(stageName: String) = act?.let { a -> a.stages.firstOrNull { it.name == stageName } }

    /**
     * Converts the mouse position to world coordinates, rounded to whole numbers.
     */
    protected fun worldPoint(event: MouseEvent): Vector2 {
        // round rounds halves to the nearest even number, so 2.5 becomes 2 and 3.5 becomes 4.
        return Vector2(event.sceneX, event.sceneY).times(sceneToWorld).run {
            Vector2(round(x), round(y))
        }
    }

    protected open fun onActChanged(oldAct: Act?, act: Act) {
        // Both lists are cleared so views of the previous act are neither drawn nor found by
        // findStageView.
        children.clear()
        stageViews.clear()
        backgroundColor = act.backgroundColor
        // View settings are reset for each act rather than carried over from the previous one.
        viewPinRatio = game.viewPinRatio
        worldPin = Vector2.ZERO
        rotation = 0f
        zoom = 1f

        createStagesViews(act)
        requestLayout()
    }

    protected open fun createStagesViews(act: Act) {
        // Views are added in the order of game.stageDescriptions, so later descriptions are
        // layered above earlier ones.
        for (stageDescription in game.stageDescriptions) {
            // A stage the act lacks is created empty but not added to act.stages, so findStage
            // returns null for that name while findStageView still finds its view.
            val stage = act.stages.firstOrNull { it.name == stageDescription.stageName } ?: Stage(stageDescription.stageName)

            val stageView = createStageView(stage)
            stageViews.add(stageView)
            children.add(stageView)

            bindSceneProperties(stageView, stageDescription)
            bindWorldProperties(stageView, stageDescription)
        }
    }

    protected abstract fun createStageView(stage: Stage): StageView

    /**
     * Set up bindings between the actView and a stageView.
     * This is for the properties that are shared between all stages.
     *
     * Use [bindWorldProperties] to bind properties specific to the world.
     */
    protected open fun bindSceneProperties(stageView: StageView, stageDescription: StageDescription) {
        stageView.scaleProperty.bindTo(scaleProperty)
        stageView.viewPinRatioProperty.bindTo(viewPinRatioProperty)
    }

    /**
     * Set up bindings between the actView and a stageView.
     * This binds the world transforms, as well as the world pin, zoom and rotation.
     */
    protected open fun bindWorldProperties(stageView: StageView, stageDescription: StageDescription) {

        // Remove any old binds
        stageView.worldToSceneProperty.unbind()
        stageView.worldToSceneProperty.bindTo(worldToSceneProperty)
        stageView.sceneToWorldProperty.unbind()
        stageView.sceneToWorldProperty.bindTo(sceneToWorldProperty)

        stageView.sceneToIntermediateProperty.unbind()
        stageView.sceneToIntermediateProperty.bindTo(sceneToIntermediateProperty)
        stageView.intermediateToSceneProperty.unbind()
        stageView.intermediateToSceneProperty.bindTo(intermediateToSceneProperty)

        // These bindTo calls are not preceded by unbind, unlike the transforms above.
        stageView.worldPinProperty.bindTo(worldPinProperty)
        stageView.zoomProperty.bindTo(zoomProperty)
        stageView.rotationProperty.bindTo(rotationProperty)
    }

    /**
     * A preferred size of zero means the size comes entirely from the parent's layout.
     */
    override fun nodePrefWidth() = 0f

    override fun nodePrefHeight() = 0f

    override fun layoutChildren() {
        for (child in children) {
            // Every stage view is given the full bounds of this view, so they overlap exactly.
            setChildBounds(child, 0f, 0f, width, height)
        }
    }

    override fun drawChildren() {
        // Clipping stops stage content from drawing beyond this view's bounds.
        backend.clip(sceneX, sceneY, width, height) {
            super.drawChildren()
        }
    }

    override fun draw() {
        // A transparent background is not filled at all.
        if (backgroundColor != Color.TRANSPARENT) {
            backend.fillRect(sceneX, sceneY, sceneX + width, sceneY + height, backgroundColor)
        }
    }

}
