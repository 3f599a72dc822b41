/*
 * Builds, saves and reloads the sample game that GameFileTest checks. buildGame writes blank PNGs
 * into the test folder and fills a Game with settings and three stage descriptions. It then adds a
 * folder of appearance resources, resolves their references, and adds a role, an act, a link, a
 * pick group and a rename. gameText serialises with GameFileVersion1; saveAndLoad writes that text
 * to filePath, and load parses it back through createGameFromJson. captureErr swaps System.err for
 * a buffer and restores it in finally.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.text.BitmapGlyphData
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.kojak.Json
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.appearance.AtlasGrid
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.Margins
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.json.GameFileVersion1
import uk.co.ixrerix.kyd.json.createGameFromJson
import uk.co.ixrerix.kyd.util.Vector2
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import javax.imageio.ImageIO

/**
 * Writes a game folder for the tests: the PNGs, then a game holding one of each child kind.
 */
object GameFixture {

    /**
     * A new TYPE_INT_ARGB image is all zero pixels, so this writes a fully transparent PNG; parent
     * folders are made first so nested paths like art/hero.png work.
     */
    fun png(file: File, width: Int = 16, height: Int = 16) {
        file.parentFile.mkdirs()
        ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file)
    }

    /** /art (folder) holds graphic hero (with pose walk as its child), nine patch panel and font f. */
    fun buildGame(dir: File): Game {
        png(File(dir, "art/hero.png"))
        png(File(dir, "art/f.png"))
        // The .kyd file sits directly in dir, and resources are read relative to dir, which is
        // also where the PNGs were written.
        val game = Game(File(dir, "test.kyd").path, backend.fileResources(dir.path))
        game.title = "Test Game"
        game.initialActPath = "/intro"
        game.nominalSize = Vector2(640f, 480f)
        game.viewPinRatio = Vector2(0.25f, 0.75f)
        game.sizeConstraint = SizeConstraint.LETTERBOX
        game.jars.add("extra.jar")
        // Only front is unlinked, which GameFileTest checks at index 2.
        for ((name, linked) in listOf("back" to true, "main" to true, "front" to false)) {
            game.stageDescriptions.add(StageDescription().apply { stageName = name; this.linked = linked })
        }

        val art = Folder(game, "art").also { game.add(it) }
        val hero = Graphic(art, "hero", "hero.png").apply {
            pin = Vector2(2f, 3f)
            repeating = true
            // Each grid field gets a different value (1 to 5), so two fields swapped on save or
            // load would show.
            atlasGrid = AtlasGrid().apply { marginX = 1; marginY = 2; spacing = 3; poseWidth = 4; poseHeight = 5 }
        }
        art.add(hero)
        // ".." is a path relative to the pose, which GameFileTest expects to resolve to its parent
        // graphic hero.
        hero.add(Pose(hero, "walk", "..").apply {
            graphicLeft = 1; graphicTop = 2; graphicWidth = 8; graphicHeight = 6; pin = Vector2(1f, 1f)
        })
        // "../hero" steps up from the nine patch to art, then down to hero.
        art.add(NinePatch(art, "panel", "../hero").apply {
            graphicWidth = 12; graphicHeight = 12; margins = Margins(1f, 2f, 3f, 4f)
        })
        art.add(Font(art, "f").apply {
            family = "Serif"; size = 20f; style = FontStyle.BOLD; paddingTop = 1; height = 10f; ascent = 8f
            // The last argument, 7, is what GameFileTest reads back as the glyph's advance.
            glyphDataMap['A'] = BitmapGlyphData(0f, 0f, -8f, 6f, 2f, 0f, 7f)
        })
        // Resolves the relative graphic paths once every appearance is in the tree; resources
        // added after this line are not visited by this call.
        game.walkTree { (it as? ResolvableResource)?.resolveReferences() }

        game.add(Role(game, "player").apply {
            defaultAppearancePath = "../art/hero/walk"
            defaultStageName = "main"
            defaultZOrder = 2f
            // One attribute per kind of value, in the order GameFileTest expects the types back:
            // string, string with ACT meaning, int, float, boolean, vector.
            attributes["who"] = AttributeValue("Bob")
            attributes["next"] = AttributeValue("/intro", AttributeMeaning.ACT)
            attributes["lives"] = AttributeValue(3)
            attributes["speed"] = AttributeValue(1.5f)
            attributes["brave"] = AttributeValue(true)
            attributes["home"] = AttributeValue(Vector2(4f, 5f))
        })
        // One relative and one absolute include path; both must be kept as written.
        game.add(ActResource(game, "intro").apply { includeActPaths.addAll(listOf("common", "/other")) })
        game.add(Link(game, "heroLink").apply { linkToPath = "/art/hero" })
        game.pickGroups.add(PickGroup("Heroes").apply {
            expanded = false
            picks.add(Pick("Player").apply { resourcePath = "/player"; showLabel = true })
        })
        game.renamedPaths["/pictures"] = "/art"
        return game
    }

    /**
     * toJson is called with a GameFileVersion1 as receiver, and the resulting JSON is turned into
     * text.
     */
    fun gameText(game: Game) = GameFileVersion1().run { game.toJson() }.toString()

    /** Saves [game] to its .kyd file and reads it back with the reader the file's version picks. */
    fun saveAndLoad(game: Game, editor: Boolean = true): Game {
        // Overwrites any file already at filePath.
        File(game.filePath).writeText(gameText(game))
        return load(File(game.filePath), editor)
    }

    /**
     * The resources are rooted at the file's own folder; editor decides whether editor-only data
     * such as pick groups is read.
     */
    fun load(file: File, editor: Boolean = true): Game = createGameFromJson(
        Json.parse(file.readText()) as JsonObject, file.path, backend.fileResources(file.parent), editor
    )
}

/** Runs [block] with System.err captured (glok's log writes there); returns block's result and the text. */
fun <T> captureErr(block: () -> T): Pair<T, String> {
    // The old stream is kept so finally can restore it even if block throws; otherwise later
    // output would go into an abandoned buffer.
    val old = System.err
    val bytes = ByteArrayOutputStream()
    // Autoflush makes each println land in bytes before toString reads it.
    System.setErr(PrintStream(bytes, true))
    try {
        return block() to bytes.toString()
    } finally {
        System.setErr(old)
    }
}
