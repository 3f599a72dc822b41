package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.backend.Resources
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.kyd.util.Vector2
import java.io.File

/**
 * The root of the resource tree, read from the game file at [filePath]. Its name is the file's
 * name without its extension.
 */
class Game(val filePath: String, val resources: Resources) : AbstractParentOrGame() {

    override val name = File(filePath).name.pathNameWithoutExtension()

    override val parent: ParentResource? get() = null

    override val resourceType get() = ResourceType.GAME

    override fun game() = this

    override fun path() = "/"

    override fun pathWithTrailingSlash() = "/"

    override fun dangerousRename(newName: String) = throw UnsupportedOperationException("A Game cannot be renamed")

    var title = ""

    var initialActPath = ""

    var nominalSize = Vector2(1000f, 800f)

    var viewPinRatio = Vector2(0.5f, 0.5f)

    var sizeConstraint = SizeConstraint.NONE

    var managementType: String = Management::class.java.name

    val jars = mutableListOf<String>()

    /**
     * In order: each act has one stage per description, and later stages are shown above earlier ones.
     */
    val stageDescriptions = mutableListOf<StageDescription>()

    val pickGroups = mutableListOf<PickGroup>().asMutableObservableList()

    /**
     * Old absolute path to new absolute path, so that files naming a moved resource still find it.
     */
    val renamedPaths = mutableMapOf<String, String>()

    /**
     * A stage of the type its description names (a plain [Stage] for an unknown name).
     */
    fun createStage(stageName: String): Stage {
        val description = stageDescriptions.firstOrNull { it.stageName == stageName }
        return KydTypeRegistry.createStage(description?.stageType ?: Stage::class.java.name).also {
            it.name = stageName
        }
    }

    /**
     * Applies [renamedPaths], the longest matching old path first, until none matches.
     */
    fun resolvePath(path: String): String {
        var result = path
        repeat(renamedPaths.size) {
            val old = renamedPaths.keys.filter { result == it || result.startsWith("$it/") }.maxByOrNull { it.length }
                ?: return result
            result = renamedPaths.getValue(old) + result.substring(old.length)
        }
        return result
    }

    /**
     * Makes a path relative to [relativeTo] (taken as a directory) absolute, then applies the renames.
     */
    fun resolvePath(path: String, relativeTo: Resource): String {
        if (path.startsWith("/")) return resolvePath(path)
        val parts = mutableListOf<String>()
        for (part in "${relativeTo.path()}/$path".split('/')) {
            when (part) {
                "", "." -> {}
                ".." -> parts.removeLastOrNull()
                else -> parts.add(part)
            }
        }
        return resolvePath(parts.joinToString("/", "/"))
    }

    /**
     * Like [find], but a [Link] at the end of the path is returned itself, not its target.
     */
    fun findUnresolved(path: String): Resource? {
        val trimmed = path.trimEnd('/')
        if (!trimmed.contains('/')) return if (trimmed.isEmpty()) this else findChild(trimmed)
        return find(trimmed.substringBeforeLast('/').ifEmpty { "/" })?.findChild(trimmed.substringAfterLast('/'))
    }
}
