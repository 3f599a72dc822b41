// Stand-in for the GUI toolkit uk.co.ixrerix.glok, which can't be had; written from this project's calls.
package uk.co.ixrerix.glok.scene

interface Image {
    val imageWidth: Float
    val imageHeight: Float
}

interface WithContent {
    var content: Node?
}
