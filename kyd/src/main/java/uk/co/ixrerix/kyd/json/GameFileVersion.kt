/*
 * Reads a game from JSON, and writes it back, for one game file version.
 */
package uk.co.ixrerix.kyd.json

import uk.co.ixrerix.glok.backend.Resources
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.Game

interface GameFileVersion {
    val version: String
    fun gameFromJson(jGame: JsonObject, filePath: String, resources: Resources, editor: Boolean): Game
    fun Game.toJson(): JsonObject
}
