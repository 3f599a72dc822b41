/*
 * Builds a playing game from its game file, shows it in a window and connects the window's view to
 * whichever act Management holds.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.scene.Stage as GlokStage
import uk.co.ixrerix.glok.scene.dsl.scene
import uk.co.ixrerix.kojak.Json
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.json.createGameFromJson
import uk.co.ixrerix.kyd.nodes.Letterbox
import uk.co.ixrerix.kyd.nodes.PlayActView
import java.io.File

/**
 * The game's start.
 */
object Launcher {

    /**
     * Reads the game file at [gamePath], creates its Management and a [PlayActView] showing
     * Management's act in [primaryStage], shows it and loads the initial act.
     */
    fun play(primaryStage: GlokStage, gamePath: String) {
        val file = File(gamePath)
        // Resources are rooted at the game file's folder, so the file itself is then loaded by its
        // bare name.
        val resources = backend.fileResources(file.absoluteFile.parent)
        resources.loadText(file.name) { text ->
            val game = createGameFromJson(Json.parse(text) as JsonObject, gamePath, resources, false)

            // Management.instance has to be set before the view binds to its actProperty below.
            Management.instance = KydTypeRegistry.createManagement(game.managementType, game)

            val view = PlayActView(game)
            PlayActView.instance = view
            // Through this binding the view follows every act Management switches to, including
            // the one loaded at the end.
            view.actProperty.bindTo(Management.instance.actProperty)
            if (game.sizeConstraint != SizeConstraint.NONE) view.scaleToNominalSize(game.nominalSize)

            primaryStage.title = game.title
            primaryStage.scene(game.nominalSize.x.toInt(), game.nominalSize.y.toInt()) {
                root = if (game.sizeConstraint == SizeConstraint.LETTERBOX) Letterbox(game.nominalSize, view) else view
            }
            primaryStage.show()

            // The initial act is loaded only after the view is bound and the stage shown.
            Management.loadAct(game.initialActPath)
        }
    }
}
