package uk.co.ixrerix.kyd.appearance

class AtlasGrid {

    /**
     * The number of spaces between pixels, in the x axis.
     */
    var marginX = 1

    /**
     * The number of spaces between pixels, in the y axis.
     */
    var marginY = 1

    /**
     * The number of spaces between frames, both in the x and y axis.
     */
    var spacing = 1

    /**
     * Pose dimensions default to zero, so a grid has no usable pose size until both are assigned.
     */
    var poseWidth = 0

    var poseHeight = 0

    override fun toString() =
        "AtlasGrid ${poseWidth} x ${poseHeight} margin $marginX x $marginY spacing $spacing"
}
