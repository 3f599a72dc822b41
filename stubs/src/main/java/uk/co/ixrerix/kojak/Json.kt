// Stand-in for the JSON library uk.co.ixrerix.kojak, which can't be had: thin classes written
// from this project's calls, handing parsing and printing to minimal-json.
package uk.co.ixrerix.kojak

import com.eclipsesource.json.JsonValue as MJValue
import com.eclipsesource.json.JsonObject as MJObject
import com.eclipsesource.json.JsonArray as MJArray
import com.eclipsesource.json.WriterConfig

object Json {
    fun parse(text: String): JsonValue = wrap(com.eclipsesource.json.Json.parse(text))

    internal fun wrap(v: MJValue): JsonValue = when {
        v.isObject -> JsonObject(v.asObject())
        v.isArray -> JsonArray(v.asArray())
        v.isString -> JsonString(v.asString())
        else -> JsonOther(v)
    }
}

/**
 * Printing gives pretty-printed JSON text.
 */
abstract class JsonValue internal constructor(internal val mj: MJValue) {
    override fun toString(): String = mj.toString(WriterConfig.PRETTY_PRINT)
}

class JsonString(private val string: String) : JsonValue(com.eclipsesource.json.Json.value(string)) {
    fun getString() = string
}

/**
 * Numbers, booleans and null.
 */
class JsonOther internal constructor(mj: MJValue) : JsonValue(mj)

class JsonArray internal constructor(private val array: MJArray) : JsonValue(array) {

    constructor() : this(MJArray())

    fun add(value: JsonObject) {
        array.add(value.mj)
    }

    fun add(value: String) {
        array.add(value)
    }

    fun values(): List<JsonValue> = array.values().map { Json.wrap(it) }
}

/**
 * Keys keep their insertion order. The typed getters return the default for a missing key or a
 * value of another kind; numbers convert between Int and Float.
 */
class JsonObject internal constructor(private val obj: MJObject) : JsonValue(obj) {

    constructor() : this(MJObject())

    operator fun get(key: String): JsonValue? = obj.get(key)?.let { Json.wrap(it) }

    fun names(): Iterable<String> = obj.names()

    fun getString(key: String, default: String): String =
        obj.get(key)?.takeIf { it.isString }?.asString() ?: default

    fun getFloat(key: String, default: Float): Float =
        obj.get(key)?.takeIf { it.isNumber }?.asFloat() ?: default

    fun getInt(key: String, default: Int): Int =
        obj.get(key)?.takeIf { it.isNumber }?.let { it.toString().toDoubleOrNull()?.toInt() } ?: default

    fun getBoolean(key: String, default: Boolean): Boolean =
        obj.get(key)?.takeIf { it.isBoolean }?.asBoolean() ?: default

    /**
     * The objects of the array at [key]; empty when it is missing.
     */
    fun getObjects(key: String): List<JsonObject> =
        (get(key) as? JsonArray)?.values()?.filterIsInstance<JsonObject>() ?: emptyList()

    /**
     * The values of the array at [key]; empty when it is missing.
     */
    fun getStrings(key: String): List<JsonValue> = (get(key) as? JsonArray)?.values() ?: emptyList()

    fun add(key: String, value: String) {
        obj.add(key, value)
    }

    fun add(key: String, value: Float) {
        obj.add(key, value)
    }

    fun add(key: String, value: Int) {
        obj.add(key, value)
    }

    fun add(key: String, value: Boolean) {
        obj.add(key, value)
    }

    fun add(key: String, value: JsonValue) {
        obj.add(key, value.mj)
    }

    fun addSkippingDefault(key: String, value: String, default: String) {
        if (value != default) add(key, value)
    }

    fun addSkippingDefault(key: String, value: Float, default: Float) {
        if (value != default) add(key, value)
    }

    fun addSkippingDefault(key: String, value: Int, default: Int) {
        if (value != default) add(key, value)
    }

    fun addSkippingDefault(key: String, value: Boolean, default: Boolean) {
        if (value != default) add(key, value)
    }
}
