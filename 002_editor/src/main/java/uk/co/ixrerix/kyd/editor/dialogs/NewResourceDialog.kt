package uk.co.ixrerix.kyd.editor.dialogs

import java.io.File
import uk.co.ixrerix.glok.scene.Color

internal val imageExtensions = listOf("png", "jpg", "jpeg")

/**
 * Writes a blank Inkscape document laid out for a sheet of equally sized poses, replacing any
 * existing file. The name goes in unescaped, so it must not contain quotes, < or &.
 */
internal fun createSVG(
    file: File,
    width: Int, height: Int,
    marginX: Int, marginY: Int,
    spacing: Int,
    poseWidth: Int, poseHeight: Int
) {

    // The path must include a directory, since parentFile is null otherwise.
    file.parentFile.mkdirs()
    file.writeText(
        buildSvg(
            file.nameWithoutExtension,
            width, height,
            marginX, marginY,
            spacing,
            poseWidth, poseHeight
        )
    )
}

internal fun createSVG(
    file: File,
    width: Int, height: Int,
) {
    file.parentFile.mkdirs()
    file.writeText(buildSvg(file.nameWithoutExtension, width, height))
}

/**
 * grid-a and grid-b share the period pose + spacing. grid-b lines mark each pose's leading edge,
 * and grid-a lines sit spacing earlier, on the previous pose's far edge. E.g. margin 10, spacing
 * 2, poseWidth 32: grid-b at 10, 44, 78; grid-a at 8, 42, 76; pose 0 spans 10 to 42.
 */
private fun buildSvg(
    name: String,
    width: Int, height: Int,
    marginX: Int, marginY: Int,
    spacing: Int,
    poseWidth: Int, poseHeight: Int,
    pageColor: Color = Color.BLACK,
    deskColor: Color = Color.get("#999999"),
    borderColor: Color = Color.WHITE,
    gridColor:Color = Color.get("#b62220")
) = """<?xml version="1.0" encoding="UTF-8" standalone="no"?>

<svg
   width="$width"
   height="$height"
   viewBox="0 0 $width $height"
   version="1.1"
   sodipodi:docname="$name.svg"
   inkscape:export-filename="$name.png"
   inkscape:export-xdpi="96"
   inkscape:export-ydpi="96"
   xmlns:inkscape="http://www.inkscape.org/namespaces/inkscape"
   xmlns:sodipodi="http://sodipodi.sourceforge.net/DTD/sodipodi-0.dtd"
   xmlns="http://www.w3.org/2000/svg"
   xmlns:svg="http://www.w3.org/2000/svg">
  <sodipodi:namedview
     id="namedview1"
     pagecolor="${pageColor}"
     bordercolor="$borderColor"
     borderopacity="1"
     inkscape:showpageshadow="0"
     inkscape:pageopacity="0"
     inkscape:pagecheckerboard="true"
     inkscape:deskcolor="$deskColor"
     inkscape:document-units="px"
     showgrid="true">
    <inkscape:grid
       type="xygrid"
       id="grid-a"
       originx="${marginX - spacing}"
       originy="${marginY - spacing}"
       spacingx="${poseWidth + spacing}"
       spacingy="${poseHeight + spacing}"
       empspacing="1"
       color="${gridColor}"
       opacity="1"
       empcolor="${gridColor}"
       empopacity="1" />
    <inkscape:grid
       type="xygrid"
       id="grid-b"
       originx="${marginX}"
       originy="${marginY}"
       spacingx="${poseWidth + spacing}"
       spacingy="${poseHeight + spacing}"
       empspacing="1"
       visible="true"
       color="${gridColor}"
       opacity="1"
       empcolor="${gridColor}"
       empopacity="1" />
  </sodipodi:namedview>
  <g
     inkscape:label="Layer 1"
     inkscape:groupmode="layer"
     id="layer1" />
</svg>
"""

/**
 * No grid. It exports at 96 dpi, so one user unit is one PNG pixel.
 */
private fun buildSvg(name: String, width: Int, height: Int, pageColor: Color = Color.BLACK, deskColor: Color = Color.get("#999999"), borderColor:Color = Color.WHITE ) = """<?xml version="1.0" encoding="UTF-8" standalone="no"?>

<svg
   width="$width"
   height="$height"
   viewBox="0 0 $width $height"
   version="1.1"
   sodipodi:docname="$name.svg"
   inkscape:export-filename="$name.png"
   inkscape:export-xdpi="96"
   inkscape:export-ydpi="96"
   xmlns:inkscape="http://www.inkscape.org/namespaces/inkscape"
   xmlns:sodipodi="http://sodipodi.sourceforge.net/DTD/sodipodi-0.dtd"
   xmlns="http://www.w3.org/2000/svg"
   xmlns:svg="http://www.w3.org/2000/svg">
  <sodipodi:namedview
     id="namedview1"
     pagecolor="${pageColor}"
     bordercolor="$borderColor"
     borderopacity="1"
     inkscape:showpageshadow="0"
     inkscape:pageopacity="0"
     inkscape:pagecheckerboard="true"
     inkscape:deskcolor="$deskColor"
     inkscape:document-units="px"
     showgrid="true">
  </sodipodi:namedview>
  <g
     inkscape:label="Layer 1"
     inkscape:groupmode="layer"
     id="layer1" />
</svg>
"""
