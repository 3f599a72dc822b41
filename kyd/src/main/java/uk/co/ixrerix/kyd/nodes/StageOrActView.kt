/*
 * Maps between world coordinates, scene coordinates and an intermediate space centred on the view
 * pin, for a node that draws a stage or act. Scale, zoom, rotation, world pin and view pin ratio
 * feed bound matrix properties that are recomputed when their inputs change. World-to-scene and
 * scene-to-world are composed from the intermediate matrices.
 */
package uk.co.ixrerix.kyd.nodes

import uk.co.ixrerix.glok.property.BinaryFunction
import uk.co.ixrerix.glok.property.TernaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FloatUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.functions.min
import uk.co.ixrerix.glok.property.functions.times
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.util.Matrix
import uk.co.ixrerix.kyd.util.Vector2

/**
 * Abstract base class for nodes which show a stage or an act.
 */
abstract class StageOrActView : Node() {

    /**
     * Base scale that zoom multiplies; scaleToNominalSize binds it to the node's size instead of
     * leaving it set directly.
     */
    val scaleProperty by floatProperty(1f)
    var scale: Float by scaleProperty

    /**
     * The point (in world coordinates) which is shown at [viewPinRatio] of this node's width and height.
     */
    val worldPinProperty by property(Vector2.ZERO)
    var worldPin by worldPinProperty

    /**
     * Fraction of the node's width and height where worldPin appears; the default (0.5, 0.5) keeps
     * the pin at the centre.
     */
    val viewPinRatioProperty by property(Vector2(0.5f, 0.5f))
    var viewPinRatio by viewPinRatioProperty

    val zoomProperty by floatProperty(1f)
    var zoom by zoomProperty

    val rotationProperty by floatProperty(0f)
    var rotation by rotationProperty

    /**
     * For example, scale 2 and zoom 1.5 give 3, so one world unit spans three intermediate units.
     */
    val combinedScaleProperty = scaleProperty * zoomProperty
    val combinedScale by combinedScaleProperty

    val worldToSceneProperty by property(Matrix.IDENTITY)
    val worldToScene by worldToSceneProperty

    val sceneToWorldProperty by property(Matrix.IDENTITY)
    var sceneToWorld by sceneToWorldProperty

    val sceneToIntermediateProperty by property(Matrix.IDENTITY)
    var sceneToIntermediate by sceneToIntermediateProperty

    val intermediateToSceneProperty by property(Matrix.IDENTITY)
    var intermediateToScene by intermediateToSceneProperty

    val intermediateToWorldProperty by property(Matrix.IDENTITY)
    var intermediateToWorld by intermediateToWorldProperty

    val worldToIntermediateProperty by property(Matrix.IDENTITY)
    var worldToIntermediate by worldToIntermediateProperty

    /**
     * Unbinding first drops any earlier binding before the new one is attached. The scale becomes
     * the smaller of the two size ratios, so the nominal area fits inside the node: an 800x600
     * node with nominal size 400x400 gets min(2, 1.5) = 1.5.
     */
    fun scaleToNominalSize(nominalSize: Vector2) {
        scaleProperty.unbind()
        val xScale = FloatUnaryFunction(widthProperty) { width -> width / nominalSize.x }
        val yScale = FloatUnaryFunction(heightProperty) { height -> height / nominalSize.y }
        scaleProperty.bindTo(min(xScale, yScale))
    }

    init {

        // Intermediate coordinates have their origin at the view pin, with the y axis pointing up.
        sceneToIntermediateProperty.bindTo(
            TernaryFunction(sceneXProperty, sceneYProperty, viewPinRatioProperty) { sceneX, sceneY, ratio ->
                Matrix.scale(1f, -1f)
                    .translate(-sceneX - width * ratio.x, -sceneY - height * ratio.y)
            }.apply {
                // The lambda also reads width and height, which are not among its three inputs, so
                // adding them as dependents recomputes the matrix when the node is resized.
                addDependent(heightProperty)
                addDependent(widthProperty)
            }
        )

        intermediateToSceneProperty.bindTo(
            TernaryFunction(sceneXProperty, sceneYProperty, viewPinRatioProperty) { sceneX, sceneY, ratio ->
                Matrix.translation(sceneX + width * ratio.x, sceneY + height * ratio.y)
                    .scale(1f, -1f)
            }.apply {
                addDependent(widthProperty)
                addDependent(heightProperty)
            }
        )

        // worldToIntermediate and intermediateToWorld form an inverse pair built from the world
        // pin, rotation and combinedScale, with 1/scale undoing the scaling.
        worldToIntermediateProperty.bindTo(
            TernaryFunction(worldPinProperty, rotationProperty, combinedScaleProperty) { worldCenter, rotation, scale ->
                Matrix.scale(scale).rotate(-rotation).translate(-worldCenter.x, -worldCenter.y)
            }
        )
        intermediateToWorldProperty.bindTo(
            TernaryFunction(worldPinProperty, rotationProperty, combinedScaleProperty) { worldCenter, rotation, scale ->
                Matrix.translation(worldCenter.x, worldCenter.y).rotate(rotation).scale(1 / scale)
            }
        )

        // These compositions chain world to intermediate to scene, and scene back to world.
        worldToSceneProperty.bindTo(BinaryFunction(worldToIntermediateProperty, intermediateToSceneProperty) { a, b -> b * a })
        sceneToWorldProperty.bindTo(BinaryFunction(sceneToIntermediateProperty, intermediateToWorldProperty) { a, b -> b * a })

        // A change to any of these inputs requests a redraw.
        listOf(scaleProperty, zoomProperty, rotationProperty, worldPinProperty, viewPinRatioProperty)
            .forEach {
                it.addListener(requestRedrawListener)
            }
    }

}
