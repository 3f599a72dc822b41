package uk.co.ixrerix.kyd

enum class SizeConstraint {
    /**
     * The act is shown at scale 1, whatever the window's size.
     */
    NONE,

    /**
     * The act is scaled so that the nominal size fits the window.
     */
    SCALE,

    /**
     * As SCALE, and bars fill the rest of the window, keeping the nominal aspect ratio.
     */
    LETTERBOX
}
