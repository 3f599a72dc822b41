/*
 * A details tab for a Font resource: it seeds its controls from the font's current settings and
 * lays them out in a scrollable form grid. When the button relabelled "Build" is used,
 * updateResource copies every control value back into the font and renders a bitmap font from the
 * chosen family, size, style and character set. It then copies that bitmap font's metrics,
 * rebuilds the glyph table with padding and extra advance added, shows the texture and saves it to
 * the font's resource file. Preset buttons append strings from the companion object to the
 * character text area.
 */
package uk.co.ixrerix.kyd.editor.tabs

import uk.co.ixrerix.glok.control.ButtonMeaning
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.floatSpinner
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.meaning
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.rowSeparator
import uk.co.ixrerix.glok.scene.dsl.scrollPane
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textArea
import uk.co.ixrerix.glok.text.BitmapGlyphData
import uk.co.ixrerix.glok.text.FontIdentifier
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.glok.text.createBitmapFont
import uk.co.ixrerix.glok.theme.Tantalum
import uk.co.ixrerix.kyd.ResourceType
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.editor.EditorSettings
import uk.co.ixrerix.kyd.editor.edges
import uk.co.ixrerix.kyd.editor.fileButton
import uk.co.ixrerix.kyd.editor.grow
import uk.co.ixrerix.kyd.editor.resourceFile
import uk.co.ixrerix.kyd.editor.saveTexture
import uk.co.ixrerix.kyd.editor.withInformation
import uk.co.ixrerix.kyd.editor.xCommaY

class FontTab(val font: Font) : ResourceDetailsTab(font, ResourceType.FONT) {

    private val familyField = choiceBox<String> {
        items.addAll(uk.co.ixrerix.glok.text.Font.allFontFamilies())
        // An empty family falls back to the theme font's family, so the choice box always opens
        // with a selection.
        value = if (font.family.isEmpty()) Tantalum.font.identifier.family else font.family
    }

    private val sizeSpinner = floatSpinner {
        this.editor.prefColumnCount = 5
        this.value = font.size
        // Sizes below 8 cannot be entered.
        this.min = 8f
    }
    private val styleChoice = choiceBox<FontStyle> {
        items.addAll(FontStyle.entries)
        value = font.style
    }

    private val spacingXSpinner = intSpinner(font.spacingX) {
        this.editor.prefColumnCount = 5
        // Spacing is at least 1 on each axis, while the padding spinners below allow 0.
        this.min = 1
    }

    private val spacingYSpinner = intSpinner(font.spacingY) {
        this.editor.prefColumnCount = 5
        this.min = 1
    }

    private val paddingTopSpinner = intSpinner(font.paddingTop) {
        this.editor.prefColumnCount = 5
        this.min = 0
    }

    private val paddingRightSpinner = intSpinner(font.paddingRight) {
        this.editor.prefColumnCount = 5
        this.min = 0
    }

    private val paddingBottomSpinner = intSpinner(font.paddingBottom) {
        this.editor.prefColumnCount = 5
        this.min = 0
    }

    private val paddingLeftSpinner = intSpinner(font.paddingLeft) {
        this.editor.prefColumnCount = 5
        this.min = 0
    }

    /**
     * No minimum is set on the two extra spinners, unlike spacing and padding.
     */
    private val extraAdvanceSpinner = intSpinner(font.extraAdvance) {
        this.editor.prefColumnCount = 5
    }

    private val extraHeightSpinner = intSpinner(font.extraHeight) {
        this.editor.prefColumnCount = 5
    }

    /**
     * Seeded with the characters already present in the glyph map, joined with no separator, so a
     * rebuild keeps the current character set unless it is edited.
     */
    private val charactersField = textArea(font.glyphDataMap.keys.joinToString("")) {
        grow()
        prefRowCount = 3
    }

    private val imageContainer = singleContainer()

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so every control
     * above already exists when build() runs.
     */
    init {
        content = build()
    }

    override fun buildContent(): Node {
        with(buttonBar) {
            meaning(ButtonMeaning.OTHER) {
                +fileButton(font.resourceFile(), EditorSettings.imageApp)
            }
        }
        // The OK button is hidden and apply is relabelled, so building happens only through the
        // apply button, which drives updateResource.
        okButton.visible = false
        applyButton.text = "Build"

        return scrollPane {
            content = formGrid {
                style(".detailsForm")
                row("Font") {
                    right = hBox {
                        alignment = Alignment.CENTER_LEFT
                        spacing = 24f

                        +familyField
                        +sizeSpinner
                        +styleChoice
                    }
                }

                rowSeparator()

                row("Spacing between glyphs") {
                    right = xCommaY(spacingXSpinner, spacingYSpinner)
                }
                row("Padding around glyphs") {
                    right = edges(paddingTopSpinner, paddingRightSpinner, paddingBottomSpinner, paddingLeftSpinner)
                }
                row("Extra Advance / Height") {
                    right = xCommaY(extraAdvanceSpinner, extraHeightSpinner)
                }
                row("Characters to be included") {
                    grow()
                    right = charactersField
                }
                row {
                    right = hBox {
                        spacing = 12f
                        +button("32…255") {
                            onAction {
                                // Each preset is appended rather than replacing the text, and each
                                // ends with a newline, so presets land on separate lines.
                                charactersField.text += PAGE_0
                            }
                        }
                        +button("Extra Symbols") {
                            onAction {
                                charactersField.text += MORE_SYMBOLS
                            }
                        }
                        +button("Currencies") {
                            onAction {
                                charactersField.text += CURRENCIES
                            }
                        }
                        +spacer()
                        +button("A..Z") {
                            onAction {
                                charactersField.text += AtoZ
                            }
                        }
                        +button("a..z") {
                            onAction {
                                charactersField.text += aToz
                            }
                        }
                        +button("Digits") {
                            onAction {
                                charactersField.text += DIGITS
                            }
                        }
                        +button("Symbols") {
                            onAction {
                                charactersField.text += SYMBOLS
                            }
                        }
                    }.withInformation("Duplicates will be ignored. Leave blank for 32..255 + currencies + extra symbols.") {
                        fillWidth = true
                    }
                }
                row {
                    right = imageContainer
                }

                row {
                    below = textArea(
                        """
                            |Use an image editor to customise the font if needed.
                            |Each `glyph` (character) cannot be moved or encroach into the spacing.
                            |You CAN extend each glyph into its padding, e.g. to add an outline.""".trimMargin()
                    ) {
                        grow()
                        style(".asLabel")
                    }
                }
            }
        }
    }

    override fun updateResource(): Boolean {
        font.spacingX = spacingXSpinner.value
        font.spacingY = spacingYSpinner.value

        font.paddingTop = paddingTopSpinner.value
        font.paddingRight = paddingRightSpinner.value
        font.paddingBottom = paddingBottomSpinner.value
        font.paddingLeft = paddingLeftSpinner.value

        font.extraAdvance = extraAdvanceSpinner.value
        font.extraHeight = extraHeightSpinner.value

        // A null selection is stored as an empty family, which the choice box initialiser maps to
        // the theme family next time the tab opens.
        font.family = familyField.value ?: ""
        font.size = sizeSpinner.value
        font.style = styleChoice.value ?: FontStyle.PLAIN

        // The bitmap font is built from the values just written to the font, not from the
        // controls, so the two cannot disagree.
        font.bitmapFont = createBitmapFont(FontIdentifier(font.family, font.size, font.style)) {
            // Each cell reserves spacing plus both paddings on its axis, e.g. spacingX 1,
            // paddingLeft 2 and paddingRight 3 give 6 extra pixels horizontally.
            padding(font.spacingX + font.paddingLeft + font.paddingRight,
                font.spacingY + font.paddingTop + font.paddingBottom)
            // toSet drops repeated characters, so pressing a preset button twice adds nothing new.
            includeGlyphs(charactersField.text.toSet())
        }

        // The metrics come from the generated font; extraHeight is stored separately and is not
        // added to them here.
        font.height = font.bitmapFont.height
        font.ascent = font.bitmapFont.ascent
        font.descent = font.bitmapFont.descent
        font.top = font.bitmapFont.top
        font.bottom = font.bitmapFont.bottom
        font.italicInverseSlope = font.bitmapFont.italicInverseSlope

        // Adjust the glyph data to include padding and advance.
        font.glyphDataMap.clear()
        // Rebuilding into the cleared map means characters removed from the text area disappear
        // from the glyph table.
        for ((char, gd) in font.bitmapFont.glyphDataMap) {
            // Null glyph entries are skipped, so those characters get no entry at all.
            if (gd != null) {
                // Position is kept, but each bound grows by its own padding and the advance by
                // extraAdvance, e.g. boundsLeft 0 with paddingLeft 2 gives 2, and advance 7 with
                // extraAdvance -1 gives 6.
                font.glyphDataMap[char] = BitmapGlyphData(
                    gd.x, gd.y,
                    gd.boundsTop + font.paddingTop,
                    gd.boundsRight + font.paddingRight,
                    gd.boundsBottom + font.paddingBottom,
                    gd.boundsLeft + font.paddingLeft,
                    gd.advance + font.extraAdvance
                )
            }
        }

        // The preview is replaced on every build.
        imageContainer.content = ImageView(font.bitmapFont.texture)
        saveTexture(    font.bitmapFont.texture, font.resourceFile())
        // Success is judged only by whether the resource file exists after saving.
        return font.resourceFile().exists()
    }

    companion object {
        val PAGE_0 = (' ' until '\u0100').joinToString() + "\n"
        val DIGITS = "0123456789\n"
        val AtoZ = "ABCDEFGHIJKLMNOPQRSTUVWXYZ\n"
        val aToz = "abcdefghijklmnopqrstuvwxyz\n"
        /**
         * Begins with a space and escapes the quote and backslash; some characters repeat across
         * presets, which the set conversion absorbs.
         */
        val SYMBOLS = " `¬!\"£$%^&*()-_+={}:;@'~#|\\<,>.?/\n"
        val MORE_SYMBOLS =
            "…¡¤¦§¨©«¬®¯°±²³µ¶¹»¼½¾¿×÷\n"

        /**
         * '$' and '£' also appear in SYMBOLS and '¢' in PAGE_0; duplicates are harmless because
         * the characters are deduplicated when building.
         */
        val CURRENCIES =
            "¢$£¥₡₢₣₤₥₦₧₨₩₪₫€₭₮₯₰₱₲₳₴₵₶₷₸₹₺\n"
    }
}
