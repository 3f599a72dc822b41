package uk.co.ixrerix.kyd.json

import uk.co.ixrerix.glok.backend.Resources
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.ResolvableResource
import uk.co.ixrerix.kyd.Resource

/**
 * Reads an act with the reader of its "version".
 */
fun createActFromJson(game: Game, jAct: JsonObject): Act = when (val version = jAct.getString("version", "")) {
    "1" -> ActFileVersion1(game).actFromJson(jAct)
    else -> throw IllegalArgumentException("Unknown act file version '$version'")
}

/**
 * Reads a game with the reader of its "version", then resolves the references of every resource,
 * logging those that fail.
 */
fun createGameFromJson(jGame: JsonObject, filePath: String, resources: Resources, editor: Boolean): Game {
    val game = when (val version = jGame.getString("version", "")) {
        "1" -> GameFileVersion1().gameFromJson(jGame, filePath, resources, editor)
        else -> throw IllegalArgumentException("Unknown game file version '$version' in $filePath")
    }
    game.walkTree { resource ->
        (resource as? ResolvableResource)?.resolveReferences()?.let { log.warn(it) }
    }
    return game
}

fun JsonObject.getRequiredString(resource: Resource, key: String): String {
    if (get(key) == null) throw IllegalArgumentException("'$key' is missing in ${resource.path()}")
    return getString(key, "")
}

/**
 * The required "name" of a child of [parent].
 */
fun JsonObject.getName(parent: ParentResource): String {
    if (get("name") == null) throw IllegalArgumentException("A child of ${parent.path()} has no name")
    return getString("name", "")
}

/**
 * A colour written as its text, e.g. "#ff0000".
 */
fun JsonObject.getColor(key: String, default: Color): Color = Color.find(getString(key, "")) ?: default

fun JsonObject.addSkippingDefault(key: String, value: Color, default: Color) {
    if (value != default) add(key, value.toString())
}
