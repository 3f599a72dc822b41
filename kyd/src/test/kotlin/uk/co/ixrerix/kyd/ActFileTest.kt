/*
 * Builds an act with one custom value of each kind, several stages and several appearance types,
 * saves it as JSON, and loads it back through createActFromJson. The loaded act is checked field
 * by field and also by comparing its serialised text with that of the original. The behaviour and
 * director share ActFileCustoms, so both custom paths are covered by the same properties.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.kojak.Json
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Label
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.NinePatchAppearance
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.appearance.PoseAppearance
import uk.co.ixrerix.kyd.json.ActFileVersion1
import uk.co.ixrerix.kyd.json.createActFromJson
import uk.co.ixrerix.kyd.util.Custom
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertSame

/**
 * Gives the enum custom property a kind the act file can store; enumerateValues returns every
 * entry.
 */
enum class ActFileMood : Enumerable<ActFileMood> {
    CALM, ANGRY;

    override fun enumerateValues() = entries
}

/** One custom property of each kind, shared by the test's behaviour and director. */
open class ActFileCustoms : Customisable {
    /**
     * Each property has a default and change sets a different value, so a round trip that dropped
     * any of them would fail the comparison with changed.
     */
    @Custom val wordProperty by stringProperty("")
    @Custom val speedProperty by floatProperty(1f)
    @Custom val livesProperty by intProperty(1)
    @Custom val braveProperty by booleanProperty(false)
    @Custom val targetProperty by vector2Property(Vector2.ZERO)
    @Custom val moodProperty by property(ActFileMood.CALM)

    fun change(word: String) {
        wordProperty.value = word; speedProperty.value = 2.5f; livesProperty.value = 7
        braveProperty.value = true; targetProperty.value = Vector2(3f, 4f); moodProperty.value = ActFileMood.ANGRY
    }

    fun values() = listOf(wordProperty, speedProperty, livesProperty, braveProperty, targetProperty, moodProperty).map { it.value }
}

/** The values after change(word). */
private fun changed(word: String) = listOf(word, 2.5f, 7, true, Vector2(3f, 4f), ActFileMood.ANGRY)

class ActFileBehaviour : ActFileCustoms(), Behaviour
class ActFileDirector : ActFileCustoms(), Director

class ActFileTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun saveAnActAndLoadItBack() {
        // Factories are registered under the type names the act stores, so loading can create the
        // behaviour and director again.
        KydTypeRegistry.registerBehaviourType("test.Behaviour") { ActFileBehaviour() }
        KydTypeRegistry.registerDirectorType("test.Director") { ActFileDirector() }
        val game = GameFixture.saveAndLoad(GameFixture.buildGame(dir))
        val role = game.find("/player") as Role
        role.behaviourType = "test.Behaviour"
        val font = game.find("/art/f") as Font
        val walk = game.find("/art/hero/walk") as Pose
        val red = Color.find("#ff0000")!!

        val act = Act()
        act.title = "Intro"
        act.directorType = "test.Director"
        (act.director as ActFileDirector).change("boss")
        val front = game.createStage("front")
        val main = game.createStage("main")
        val extra = game.createStage("extra")
        act.stages.addAll(listOf(front, main, extra))

        // Four actors on three stages: a pose with a role and a changed behaviour, a tinted label,
        // a plain pose, and a nine patch with moved corners.
        main.addActor(Actor(main).apply {
            id = "hero"; position = Vector2(10f, 20f); zOrder = 3f
            this.role = role
            appearance = walk.appearance()
            behaviourType = role.behaviourType
            behaviour = role.createBehaviour().also { (it as ActFileBehaviour).change("bold") }
        })
        main.addActor(Actor(main).apply {
            appearance = Label(font, "Hello").apply { alignX = 0f; alignY = 1f; lineHeight = 1.5f; tint = red }
        })
        front.addActor(Actor(front).apply { appearance = walk.appearance() })
        extra.addActor(Actor(extra).apply {
            appearance = (game.find("/art/panel") as NinePatch).appearance().apply {
                this as NinePatchAppearance
                corner0 = Vector2(-5f, 6f); corner2 = Vector2(30f, -20f); tint = red
            }
        })

        // Going through a file and createActFromJson also checks that the written "version" has a
        // reader.
        val saved = ActFileVersion1(game).run { act.toJson() }.toString()
        File(dir, "intro.act").writeText(saved)
        val (loaded, errors) = captureErr {
            createActFromJson(game, Json.parse(File(dir, "intro.act").readText()) as JsonObject)
        }
        // No warnings may be logged; in ErrorPathsTest, an unresolved role or appearance logs a
        // message.
        assertEquals("", errors)
        // The loaded act lists the game's stages in the game's order, including "back", which the
        // saved act lacked.
        val order = listOf("back", "main", "front", "extra")
        assertEquals(order, loaded.stages.map { it.name })
        // Saved again, it is the same act but for its stages: in the game's order, with an empty "back".
        act.stages.add(game.createStage("back"))
        act.stages.sortBy { order.indexOf(it.name) }
        // Comparing JSON text means any field that is lost or changed on loading shows up as a
        // difference.
        assertEquals(ActFileVersion1(game).run { act.toJson() }.toString(), ActFileVersion1(game).run { loaded.toJson() }.toString())

        assertEquals("Intro", loaded.title)
        assertEquals(changed("boss"), assertIs<ActFileDirector>(loaded.director).values())

        // Index 1 is "main", whose actors are in the order they were added: hero, then the label.
        val (hero, label) = loaded.stages[1].actors
        assertEquals("hero", hero.id)
        assertSame(role, hero.role)
        assertEquals(Vector2(10f, 20f), hero.position)
        assertEquals(3f, hero.zOrder)
        // assertSame requires the loaded appearance to refer to the game's own Pose object.
        assertSame(walk, assertIs<PoseAppearance>(hero.appearance).pose)
        assertEquals(changed("bold"), assertIs<ActFileBehaviour>(hero.behaviour).values())

        assertIs<Label>(label.appearance).run {
            assertSame(font, this.font)
            assertEquals(listOf("Hello", 0f, 1f, 1.5f, red), listOf(text, alignX, alignY, lineHeight, tint))
        }

        // Index 2 is "front", holding only the plain pose.
        val plain = loaded.stages[2].actors.single()
        assertSame(walk, assertIs<PoseAppearance>(plain.appearance).pose)

        // Index 3 is "extra"; the moved corners and the tint must survive the round trip.
        assertIs<NinePatchAppearance>(loaded.stages[3].actors.single().appearance).run {
            assertEquals(listOf(Vector2(-5f, 6f), Vector2(30f, -20f), red), listOf(corner0, corner2, tint))
        }
    }
}
