/*
 * Shows the selected actor's settings as editable controls in a dock. The content is rebuilt from
 * scratch each time the actor changes. With no actor it shows a label; otherwise it builds a
 * scroll pane holding Behaviour, Appearance and Actor Attributes sections. Each editor is bound
 * both ways to a property of the actor or its appearance, so edits are written straight back and
 * outside changes show up in the controls. The game and act resource must be set before an actor
 * is selected, because only the actor change triggers a rebuild.
 */
package uk.co.ixrerix.kyd.editor.docks

import uk.co.ixrerix.glok.control.ScrollBarPolicy
import uk.co.ixrerix.glok.control.ScrollPane
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.asNullable
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.functions.minus
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.dsl.colorButton
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textArea
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.titledPane
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.appearance.Label
import uk.co.ixrerix.kyd.appearance.StretchableAppearance
import uk.co.ixrerix.kyd.appearance.TintedAppearance
import uk.co.ixrerix.kyd.editor.attribute
import uk.co.ixrerix.kyd.editor.createCustomPropertiesBox
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.nodes.Vector2Spinners
import uk.co.ixrerix.kyd.editor.withHexText
import uk.co.ixrerix.kyd.editor.xCommaY

class AttributesDock(harbour: Harbour) : Dock(ID, harbour) {

    /**
     * Read only while building the Behaviour section, so changing it alone leaves the shown
     * content unchanged until the actor changes.
     */
    val gameProperty by property<Game?>(null)
    var game by gameProperty

    /**
     * When non-null, this replaces the game as the resource that behaviour properties are made
     * relative to; like the game, it is read only at build time.
     */
    val actResourceProperty by property<ActResource?>(null)
    var actResource by actResourceProperty

    /**
     * The only property that the content binding depends on.
     */
    val actorProperty by property<Actor?>(null)
    var actor by actorProperty

    /**
     * True if [actor] has a [StretchableAppearance]
     */
    val isStretchableProperty = BooleanUnaryFunction(actorProperty) { actor ->
        actor?.appearance is StretchableAppearance
    }


    init {
        title = "Attributes"
        // The function runs again on every actor change and builds a new node tree, so controls
        // always match the current actor's appearance type.
        contentProperty.bindTo(UnaryFunction(actorProperty) { actor ->
            if (actor == null) label(" Nothing selected") else mainContent(actor)
        })
    }

    private fun mainContent(actor: Actor): ScrollPane = scrollPane {
        // The appearance is read once, so swapping the actor's appearance object later is not
        // reflected until the actor changes again.
        val appearance = actor.appearance
        val behaviour = actor.behaviour

        // These settings make the content follow the pane's width and only scroll vertically.
        fitToWidth = true
        hPolicy = ScrollBarPolicy.NEVER

        content = vBox {
            // Keeps the box 16 units narrower than the scroll pane: a pane 300 wide gives a
            // preferred width of 284. It is made nullable because the override property accepts
            // null.
            overridePrefWidthProperty.bindTo((this@scrollPane.widthProperty - 16f).asNullable())
            fillWidth = true

            +titledPane("Behaviour") {
                // With no game set, the Behaviour pane is left without content.
                game?.let { game ->
                    content = createCustomPropertiesBox(
                        customisable = behaviour,
                        relativeToResource = actResource ?: game
                    )
                }
            }

            +titledPane("Appearance") {
                content = vBox {
                    style(".attributesBox")
                    // The appearance checks are independent, so an appearance matching several
                    // types gets all matching groups, in the order tint, text, then corners.
                    if (appearance is TintedAppearance) {
                        +attribute("Tint", colorButton {
                            // With alpha enabled, picked colours keep their transparency instead
                            // of being forced opaque.
                            colorProperty.bidirectionalBind(appearance.tintProperty)
                            isChooseAlpha = true
                        }.withHexText())
                    }

                    if (appearance is Label) {
                        +attribute("Text", textArea("") {
                            textProperty.bidirectionalBind(appearance.textProperty)
                            prefRowCount = 3
                        })

                        +attribute("Alignment / Line Height",
                            hBox {
                                alignment = Alignment.CENTER_LEFT
                                +xCommaY(
                                    floatSpinner(0f) {
                                        // Both alignment spinners clamp to the range 0 to 1. With
                                        // a small step of 0.1, a value of 0.5 moves to 0.6.
                                        valueProperty.bidirectionalBind(appearance.alignXProperty)
                                        editor.prefColumnCount = 5
                                        smallStep = 0.1f
                                        largeStep = 0.5f
                                        min = 0f
                                        max = 1f
                                    },
                                    floatSpinner(0f) {
                                        valueProperty.bidirectionalBind(appearance.alignYProperty)
                                        editor.prefColumnCount = 5
                                        smallStep = 0.1f
                                        largeStep = 0.5f
                                        min = 0f
                                        max = 1f
                                    }
                                )

                                +label(" / ")

                                +floatSpinner(0f) {
                                    // Line height has a lower bound of 0 but no upper bound.
                                    valueProperty.bidirectionalBind(appearance.lineHeightProperty)
                                    editor.prefColumnCount = 3
                                    smallStep = 0.1f
                                    largeStep = 0.5f
                                    min = 0f
                                }
                            })
                    }

                    // Only corners 0 and 2 get editors.
                    if (appearance is StretchableAppearance) {
                        +attribute("Corner 0", Vector2Spinners(appearance.corner0Property))
                        +attribute("Corner 2", Vector2Spinners(appearance.corner2Property))
                    }

                }
            }


            +titledPane("Actor Attributes") {
                content = vBox {
                    style(".attributesBox")

                    +attribute("ID", textField(actor.id) {
                        // The field starts with the current id, and the binding keeps the two in
                        // step from then on.
                        textProperty.bidirectionalBind(actor.idProperty)
                        grow()
                    })

                    +attribute("Position", Vector2Spinners(actor.positionProperty))

                    +attribute("Scale", Vector2Spinners(actor.scaleProperty))

                    +attribute("Angle", floatSpinner(0f) {
                        // Angle and Z Order have no step or range settings, unlike the label
                        // spinners.
                        valueProperty.bidirectionalBind(actor.angleDegreesProperty)
                        editor.prefColumnCount = 5
                    })

                    +attribute("Z Order", floatSpinner(0f) {
                        valueProperty.bidirectionalBind(actor.zOrderProperty)
                        editor.prefColumnCount = 5
                    })
                }
            }
        }
    }

    companion object {
        /**
         * This value is passed to the Dock constructor as the dock's identifier.
         */
        const val ID: String = "attributes"
    }

}
