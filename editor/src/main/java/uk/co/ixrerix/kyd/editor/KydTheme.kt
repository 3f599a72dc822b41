/*
 * Styles the editor's own controls by mapping style names, classes such as ".asLabel" and states
 * such as ":selected" to padding, fonts, colours and icons, with every colour taken from Tantalum.
 * The singleton builds its theme once at initialisation, then relies on dependsOn to have it
 * rebuilt. Because buildTheme reads Tantalum's values only when it runs, accent-derived colours
 * update only through that rebuild.
 */
package uk.co.ixrerix.kyd.editor

import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.text.Font
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.glok.theme.Tantalum
import uk.co.ixrerix.glok.theme.Theme
import uk.co.ixrerix.glok.theme.ThemeBuilder
import uk.co.ixrerix.glok.theme.dsl.or
import uk.co.ixrerix.glok.theme.dsl.theme

object KydTheme : ThemeBuilder() {

    init {
        // Builds the first theme eagerly, so theme holds a value before any dependency has
        // changed.
        theme = buildTheme()

        // Rebuild the theme whenever Tantalum's accent colour changes.
        dependsOn(
            Tantalum.accentColorProperty
        )
    }


    override fun buildTheme(): Theme = theme {

        "label" {
            ".tabHeading" {
                font(Font.create(30f, FontStyle.PLAIN, "Verdana"))
                padding(6, 8)
            }
            ".tabPath" {
                padding(6, 8)
            }
            ".tabErrorMessage" {
            }
        }
        "form_grid" {
            ".detailsForm" {
                padding(10)
                "minLeftWidth"(150f)
            }
        }

        "text_field" {
            ".asLabel" {
                // Text fields marked asLabel look like plain labels: a blank caret, no border or
                // background, and Tab navigation skips them.
                caretImage(Tantalum.icons, "blank")
                noBorder()
                noBackground()
                focusTraversable(false)
            }
            ".error" {
                // Error text reuses the accent colour, so it follows accent changes after a
                // rebuild.
                textColor(Tantalum.accentColor)
            }
        }

        "text_area" {
            ".asLabel" {
                caretImage(Tantalum.icons, "blank")
                noBorder()
                noBackground()
                focusTraversable(false)
            }
        }

        "image_view_with_crosshairs" {
            padding(8)
        }

        "atlas_view" {
            // The grid colour is the accent colour with brightness factor 0.2 when Tantalum is
            // dark and 0.7 otherwise; pose background and selection use the accent at 0.2 and 0.5
            // opacity.
            padding(8)
            "poseBackgroundColor"(Tantalum.accentColor.opacity(0.2f))
            "selectionColor"(Tantalum.accentColor.opacity(0.5f))
            "gridColor"(
                    if (Tantalum.dark) Tantalum.accentColor.factorBrightness(0.2f)
                    else Tantalum.accentColor.factorBrightness(0.7f)
            )
        }

        "jar_field" {
            child(".container") {
                spacing(8)
            }
        }

        ".jars" {
            spacing(8)
        }

        "pick_group_view" {
            // The title's text and its direct image_view child follow the font colour, and the
            // icon is drawn at 0.8 opacity.
            descendant(".title") {
                textColor(Tantalum.fontColor)

                child("image_view") {
                    tint(Tantalum.fontColor.opacity(0.8f))
                }
            }
            ":expanded" {
                // The expanded and contracted states only swap the title's graphic between the two
                // scaled icons.
                descendant(".title") {
                    graphic(Tantalum.scaledIcons, "expanded")
                }
            }
            ":contracted" {
                descendant(".title") {
                    graphic(Tantalum.scaledIcons, "contracted")
                }
            }
        }

        "pick_view" {
            // Toggle buttons have no background until hovered (accent at 0.4) or selected (accent
            // at 0.7), both with corner radius 4.
            child("toggle_button") {
                noBackground()
                padding(6)

                ":hover" {
                    roundedBackground(4)
                    backgroundColor(Tantalum.accentColor.opacity(0.4f))
                }
                ":selected" {
                    roundedBackground(4)
                    backgroundColor(Tantalum.accentColor.opacity(0.7f))
                }
            }
        }

        "act_view" {
            focusAcceptable(true)
            focusTraversable(true)
        }

        "toggle_button" {
            ".visible" {
                // The visibility toggle shows only its graphic: "invisible" by default and
                // "visible" when selected, tinted with the font colour.
                padding(0)
                noBackground()
                graphic(editorIcons, "invisible")
                contentDisplay(ContentDisplay.GRAPHIC_ONLY)
                child("image_view") {
                    tint(Tantalum.fontColor)
                }
                ":selected" {
                    graphic(editorIcons, "visible")
                }
            }
        }

        "visible_menu_item" {
            (":hover" or ":focused") {
                // Hover and keyboard focus share one highlight, so both pointer and keyboard users
                // see the current item.
                plainBackground()
                backgroundColor(Tantalum.accentColor.opacity(0.5f))
            }
            child(".hBox") {
                padding(4, 16, 4, 4)
                spacing(10)
            }
        }

        "tree_cell" {
            ".link" {
                child("label") {
                    font(Tantalum.font.italic())
                }
            }
        }

        ".attributesBox" {
            padding(0, 0, 8, 8)
        }

        ".breadcrumbs" {
            padding(0)

            // Breadcrumb buttons lose all padding, border and background, so they sit flush with
            // the surrounding text.
            descendant("button") {
                padding(0)
                borderSize(0)
                noBorder()
                noBackground()
                labelPadding(0)
            }
        }

        "position_box" {
            descendant("label") {
                // The position box labels and angle hints use a fixed 14-point SansSerif font
                // instead of Tantalum's font.
                font(14f, "SansSerif")
            }
        }

        ".angle_hint" {
            font(14f, "SansSerif")
        }
    }

}
