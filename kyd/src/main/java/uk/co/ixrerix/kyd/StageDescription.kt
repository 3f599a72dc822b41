package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.property.boilerplate.booleanProperty

/**
 * Describes one of the game's stages; every act has a stage for each description.
 */
class StageDescription {

    var stageName: String = "main"

    /**
     * A linked stage shares the act view's world pin, zoom and rotation.
     */
    var linked: Boolean = true

    var stageType: String = "uk.co.ixrerix.kyd.Stage"

    /**
     * Whether the editor shows the stage. It is not saved.
     */
    val visibleProperty by booleanProperty(true)
    var visible by visibleProperty

    override fun toString() = stageName
}
