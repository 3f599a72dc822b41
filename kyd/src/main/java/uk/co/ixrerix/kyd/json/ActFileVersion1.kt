/*
 * Converts an Act to and from the version "1" JSON layout, in both directions: the keys that the
 * `toJson` extensions write are the same keys that the `fromJson` methods read. Reading starts at
 * `actFromJson`, which calls `stageFromJson`, which calls `actorFromJson` for each actor. Roles,
 * fonts and appearances are looked up through `game.find` on resolved paths, and behaviours come
 * from `KydTypeRegistry`. Custom properties of the director and of behaviours are matched by bean
 * name and dispatched on property type. A Vector2 is always stored as two float keys, the name
 * with "X" and the name with "Y" appended.
 */
package uk.co.ixrerix.kyd.json

import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.IntProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kojak.JsonArray
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kojak.JsonString
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.Actor
import uk.co.ixrerix.kyd.Behaviour
import uk.co.ixrerix.kyd.Customisable
import uk.co.ixrerix.kyd.Enumerable
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.NoBehaviour
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.Stage
import uk.co.ixrerix.kyd.Vector2Property
import uk.co.ixrerix.kyd.appearance.Appearance
import uk.co.ixrerix.kyd.appearance.AppearanceResource
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.GraphicAppearance
import uk.co.ixrerix.kyd.appearance.Label
import uk.co.ixrerix.kyd.appearance.NoAppearance
import uk.co.ixrerix.kyd.appearance.PoseAppearance
import uk.co.ixrerix.kyd.appearance.StretchableAppearance
import uk.co.ixrerix.kyd.util.Vector2

/**
 * The `game` is used to create stages, to list the stage descriptions and to resolve and find
 * every resource an actor refers to.
 */
class ActFileVersion1(val game: Game) : ActFileVersion {

    override val version = "1"

    /**
     * The director's custom properties are applied to `act.director` only after `directorType` has
     * been assigned, so they reach whatever director that assignment leaves in place.
     */
    override fun actFromJson(jAct: JsonObject): Act {
        val act = Act()

        act.title = jAct.getString("title", "")
        act.backgroundColor = jAct.getColor("backgroundColor", Color.BLACK)

        // An absent "director" key falls back to the same NoDirector name that `toJson` leaves
        // out, so the key can be dropped without changing the result.
        act.directorType = jAct.getString("director", "uk.co.ixrerix.kyd.NoDirector")

        (jAct["directorProperties"] as? JsonObject)?.let { jProperties ->
            customPropertiesFromJson(act.director, jProperties)
        }

        // First, initialise the stages with all the names stages from the Game (so that the correct order of stages are
        // included, and so that brand new stages are added, even if they are not in the .act file.
        for (description in game.stageDescriptions) {
            val stage = game.createStage(description.stageName)
            act.stages.add(stage)
        }

        // Now add/replace the stages with data from the .act file.
        for (jStage in jAct.getObjects("stages")) {
            val stage = stageFromJson(jStage)
            // Stages are matched by name. For example, if the game lists A and B and the file
            // holds B and C, the result is A, then B from the file, then C appended. If the file
            // holds the same name twice, the later entry replaces the earlier one.
            val index = act.stages.indexOfFirst { it.name == stage.name }
            if (index >= 0) {
                act.stages[index] = stage
            } else {
                act.stages.add(stage)
            }
        }

        return act
    }

    /**
     * The version is written first. Every other key mirrors one that `actFromJson` reads.
     */
    override fun Act.toJson(): JsonObject {
        val obj = JsonObject()

        obj.add("version", this@ActFileVersion1.version)
        obj.add("title", title)
        obj.add("backgroundColor", backgroundColor.toString())

        obj.addSkippingDefault("director", directorType, "uk.co.ixrerix.kyd.NoDirector")

        val directorProperties = director.customProperties()
        if (directorProperties.isNotEmpty()) {
            obj.add("directorProperties", director.customPropertiesToJson())
        }

        // The "stages" key is left out when there are no stages. The reader treats that the same
        // as an empty list.
        if (stages.isNotEmpty()) {
            val jStages = JsonArray()
            stages.forEach { stage ->
                jStages.add(stage.toJson())
            }
            obj.add("stages", jStages)
        }

        return obj
    }

    protected fun stageFromJson(jStage: JsonObject): Stage {
        // A stage with no "name" key is created as "unknown". Its actors are added in file order.
        val name = jStage.getString("name", "unknown")
        val stage = game.createStage(name)

        for (jActor in jStage.getObjects("actors")) {
            val actor = actorFromJson(jActor, stage)
            stage.addActor(actor)
        }

        return stage
    }

    protected fun Stage.toJson(): JsonObject {
        val obj = JsonObject()

        obj.add("name", name)

        if (actors.isNotEmpty()) {
            val jActors = JsonArray()
            for (actor in actors) {
                jActors.add(actor.toJson())
            }
            obj.add("actors", jActors)
        }

        return obj
    }

    /**
     * When a role is found, the appearance path is resolved relative to the role, defaulting to
     * the role's own default path, and the behaviour type is taken from the role, so any
     * "behaviour" key is ignored. Without a role, a "font" key produces a Label with empty text;
     * otherwise the "appearance" key is used.
     */
    protected fun actorFromJson(jActor: JsonObject, stage: Stage): Actor {
        val actor = Actor(stage)

        actor.id = jActor.getString("id", "")
        actor.position = jActor.getVector2("position", Vector2.ZERO)
        actor.scale = jActor.getVector2("scale", Vector2.ONE)
        actor.angleDegrees = jActor.getFloat("angle", 0f)
        actor.zOrder = jActor.getFloat("zOrder", 0f)

        actor.role = findRole(jActor.getString("role", ""))
        actor.role?.let { role ->

            actor.appearance = findAppearance(role, jActor.getString("appearance", role.defaultAppearancePath))?.appearance() ?: NoAppearance
            actor.behaviourType = role.behaviourType

        } ?: run {

            // If the "font" key names a font that is not found, `findFont` returns null and the
            // actor falls back to the "appearance" key.
            val font = (jActor["font"] as? JsonString)?.let { findFont(it.getString()) }

            if (font == null) {
                actor.appearance = findAppearance(jActor.getString("appearance", ""))
            } else {
                actor.appearance = Label(font, "")
            }

            actor.behaviourType = jActor.getString("behaviour", "")
        }

        // The tint is applied only after the appearance has been chosen, because it is set on that
        // appearance.
        actor.appearance.tintIfAvailable = jActor.getColor("tint", Color.WHITE)

        (actor.appearance as? Label)?.let { label ->
            label.text = jActor.getString("text", "")
            label.alignX = jActor.getFloat("alignX", 0.5f)
            label.alignY = jActor.getFloat("alignY", 0.5f)
            label.lineHeight = jActor.getFloat("lineHeight", 1.2f)
        }

        (actor.appearance as? StretchableAppearance)?.let { stretchable ->
            stretchable.corner0 = jActor.getVector2("corner0", stretchable.corner0)
            stretchable.corner2 = jActor.getVector2("corner2", stretchable.corner2)
        }

        // The behaviour must be created before its properties are read, because
        // `customPropertiesFromJson` fills the properties of this instance.
        actor.behaviour = findBehaviour(actor.behaviourType)

        (jActor["properties"] as? JsonObject)?.let { jProperties ->
            customPropertiesFromJson(actor.behaviour, jProperties)
        }

        return actor
    }


    /**
     * Position is always written. With a role, only the role path is stored, because reading
     * derives the appearance and behaviour from the role.
     */
    protected fun Actor.toJson(): JsonObject {
        val obj = JsonObject()

        obj.addSkippingDefault("id", id, "")
        obj.add("position", position)
        obj.addSkippingDefault("scale", scale, Vector2.ONE)
        obj.addSkippingDefault("angle", angleDegrees, 0f)
        obj.addSkippingDefault("zOrder", zOrder, 0f)

        val role = this.role
        val app = this.appearance

        if (role == null) {
            // The checks run in order, so an appearance that matches more than one type is written
            // by the first branch that matches, starting with Label.
            if (app is Label) {
                obj.add("font", app.font.path())
            } else if (app is Resource) {
                obj.addSkippingDefault("appearance", app.path(), "")
            } else if (app is StretchableAppearance) {
                obj.addSkippingDefault("appearance", app.resourcePath, "")
            } else if (app is GraphicAppearance) {
                obj.add("appearance", app.graphic.path())
            } else if (app is PoseAppearance) {
                obj.add("appearance", app.pose.path())
            }
            obj.addSkippingDefault("behaviour", behaviourType, "")
        } else {
            obj.add("role", role.path())
        }

        // The tint is written whether or not there is a role, matching the read side, which always
        // reads it.
        obj.addSkippingDefault("tint", app.tintIfAvailable, Color.WHITE)

        if (app is Label) {
            obj.add("text", app.text)
            obj.addSkippingDefault("alignX", app.alignX, 0.5f)
            obj.addSkippingDefault("alignY", app.alignY, 0.5f)
            obj.addSkippingDefault("lineHeight", app.lineHeight, 1.2f)
        }
        // The corners are written even when unchanged, since reading defaults them to the
        // stretchable's own values.
        if (app is StretchableAppearance) {
            obj.add("corner0", app.corner0)
            obj.add("corner2", app.corner2)
        }

        val behaviourProperties = this.behaviour.customProperties()
        if (behaviourProperties.isNotEmpty()) {
            obj.add("properties", behaviour.customPropertiesToJson())
        }

        return obj
    }

    protected fun findRole(path: String): Role? {
        // An empty path returns null without a warning, because an actor with no role is a normal
        // case.
        val resource = game.find(game.resolvePath(path))
        val result = resource as? Role
        if (result == null && path != "") {
            log.warn("Role not found : '$path'")
        }
        return result
    }

    /**
     * On a miss this warns and returns null, which lets the caller choose a fallback.
     */
    protected fun findFont(path: String): Font? {
        val resource = game.find(game.resolvePath(path))
        val result = resource as? Font
        if (result == null) {
            log.warn("Font not found : '$path'")
            return null
        }
        return result
    }

    /**
     * Never returns null. A missing or non-appearance resource logs a warning and yields
     * NoAppearance.
     */
    protected fun findAppearance(path: String): Appearance {
        val resource = game.find(game.resolvePath(path))
        val result = resource as? AppearanceResource
        if (result == null) {
            log.warn("Appearance not found : '$path'")
            return NoAppearance
        }
        return result.appearance()
    }


    protected fun findAppearance(resource: Resource, path: String): Appearance {
        // The path is resolved relative to `resource`, so a role can name its appearance with a
        // relative path.
        val foundResource = game.find(game.resolvePath(path, resource))
        val result = foundResource as? AppearanceResource
        if (result == null) {
            log.warn("Appearance not found : '$path' (from ${resource.path()})")
            return NoAppearance
        }
        return result.appearance()
    }

    protected fun findBehaviour(behaviourName: String): Behaviour {
        // An empty name gives NoBehaviour without consulting the registry.
        if (behaviourName.isEmpty()) return NoBehaviour
        return KydTypeRegistry.createBehaviour(behaviourName)
    }

    /**
     * Properties without a bean name are skipped. A key missing from the file keeps the property's
     * current value, because that value is passed as the default.
     */
    protected fun customPropertiesFromJson(customisable: Customisable, jProperties: JsonObject) {
        val properties = customisable.customProperties()

        properties.forEach { property ->
            property.beanName?.let { name ->

                when (property) {
                    is StringProperty -> property.value = jProperties.getString(name, property.value)
                    is FloatProperty -> property.value = jProperties.getFloat(name, property.value)
                    is IntProperty -> property.value = jProperties.getInt(name, property.value)
                    is BooleanProperty -> property.value = jProperties.getBoolean(name, property.value)
                    is Vector2Property -> property.value = jProperties.getVector2(name, property.value)
                    else -> {
                        // Only Enumerable values are handled here; properties of any other type
                        // are left untouched. For example, if the file holds "Fast" but no value
                        // of that enumeration has that name, a warning is logged and the old value
                        // stays.
                        property.value.let { oldValue ->
                            if (oldValue is Enumerable<*>) {
                                val newEnumName = jProperties.getString(name, oldValue.name)
                                val newEnumValue =
                                    oldValue.enumerateValues().firstOrNull { it.name == newEnumName }
                                if (newEnumValue == null) {
                                    log.warn("Enumerable value '$newEnumName' not found (custom property '$name')")
                                } else {
                                    try {
                                        // The cast cannot be checked at runtime, so a failed
                                        // assignment is caught and logged rather than aborting the
                                        // load.
                                        @Suppress("UNCHECKED_CAST")
                                        (property as Property<Enumerable<*>>).value = newEnumValue
                                    } catch (e: Exception) {
                                        log.error("Failed to set Enumerable '$newEnumValue' (custom property '$name')")
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Check for typos, or missing properties. i.e. Loading a different behaviour with a different set of properties.
        for (name in jProperties.names()) {
            // Keys in the file with no matching property are only reported. They are dropped, so
            // the next save will not contain them.
            // A Vector2 property is kept under two keys, its name plus "X" and plus "Y".
            val p = properties.firstOrNull { it.beanName == name || it is Vector2Property && name in listOf("${it.beanName}X", "${it.beanName}Y") }
            // Only unmatched keys are reported here. Matched keys were already applied above.
            if (p == null) {
                log.warn("Property : '$name' not found in $customisable")
            }
        }
    }

    /**
     * Writes each named property under its bean name. Non-Enumerable values of unlisted types
     * produce no key, and reading then keeps their current values.
     */
    protected fun Customisable.customPropertiesToJson(): JsonObject {
        val obj = JsonObject()

        this.customProperties().forEach { property ->
            property.beanName?.let { name ->
                when (property) {
                    is StringProperty -> obj.add(name, property.value)
                    is FloatProperty -> obj.add(name, property.value)
                    is IntProperty -> obj.add(name, property.value)
                    is BooleanProperty -> obj.add(name, property.value)
                    is Vector2Property -> obj.add(name, property.value)
                    else -> {
                        property.value.let { value ->
                            if (value is Enumerable<*>) {
                                obj.add(name, value.name)
                            }
                        }
                    }
                }
            }
        }

        return obj
    }


    /**
     * For example, the name "position" reads "positionX" and "positionY". Each missing component
     * falls back to its own default independently.
     */
    protected fun JsonObject.getVector2(name: String, defaultValue: Vector2) = Vector2(
        getFloat("${name}X", defaultValue.x),
        getFloat("${name}Y", defaultValue.y)
    )

    /**
     * Two keys are written, the name with "X" and the name with "Y" appended, which is the pair
     * that `getVector2` reads back.
     */
    protected fun JsonObject.add(name: String, value: Vector2) {
        add("${name}X", value.x)
        add("${name}Y", value.y)
    }

    protected fun JsonObject.addSkippingDefault(name: String, value: Vector2, defaultValue: Vector2) {
        // The whole vector is compared, so if either component differs from the default, both keys
        // are written.
        if (value != defaultValue) add(name, value)
    }

}
