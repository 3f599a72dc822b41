/*
 * Provides a dialog that creates a folder, role, graphic, font, act or link under a parent
 * resource, plus top-level helpers that write blank Inkscape SVG templates. Derived properties
 * hang off the type choice and the filename field and drive which rows show, the name used for
 * file-backed types, the SVG target path and whether OK is enabled. On OK, addResource builds the
 * resource for the chosen type, adds it to the parent and opens it in the editor. The dialog
 * closes only when a resource was returned. For graphics the image file must already exist, so the
 * Create PNG/SVG buttons are meant to be used before OK.
 */
package uk.co.ixrerix.kyd.editor.dialogs

import java.io.File
import uk.co.ixrerix.glok.scene.Color
import java.util.concurrent.TimeUnit
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.FileUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.OptionalNodeUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.functions.and
import uk.co.ixrerix.glok.property.functions.isBlank
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.property.functions.or
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.dsl.borderPane
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.separator
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.glok.scene.dsl.titledPane
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.appearance.AtlasGrid
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.EditorSettings
import uk.co.ixrerix.kyd.editor.folder
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.nameField
import uk.co.ixrerix.kyd.editor.nameFilenameField
import uk.co.ixrerix.kyd.editor.nodes.pathField
import uk.co.ixrerix.kyd.editor.openFile
import uk.co.ixrerix.kyd.editor.resourceFile
import uk.co.ixrerix.kyd.editor.xByY
import uk.co.ixrerix.kyd.editor.xCommaY
import uk.co.ixrerix.kyd.pathExtension
import uk.co.ixrerix.kyd.pathNameWithoutExtension

/**
 * Lowercase extensions that count as image files for graphic resources.
 */
internal val imageExtensions = listOf("png", "jpg", "jpeg")

/**
 * Writes an SVG template with two grids for laying out an atlas, replacing any existing file.
 */
internal fun createSVG(
    file: File,
    width: Int, height: Int,
    marginX: Int, marginY: Int,
    spacing: Int,
    poseWidth: Int, poseHeight: Int
) {

    // Creates the parent directories so writeText does not fail when the folder is not on disk
    // yet.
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

/**
 * Writes an SVG template with no grids.
 */
internal fun createSVG(
    file: File,
    width: Int, height: Int,
) {
    file.parentFile.mkdirs()
    file.writeText(buildSvg(file.nameWithoutExtension, width, height))
}

/**
 * grid-a starts one spacing before the margin and grid-b at the margin, and both step by pose size
 * plus spacing. With margin 2, spacing 2 and pose 50, lines fall at 0, 52, 104 and at 2, 54, 106,
 * so each pose spans 2 to 52 and the gap spans 52 to 54. Colors are inserted through their string
 * form.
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
 * Same document as the grid version but with no inkscape:grid elements.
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

class NewResourceDialog(private val parentResource: ParentResource) : Dialog() {

    private val nameField = nameField()

    /**
     * The type starts unselected (null), which the converter shows as "Select…" and which keeps OK
     * disabled.
     */
    private val resourceTypeChoice = choiceBox<ResourceType?> {
        items.addAll(ResourceType.FOLDER, ResourceType.ROLE, ResourceType.GRAPHIC, ResourceType.FONT, ResourceType.ACT, ResourceType.LINK)
        converter = { resourceType: ResourceType? -> resourceType?.label ?: "Select…" }
    }

    private val filenameField = nameFilenameField(parentResource.folder())

    private val linkPath = pathField(parentResource.game())

    val createAtlasProperty by booleanProperty(false)
    var createAtlas by createAtlasProperty

    /**
     * The atlas spinners are fields rather than locals of graphicDetails, so addResource can read
     * them; the width and height spinners in graphicDetails are local to that panel.
     */
    val marginXField = intSpinner(2) { editor.prefColumnCount = 4 }
    val marginYField = intSpinner(2) { editor.prefColumnCount = 4 }
    val spacingField = intSpinner(2) { editor.prefColumnCount = 4 }
    val poseWidthField = intSpinner(50) { editor.prefColumnCount = 4 }
    val poseHeightField = intSpinner(50) { editor.prefColumnCount = 4 }


    private val resourceTypeProperty = resourceTypeChoice.selection.selectedItemProperty

    /**
     * True only for types that ResourceType marks as file resources; null gives false.
     */
    private val isFileResourceTypeProperty = BooleanUnaryFunction(resourceTypeProperty) { it?.isFileResource ?: false }

    private val nameFromFilenameField = StringUnaryFunction(filenameField.textProperty) { it.pathNameWithoutExtension() }

    private val filenameExtensionProperty = StringUnaryFunction(filenameField.textProperty) { filename -> filename.pathExtension() }

    /**
     * The check is case-sensitive: "PNG" counts as invalid here, whereas fileTypeIsImageProperty
     * lowercases first and accepts it.
     */
    private val invalidImageFiletypeProperty = BooleanUnaryFunction(filenameExtensionProperty) { ext -> !imageExtensions.contains(ext) }

    private val fileTypeIsImageProperty = BooleanUnaryFunction(filenameField.textProperty) { filename ->
        imageExtensions.contains(filename.pathExtension().lowercase())
    }

    /**
     * The file a new Graphic refers to, resolved against the parent's folder.
     */
    private val fileProperty = FileUnaryFunction(filenameField.textProperty) { filename -> File(parentResource.folder(), filename) }

    /**
     * The SVG path is built from the name, not the filename. For file types the name is bound to
     * the filename stem, so a filename whose stem is "hero" gives hero.svg in the same folder.
     */
    private val svgFileProperty = FileUnaryFunction(nameField.textProperty) { name -> File(parentResource.folder(), "$name.svg") }

    /**
     * OK is disabled when no type is chosen, when the name is blank, or for a graphic whose
     * extension is not an image one. For file types a blank filename also gives a blank name
     * through the binding.
     */
    private val invalid = resourceTypeProperty.isNull() or nameField.textProperty.isBlank() or
            (resourceTypeProperty.equalTo(ResourceType.GRAPHIC) and invalidImageFiletypeProperty)

    init {

        // Unbinds before deciding, so choosing a non-file type frees the name field for typing. A
        // file type binds the name to the filename stem instead.
        isFileResourceTypeProperty.addChangeListener { _, _, isFileResource ->
            nameField.textProperty.unbind()
            if (isFileResource) {
                nameField.textProperty.bindTo(nameFromFilenameField)
            }
        }
        title = "New Resource"


        content = scrollPane {
            overridePrefHeight = 500f
            content = borderPane {
                top = formGrid {
                    shrinkPriority = 0f

                    +row("Type") {
                        right = resourceTypeChoice
                    }

                    +row("Name") {
                        visibleProperty.bindTo(!isFileResourceTypeProperty)
                        right = nameField
                    }

                    +row("Filename") {
                        visibleProperty.bindTo(isFileResourceTypeProperty)
                        right = filenameField
                    }

                    +separator()
                }

                // The center is rebuilt from the type: the graphic panel only for GRAPHIC, and
                // nothing for any other type.
                centerProperty.bindTo(OptionalNodeUnaryFunction(resourceTypeProperty) {
                    if (it == ResourceType.GRAPHIC) graphicDetails() else null
                })
            }
            buttons {
                meaning(ButtonMeaning.OK) {
                    +button("OK") {
                        defaultButton = true
                        // addResource checks invalid again, so a direct call cannot bypass this
                        // binding.
                        disabledProperty.bindTo(invalid)

                        onAction {
                            val resource = addResource()
                            // A null result, such as a graphic whose file is missing, leaves the
                            // dialog open so the input can be corrected.
                            if (resource != null) {
                                scene?.stage?.close()
                            }
                        }
                    }
                }

                meaning(ButtonMeaning.CANCEL) {
                    +button("Cancel") {
                        cancelButton = true
                        onAction { scene?.stage?.close() }
                    }
                }
            }
        }
    }

    /**
     * Runs the external convert command in the parent's folder with the filename as a relative
     * output. For 20 by 20 and "a.png" the arguments are -size 20x20 xc:transparent a.png. Any
     * extension other than png gets a black fill. The call waits at most ten seconds.
     */
    private fun createPNG(width: Int, height: Int) {
        val color = if (filenameExtensionProperty.value == "png") "transparent" else "black"
        // The process working directory must exist before start.
        parentResource.folder().mkdirs()
        // convert -size 32x32 xc:transparent test.png

        val builder = ProcessBuilder("convert", "-size", "${width}x$height", "xc:$color", filenameField.text)
        builder.directory(parentResource.folder())
        builder.inheritIO()
        val process = builder.start()
        process.waitFor(10, TimeUnit.SECONDS)
    }

    private fun addResource(): Resource? {
        if (invalid.value) return null

        // Each branch yields the new resource or returns null early, in which case nothing is
        // added to the parent.
        val resource = when (resourceTypeProperty.value) {
            ResourceType.FOLDER -> Folder(parentResource, nameField.text)
            ResourceType.ROLE -> Role(parentResource, nameField.text)

            ResourceType.GRAPHIC -> {
                // A graphic needs its image on disk first, created by one of the Create buttons or
                // already present.
                if (!fileProperty.value.exists()) {
                    return null
                }
                Graphic(parentResource, nameField.text, filenameField.text).apply {
                    // Grid values are copied from the spinners when OK is pressed, not when the
                    // atlas SVG was written.
                    if (createAtlas) {
                        val grid = AtlasGrid()
                        grid.marginX = marginXField.value
                        grid.marginY = marginYField.value
                        grid.spacing = spacingField.value
                        grid.poseWidth = poseWidthField.value
                        grid.poseHeight = poseHeightField.value
                        atlasGrid = grid
                    }
                }
            }

            ResourceType.FONT -> Font(parentResource, nameField.text)

            ResourceType.ACT -> {
                val resource = ActResource(parentResource, nameField.text)
                // The empty Act is saved to its file before the resource is added and opened, so
                // the file already exists when it is opened. A new Folder has no folder on disk yet.
                parentResource.folder().mkdirs()
                Editor.saveAct(Act(), resource.resourceFile())
                resource
            }

            ResourceType.LINK -> Link(parentResource, nameField.text)

            else -> return null
        }

        // The resource is added to the parent before it is opened, so the editor receives one that
        // is already in the tree.
        parentResource.add(resource)
        Editor.openResource(resource)
        return resource
    }

    /**
     * Builds the graphic options: a pane for creating a blank PNG or SVG, a switch for atlas mode,
     * and the atlas grid fields.
     */
    private fun graphicDetails() = formGrid {

        visibleProperty.bindTo(resourceTypeProperty.equalTo(ResourceType.GRAPHIC))
        growPriority = 1f

        // Width and height start at 20 and cannot go below 1. They size both the PNG and the SVG
        // page.
        val widthField = intSpinner {
            min = 1
            editor.prefColumnCount = 4
            value = 20
        }
        val heightField = intSpinner {
            min = 1
            editor.prefColumnCount = 4
            value = 20
        }

        +row {
            below = titledPane("Create Blank Image") {
                grow()
                // The blank-image pane shows only when the filename has an image extension.
                visibleProperty.bindTo(fileTypeIsImageProperty)
                content = formGrid {
                    minLeftWidth = 100f

                    +row("Width") {
                        right = widthField
                    }
                    +row("Height") {
                        right = heightField
                    }

                    +row {
                        below = hBox {
                            grow()
                            spacing(10)
                            alignment = Alignment.TOP_RIGHT

                            +button("Create PNG") {
                                onAction { createPNG(widthField.value, heightField.value) }
                            }
                            +button("Create SVG") {
                                // Hidden in atlas mode, where the atlas pane offers its own SVG
                                // button with grids.
                                visibleProperty.bindTo(!createAtlasProperty)
                                onAction {
                                    // Writes the plain SVG named after the resource and then opens
                                    // it with the configured SVG application.
                                    createSVG(svgFileProperty.value, widthField.value, heightField.value)
                                    openFile(svgFileProperty.value, EditorSettings.svgApp)
                                }
                            }
                        }
                    }
                }
            }
        }

        +row("Grid Atlas") {
            // Atlas mode is offered only for png filenames.
            visibleProperty.bindTo(filenameExtensionProperty.equalTo("png"))

            right = switch("") {
                // Bidirectional, so the switch reflects createAtlas when it is set from code as
                // well as from the switch.
                selectedProperty.bidirectionalBind(createAtlasProperty)
            }
        }

        +row {
            visibleProperty.bindTo(createAtlasProperty)
            below = titledPane("Grid Atlas") {
                grow()
                content = formGrid {
                    minLeftWidth = 100f
                    +row("Margins") {
                        right = xCommaY(marginXField, marginYField)
                    }
                    +row("Spacing") {
                        right = spacingField
                    }
                    +row("Pose Size") {
                        right = xByY(poseWidthField, poseHeightField)
                    }

                    +row {
                        right = hBox {
                            grow()
                            alignment = Alignment.TOP_RIGHT

                            +button("Create SVG") {
                                disabledProperty.bindTo(filenameExtensionProperty.notEqualTo("png"))
                                onAction {
                                    // Uses the page size from the blank-image spinners together
                                    // with the atlas grid fields.
                                    createSVG(svgFileProperty.value, widthField.value, heightField.value, marginXField.value, marginYField.value, spacingField.value, poseWidthField.value, poseHeightField.value)
                                    openFile(svgFileProperty.value, EditorSettings.svgApp)
                                    createAtlas = true
                                }
                            }
                        }
                    }
                }
            }
        }

    }

}
