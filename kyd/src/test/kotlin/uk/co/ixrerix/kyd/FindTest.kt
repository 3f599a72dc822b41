/*
 * Checks path lookup on a built game: absolute, relative and ".." paths, links, and renamed paths.
 * find follows a link wherever it appears in the path, while findUnresolved follows links only in
 * the middle of the path. resolvePath rewrites old paths through renamedPaths before lookup.
 */
package uk.co.ixrerix.kyd

import org.junit.jupiter.api.io.TempDir
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertSame

class FindTest {

    @TempDir
    lateinit var dir: File

    @Test
    fun findResources() {
        val game = GameFixture.buildGame(dir)
        val art = game.find("/art")!!
        val hero = game.find("/art/hero")!!
        val walk = game.find("/art/hero/walk")!!
        val player = game.find("/player")!!

        // Absolute, relative and ".." paths.
        assertSame(game, game.find("/"))
        // An empty path finds the root, as "/" does.
        assertSame(game, game.find(""))
        assertSame(walk, art.find("hero/walk"))
        assertSame(walk, player.find("/art/hero/walk"))
        assertSame(hero, walk.find(".."))
        assertSame(game.find("/art/panel"), walk.find("../../panel"))
        assertSame(player, walk.find("../../../player"))
        assertNull(game.find("/art/nothing"))
        // A path that continues past a pose finds nothing.
        assertNull(art.find("hero/walk/deeper"))

        // Through a link; findUnresolved keeps a link at the end of the path.
        assertSame(hero, game.find("/heroLink"))
        assertSame(walk, game.find("/heroLink/walk"))
        assertIs<Link>(game.findUnresolved("/heroLink"))
        assertSame(walk, game.findUnresolved("/heroLink/walk"))
        assertSame(hero, game.findUnresolved("/art/hero"))
        assertSame(player, game.findUnresolved("player"))
        assertSame(game, game.findUnresolved("/"))

        // Renamed paths: whole segments only, the longest old path first, and renames of renames.
        game.renamedPaths["/pictures/boy"] = "/art/hero"
        game.renamedPaths["/old"] = "/pictures"
        assertEquals("/art/hero", game.resolvePath("/pictures/hero"))
        assertEquals("/art/hero/walk", game.resolvePath("/pictures/boy/walk"))
        // "/old/boy/walk" becomes "/pictures/boy/walk", then "/art/hero/walk", so renames of
        // renames are followed.
        assertEquals("/art/hero/walk", game.resolvePath("/old/boy/walk"))
        assertEquals("/picturesque", game.resolvePath("/picturesque"))
        assertSame(walk, game.find(game.resolvePath("/old/hero/walk")))

        // Relative to a resource, taken as a directory, then renamed.
        assertEquals("/art/hero/walk", game.resolvePath("../art/hero/walk", player))
        assertEquals("/art/hero/walk", game.resolvePath("walk", hero))
        assertEquals("/art/hero", game.resolvePath("./../pictures/boy", art))
        assertEquals("/art/panel", game.resolvePath("/pictures/panel", walk))
    }
}
