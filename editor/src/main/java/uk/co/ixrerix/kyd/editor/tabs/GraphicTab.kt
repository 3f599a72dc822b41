/*
 * Provides the editor tab for a Graphic resource. Edits live in the tab's own properties and
 * controls until updateResource copies them back onto the resource. The pin is held in two float
 * properties that are bound both ways to the image crosshair and to the pin spinners, so changing
 * any one of them moves the others. The atlas switch and spinners feed the atlas view one way. The
 * atlas view's selection then drives the Create Pose and Create Nine Patch actions, which build
 * new child resources from the selected rectangle. The UI is split into Details, Atlas Grid and
 * Poses minor tabs.
 */
package uk.co.ixrerix.kyd.editor.tabs

import java.io.File
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.round
import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.dialog.promptDialog
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.information
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.switch
import uk.co.ixrerix.glok.scene.dsl.tab
import uk.co.ixrerix.glok.scene.dsl.tabPane
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.appearance.AtlasGrid
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.editor.Editor
import uk.co.ixrerix.kyd.editor.EditorSettings
import uk.co.ixrerix.kyd.editor.alignChildFormGrids
import uk.co.ixrerix.kyd.editor.dialogs.NewPickDialog
import uk.co.ixrerix.kyd.editor.fileButton
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.openFile
import uk.co.ixrerix.kyd.editor.resourceFile
import uk.co.ixrerix.kyd.editor.xByY
import uk.co.ixrerix.kyd.editor.xCommaY
import uk.co.ixrerix.kyd.editor.nodes.atlasView
import uk.co.ixrerix.kyd.editor.nodes.imageViewWithCrosshairs
import uk.co.ixrerix.kyd.util.Vector2

class GraphicTab(val graphicResource: Graphic) : ResourceDetailsTab(graphicResource, ResourceType.GRAPHIC) {

    /**
     * These two properties are the single working copy of the pin. They start from the resource's
     * current pin and are written back as a new Vector2 only in updateResource.
     */
    private val pinXProperty by floatProperty(graphicResource.pin.x)
    private val pinYProperty by floatProperty(graphicResource.pin.y)

    /**
     * Seeded from the resource and only read back in updateResource, so toggling it has no effect
     * on the graphic until the tab's changes are applied.
     */
    private val repeatingSwitch = switch("") {
        selected = graphicResource.repeating
    }

    /**
     * Its state does three jobs: it turns the atlas view's grid on, it shows the atlas settings
     * form, and in updateResource it decides between writing a new AtlasGrid and clearing it to
     * null.
     */
    private val enableAtlasGrid = switch {
        selected = graphicResource.atlasGrid != null
    }

    /**
     * The crosshair coordinates are bound both ways to the pin properties, so moving the crosshair
     * updates the pin spinners too.
     */
    private val graphicView = imageViewWithCrosshairs(graphicResource.texture) {
        crossXProperty.bidirectionalBind(pinXProperty)
        crossYProperty.bidirectionalBind(pinYProperty)
    }

    // Atlas Grid

    private val atlasMarginX = intSpinner {
        min = 0
        editor.prefColumnCount = 4
        // When the graphic has no atlas grid yet, every atlas spinner falls back to 1, giving a
        // sensible starting grid once the switch is enabled.
        value = graphicResource.atlasGrid?.marginX ?: 1
    }
    private val atlasMarginY = intSpinner {
        min = 0
        editor.prefColumnCount = 4
        value = graphicResource.atlasGrid?.marginY ?: 1
    }
    private val atlasSpacing = intSpinner {
        min = 0
        editor.prefColumnCount = 4
        value = graphicResource.atlasGrid?.spacing ?: 1
    }
    private val atlasPoseWidth = intSpinner {
        // Pose sizes have a minimum of 1 while margins and spacing allow 0, so the grid never gets
        // a zero-sized cell.
        min = 1
        editor.prefColumnCount = 4
        value = graphicResource.atlasGrid?.poseWidth ?: 1
    }
    private val atlasPoseHeight = intSpinner {
        min = 1
        editor.prefColumnCount = 4
        value = graphicResource.atlasGrid?.poseHeight ?: 1
    }

    /**
     * These are one-way bindings from the spinners and switch into the view. The view can read the
     * grid settings but cannot push changes back into these controls.
     */
    private val atlasView = atlasView(graphicResource) {
        gridEnabledProperty.bindTo(enableAtlasGrid.selectedProperty)
        gridMarginXProperty.bindTo(atlasMarginX.valueProperty)
        gridMarginYProperty.bindTo(atlasMarginY.valueProperty)
        gridSpacingProperty.bindTo(atlasSpacing.valueProperty)
        poseWidthProperty.bindTo(atlasPoseWidth.valueProperty)
        poseHeightProperty.bindTo(atlasPoseHeight.valueProperty)
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so every control
     * above already exists when build() is called here.
     */
    init {
        content = build()
    }

    override fun buildContent(): Node {

        buttonBar.meaning(ButtonMeaning.OTHER) {

            // The SVG is looked up beside the resource file with the same base name. For example,
            // a resource file hero.png pairs with hero.svg in the same directory.
            val svgFile = File(
                graphicResource.resourceFile().parentFile,
                graphicResource.resourceFile().nameWithoutExtension + ".svg"
            )

            val button = fileButton(graphicResource.resourceFile(), EditorSettings.imageApp)

            // The check runs once, when the content is built. An SVG created later gets no menu
            // item until the tab is rebuilt.
            if (svgFile.isFile) {
                with(button) {
                    +menuItem("Open SVG") {
                        onAction { openFile(svgFile, EditorSettings.svgApp) }
                    }
                }
            }
            +button

            +button("Add to…") {
                onAction {
                    val dialog = NewPickDialog(graphicResource)
                    // Uses !!, so clicking only works while the tab is attached to a scene with a
                    // stage; otherwise it throws a NullPointerException.
                    dialog.createStage(scene!!.stage!!).show()
                }
            }
        }

        val detailsContent = scrollPane {
            content = formGrid {
                style(".detailsForm")

                row("Size") {
                    right = xByY(label("${graphicResource.texture.width}"), label("${graphicResource.texture.height}"))
                }

                row("Repeating") {
                    right = repeatingSwitch
                }

                row("Pin") {
                    val x = floatSpinner {
                        valueProperty.bidirectionalBind(pinXProperty)
                        editor.prefColumnCount = 4

                        // The handler consumes the event after showing the menu, so the popup
                        // trigger is not handled any further once these presets appear.
                        editor.onPopupTrigger(HandlerCombination.BEFORE) { event ->
                            val menu = popupMenu {

                                +menuItem("Left") {
                                    onAction {
                                        pinXProperty.value = 0f
                                    }
                                }

                                +menuItem("Center") {
                                    onAction {
                                        // Rounds to a whole pixel. kotlin.math.round breaks ties
                                        // toward even, so a width of 33 gives 16.5, which rounds
                                        // to 16, while a width of 35 gives 17.5, which rounds to
                                        // 18.
                                        pinXProperty.value = round(graphicResource.texture.width / 2f)
                                    }
                                }

                                +menuItem("Right") {
                                    onAction {
                                        // Right puts the pin at the full texture width, the edge
                                        // just past the last pixel column, not on the last column
                                        // itself.
                                        pinXProperty.value = graphicResource.texture.width.toFloat()
                                    }
                                }

                            }
                            menu.show(event.sceneX, event.sceneY, scene!!.stage!!)
                            event.consume()
                        }

                    }

                    val y = floatSpinner {
                        valueProperty.bidirectionalBind(pinYProperty)
                        editor.prefColumnCount = 4

                        editor.onPopupTrigger(HandlerCombination.BEFORE) { event ->
                            val menu = popupMenu {

                                +menuItem("Top") {
                                    onAction {
                                        pinYProperty.value = 0f
                                    }
                                }

                                +menuItem("Middle") {
                                    onAction {
                                        // Same rounding as the horizontal Center: a height of 21
                                        // gives 10.5, which rounds to 10.
                                        pinYProperty.value = round(graphicResource.texture.height / 2f)
                                    }
                                }

                                +menuItem("Bottom") {
                                    onAction {
                                        pinYProperty.value = graphicResource.texture.height.toFloat()
                                    }
                                }

                            }
                            menu.show(event.sceneX, event.sceneY, scene!!.stage!!)
                            event.consume()
                        }
                    }

                    right = hBox {
                        grow()
                        +xCommaY(x, y)
                        +spacer()
                        +button("Center the Pin") {
                            // Sets both axes with the same rounding the Center and Middle popup
                            // items use, so the button and the menus agree.
                            onAction {
                                pinXProperty.value = round(graphicResource.texture.width / 2f)
                                pinYProperty.value = round(graphicResource.texture.height / 2f)
                            }
                        }
                    }

                    below = information("The point on the image (from the top/left) that corresponds to the Actor's position")
                }

                // An unlabelled row puts the image preview below the form at full width.
                row {
                    below = scrollPane {
                        // A grow priority of 0 and a 300-pixel height cap keep a large texture
                        // from taking over the form; the scroll pane handles any overflow.
                        growPriority = 0f
                        overrideMaxHeight = 300f
                        content = graphicView
                    }
                }

                row("Show Crosshairs") {
                    right = switch {
                        // A two-way binding, so the switch and the view's own crosshair visibility
                        // always match.
                        selectedProperty.bidirectionalBind(graphicView.showCrosshairsProperty)
                    }
                }

            }
        }

        val atlasContent = scrollPane {
            content = vBox {

                +formGrid {
                    style(".detailsForm")
                    row("Enable Atlas Grid") {
                        right = enableAtlasGrid
                    }
                }

                +formGrid {
                    style(".detailsForm")
                    // Hiding the form only changes its visibility. The spinner values are kept and
                    // still drive the atlas view.
                    visibleProperty.bindTo(enableAtlasGrid.selectedProperty)

                    row("Margin") {
                        right = xCommaY(atlasMarginX, atlasMarginY)
                    }
                    row("Spacing") {
                        right = atlasSpacing
                    }
                    row("Pose Size") {
                        right = xByY(atlasPoseWidth, atlasPoseHeight)
                    }

                }

                alignChildFormGrids()
            }
        }

        val posesContent = formGrid {
            style(".minorTabs")

            row {
                below = scrollPane {
                    growPriority = 0f
                    overrideMaxHeight = 300f
                    content = atlasView
                }
            }

            row("Selection") {
                right = hBox {
                    grow()
                    alignment = Alignment.CENTER_LEFT

                    +vBox {
                        spacing = 10f
                        // The selection spinners are bound both ways to the atlas view, so a
                        // selection dragged in the view shows up here and typed values move the
                        // selection.
                        val fromX = intSpinner {
                            editor.prefColumnCount = 4
                            valueProperty.bidirectionalBind(atlasView.selectFromXProperty)
                        }
                        val fromY = intSpinner {
                            editor.prefColumnCount = 4
                            valueProperty.bidirectionalBind(atlasView.selectFromYProperty)
                        }
                        val toX = intSpinner {
                            editor.prefColumnCount = 4
                            valueProperty.bidirectionalBind(atlasView.selectToXProperty)
                        }
                        val toY = intSpinner {
                            editor.prefColumnCount = 4
                            valueProperty.bidirectionalBind(atlasView.selectToYProperty)
                        }
                        +xCommaY(fromX, fromY)
                        +xCommaY(toX, toY)
                    }

                    +spacer()

                    +button("Create Pose") {
                        // Both create buttons stay disabled until the atlas view reports a
                        // selection, so the handlers below always work with a selection in place.
                        disabledProperty.bindTo(!atlasView.hasSelectionProperty)
                        onAction {
                            addPoseFromAtlasSelection()
                        }
                    }

                    +button("Create Nine Patch") {
                        disabledProperty.bindTo(!atlasView.hasSelectionProperty)
                        onAction {
                            addNinePatchFromAtlasSelection()
                        }
                    }

                }
            }
        }

        return tabPane {
            style(".minorTabs")
            tabBar.alignment = Alignment.TOP_CENTER

            +tab("Details") {
                content = detailsContent
            }

            +tab("Atlas Grid") {
                content = atlasContent
            }

            +tab("Poses") {
                content = posesContent
            }

        }
    }

    /**
     * The dialog's callback runs with the dialog as receiver, which supplies name, parentPath and
     * stage. A blank name does nothing and leaves the dialog open.
     */
    private fun addPoseFromAtlasSelection() {
        val dialog = NewPoseDialog(graphicResource) {

            if (name.isNotBlank()) {
                // Falls back to the graphic itself when the chosen path isn't a parent resource.
                val actualParent = (graphicResource.game().find(parentPath) as? ParentResource)
                    ?: graphicResource
                val pose = Pose(actualParent, name, graphicResource.path())
                // The selection corners are normalized into a rectangle whichever way it was
                // dragged. For example, from (10,4) to (2,8) gives left 2, top 4, width 8 and
                // height 4.
                pose.graphicLeft = min(atlasView.selectFromX, atlasView.selectToX)
                pose.graphicTop = min(atlasView.selectFromY, atlasView.selectToY)
                pose.graphicWidth = abs(atlasView.selectFromX - atlasView.selectToX)
                pose.graphicHeight = abs(atlasView.selectFromY - atlasView.selectToY)
                pose.resolveReferences()
                // The pose goes into the resolved parent, which may be the graphic or another
                // parent resource, yet it always keeps this graphic's path as its image source.
                actualParent.add(pose)
                // Refreshes the atlas view so the new pose is drawn over the texture straight
                // away.
                atlasView.refreshPoses()
                Editor.openResource(pose)
                // The dialog closes only after a successful creation, which is why this call sits
                // inside the blank-name check.
                stage.close()
            }
        }

        dialog.createStage(scene!!.stage!!).show()

    }

    /**
     * Unlike poses, a nine patch is always added as a child of this graphic. No parent can be
     * chosen, and a blank name creates nothing.
     */
    private fun addNinePatchFromAtlasSelection() {
        val dialog = promptDialog {
            heading = "New Nine Patch"
            above = "Nine Patch Name :"
        }
        dialog.show(scene!!.stage!!) { name ->
            if (name.isNotBlank()) {
                val patch = NinePatch(graphicResource, name, graphicResource.path())
                // Uses the same corner normalization as poses: left and top are the smaller
                // coordinates, and width and height are the absolute differences.
                patch.graphicLeft = min(atlasView.selectFromX, atlasView.selectToX)
                patch.graphicTop = min(atlasView.selectFromY, atlasView.selectToY)
                patch.graphicWidth = abs(atlasView.selectFromX - atlasView.selectToX)
                patch.graphicHeight = abs(atlasView.selectFromY - atlasView.selectToY)
                patch.resolveReferences()
                graphicResource.add(patch)
                atlasView.refreshPoses()
                Editor.openResource(patch)
            }
        }
    }
    /**
     * Copies the tab's working state onto the resource and always returns true.
     */
    override fun updateResource(): Boolean {

        graphicResource.repeating = repeatingSwitch.selected
        graphicResource.pin = Vector2(pinXProperty.value, pinYProperty.value)

        // Enabling the grid replaces any existing AtlasGrid with a fresh one built from the
        // spinners. Disabling it clears the grid to null, although the spinner values stay in
        // place for the rest of the session.
        if (enableAtlasGrid.selected) {
            graphicResource.atlasGrid =
                AtlasGrid().apply {
                    marginX = atlasMarginX.value
                    marginY = atlasMarginY.value
                    spacing = atlasSpacing.value
                    poseWidth = atlasPoseWidth.value
                    poseHeight = atlasPoseHeight.value
                }

        } else {
            graphicResource.atlasGrid = null
        }

        return true
    }
}
