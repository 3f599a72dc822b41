package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.Stage
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.WithinBounds
import uk.co.ixrerix.kyd.appearance.StretchableAppearance
import uk.co.ixrerix.kyd.editor.EditorSettings
import uk.co.ixrerix.kyd.editor.nodes.EditStageView
import uk.co.ixrerix.kyd.nodes.ActView
import uk.co.ixrerix.kyd.nodes.StageView
import uk.co.ixrerix.kyd.util.Vector2
import kotlin.math.abs

/**
 * The act view of the editor. A press on an actor's opaque pixel selects it and a drag moves it; a
 * press on a corner of the selected stretchable actor drags that corner; a press elsewhere places
 * an actor of the selected pick on the selected stage. Hidden stages are neither shown nor hit.
 */
class EditActView(game: Game) : ActView(game) {

    val selectedActorProperty by property<Actor?>(null)
    var selectedActor by selectedActorProperty

    val selectedStageDescriptionProperty by property<StageDescription?>(null)
    var selectedStageDescription by selectedStageDescriptionProperty

    val selectedPickProperty by property<Pick?>(null)
    var selectedPick by selectedPickProperty

    /**
     * The world point last pressed or dragged to, or the selected actor's position.
     */
    val pointerProperty by property<Vector2?>(null)
    var pointer by pointerProperty

    private var draggedCorner = -1
    private var dragStart: Pair<Vector2, Vector2>? = null

    init {
        // Focus is needed for the editor's keys to arrive at all; a press takes it.
        isFocusAcceptable = true
        onMousePressed { press(it) }
        onMouseDragged { drag(it) }
        onMouseReleased {
            draggedCorner = -1
            dragStart = null
        }
        selectedActorProperty.addChangeListener { _, _, actor ->
            actor?.let { pointer = it.position }
            requestRedraw()
        }
    }

    override fun createStageView(stage: Stage): StageView = EditStageView(stage)

    override fun bindSceneProperties(stageView: StageView, stageDescription: StageDescription) {
        super.bindSceneProperties(stageView, stageDescription)
        stageView.visibleProperty.bindTo(stageDescription.visibleProperty)
    }

    private fun press(event: MouseEvent) {
        val world = worldPoint(event)
        pointer = world
        requestFocus()
        event.capture()

        cornerAt(event)?.let {
            draggedCorner = it
            return
        }
        val actor = actorAt(world)
        if (actor != null) {
            selectedActor = actor
            dragStart = Pair(world, actor.position)
        } else {
            place(world)
        }
    }

    private fun drag(event: MouseEvent) {
        val world = worldPoint(event)
        pointer = world
        val actor = selectedActor ?: return
        val stretchable = actor.appearance as? StretchableAppearance
        if (draggedCorner >= 0 && stretchable != null) {
            stretchable.moveCorner(draggedCorner, world * actor.worldToLocal)
        } else {
            dragStart?.let { (startWorld, startPosition) ->
                actor.position = Vector2(startPosition.x + world.x - startWorld.x, startPosition.y + world.y - startWorld.y)
            }
        }
        requestRedraw()
    }

    /**
     * The index of the selected stretchable actor's corner within cornerSize of the event.
     */
    private fun cornerAt(event: MouseEvent): Int? {
        val actor = selectedActor ?: return null
        val corners = (actor.appearance as? StretchableAppearance)?.localCorners() ?: return null
        return corners.indexOfFirst { corner ->
            val scene = corner * actor.localToWorld * worldToScene
            abs(scene.x - event.sceneX) <= EditorSettings.cornerSize / 2 && abs(scene.y - event.sceneY) <= EditorSettings.cornerSize / 2
        }.takeIf { it >= 0 }
    }

    /**
     * The top visible actor whose pixel at [world] is more opaque than EditorSettings.alphaThreshold.
     */
    fun actorAt(world: Vector2): Actor? {
        for (stageView in stageViews.asReversed().filter { it.visible }) {
            for (actor in stageView.stage.actors.sortedBy { it.zOrder }.asReversed()) {
                if (actor.visible && WithinBounds.touching(actor, world * actor.worldToLocal) &&
                    actor.colorAtWorldPoint(world).alpha > EditorSettings.alphaThreshold
                ) return actor
            }
        }
        return null
    }

    private fun place(world: Vector2) {
        val pick = selectedPick ?: return
        val stageName = selectedStageDescription?.stageName ?: return
        val stage = act?.stages?.firstOrNull { it.name == stageName } ?: return
        try {
            val actor = pick.createActor(game, stage)
            actor.position = world
            stage.addActor(actor)
            selectedActor = actor
        } catch (e: IllegalStateException) {
            log.warn(e.message ?: "Failed to place ${pick.name}")
        }
    }

    fun moveSelected(dx: Float, dy: Float) {
        selectedActor?.let { it.position = Vector2(it.x + dx, it.y + dy) }
        pointer = selectedActor?.position
    }

    private fun scenePoint(world: Vector2) = world * worldToScene

    /**
     * The background, then the world's axes and the nominal area's boundary when rulers are shown.
     */
    override fun draw() {
        super.draw()
        if (!EditorSettings.showRulers) return
        val origin = scenePoint(Vector2.ZERO)
        backend.fillRect(sceneX, origin.y, sceneX + width, origin.y + 1, EditorSettings.axisColor)
        backend.fillRect(origin.x, sceneY, origin.x + 1, sceneY + height, EditorSettings.axisColor)

        val size = game.nominalSize
        val ratio = game.viewPinRatio
        val topLeft = scenePoint(Vector2(-ratio.x * size.x, ratio.y * size.y))
        val bottomRight = scenePoint(Vector2((1 - ratio.x) * size.x, (ratio.y - 1) * size.y))
        rectangle(topLeft, bottomRight, 1f, EditorSettings.stageBoundaryColor)
    }

    /**
     * The stages, then the selected actor's corners on top.
     */
    override fun drawChildren() {
        super.drawChildren()
        val actor = selectedActor ?: return
        val half = EditorSettings.cornerSize / 2
        for (corner in actor.appearance.localCorners()) {
            val p = scenePoint(corner * actor.localToWorld)
            val a = Vector2(p.x - half, p.y - half)
            val b = Vector2(p.x + half, p.y + half)
            backend.fillRect(a.x, a.y, b.x, b.y, EditorSettings.cornerFillColor)
            rectangle(a, b, EditorSettings.cornerStrokeThickness, EditorSettings.cornerStrokeColor)
        }
    }

    private fun rectangle(a: Vector2, b: Vector2, thickness: Float, color: Color) {
        backend.fillRect(a.x, a.y, b.x, a.y + thickness, color)
        backend.fillRect(a.x, b.y - thickness, b.x, b.y, color)
        backend.fillRect(a.x, a.y, a.x + thickness, b.y, color)
        backend.fillRect(b.x - thickness, a.y, b.x, b.y, color)
    }
}
