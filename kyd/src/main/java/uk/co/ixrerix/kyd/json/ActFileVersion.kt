/*
 * Reads and writes an act's JSON for one act file version.
 */
package uk.co.ixrerix.kyd.json

import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.Act

interface ActFileVersion {
    val version: String
    fun actFromJson(jAct: JsonObject): Act
    fun Act.toJson(): JsonObject
}
