package uk.co.ixrerix.kyd.editor

import java.io.File
import java.lang.reflect.Modifier
import java.net.URLClassLoader
import java.util.jar.JarFile
import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.application.Application
import uk.co.ixrerix.glok.application.launch
import uk.co.ixrerix.glok.backend.backend
import uk.co.ixrerix.glok.dialog.promptDialog
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kojak.Json
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.Act
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.Behaviour
import uk.co.ixrerix.kyd.Director
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.KydTypeRegistry
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.Management
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Resource
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.Stage as KydStage
import uk.co.ixrerix.kyd.appearance.AppearanceResource
import uk.co.ixrerix.kyd.appearance.AtlasGrid
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.editor.dialogs.DeleteResourceDialog
import uk.co.ixrerix.kyd.editor.dialogs.MoveResourceDialog
import uk.co.ixrerix.kyd.editor.dialogs.NewPickDialog
import uk.co.ixrerix.kyd.editor.dialogs.NewResourceDialog
import uk.co.ixrerix.kyd.editor.tabs.PicksTab
import uk.co.ixrerix.kyd.editor.tabs.ResourceTab
import uk.co.ixrerix.kyd.json.ActFileVersion1
import uk.co.ixrerix.kyd.json.GameFileVersion1
import uk.co.ixrerix.kyd.json.createActFromJson
import uk.co.ixrerix.kyd.json.createGameFromJson

/**
 * The Kyd Editor application. Its start loads the settings, applies the theme and shows the main
 * window on the primary stage, opening [gameFile] if one was given.
 */
object Editor : Application() {

    /**
     * The game file to open when the editor starts.
     */
    var gameFile: File? = null

    /**
     * The editor's window, once started.
     */
    lateinit var mainView: MainView
        private set

    override fun start(primaryStage: Stage) {
        EditorSettings.load()
        mainView = MainView(primaryStage)
        primaryStage.scene?.theme = KydTheme.theme
        gameFile?.let { loadGame(it) }?.let { mainView.openGame(it) }
        primaryStage.show()
        log.info("Kyd Editor started" + (gameFile?.let { " with $it" } ?: ""))
    }

    private val game get() = mainView.game ?: throw IllegalStateException("No game is open")

    fun openResource(resource: Resource) = mainView.openResource(resource)

    fun saveGame(game: Game) {
        File(game.filePath).writeText(GameFileVersion1().run { game.toJson() }.toString())
    }

    /**
     * Reads the game for editing, with its references resolved and the types in its jars
     * registered. Null, with the reason logged, when it can't be read.
     */
    fun loadGame(file: File): Game? = try {
        val resources = backend.fileResources(file.absoluteFile.parent)
        createGameFromJson(Json.parse(file.readText()) as JsonObject, file.path, resources, true).also {
            registerJarTypes(it)
        }
    } catch (e: Exception) {
        log.severe("Failed to load game : $file")
        log.severe(e)
        null
    }

    /**
     * Reads an act of the open game.
     */
    fun loadAct(file: File): Act = createActFromJson(game, Json.parse(file.readText()) as JsonObject)

    fun saveAct(act: Act, file: File) {
        file.writeText(ActFileVersion1(game).run { act.toJson() }.toString())
    }

    /**
     * Registers the game's own management, director, stage and behaviour types found in its jars
     * (paths relative to the game's folder), so the editor can offer them.
     */
    private fun registerJarTypes(game: Game) {
        val gameFolder = File(game.filePath).absoluteFile.parentFile
        val jars = game.jars.filter { it.isNotBlank() }.map { File(it).let { f -> if (f.isAbsolute) f else File(gameFolder, it) } }
        if (jars.isEmpty()) return
        val loader = URLClassLoader(jars.map { it.toURI().toURL() }.toTypedArray(), javaClass.classLoader)
        for (jar in jars.filter { it.isFile }) {
            JarFile(jar).use { jarFile ->
                for (entry in jarFile.entries().toList().filter { it.name.endsWith(".class") && !it.name.contains('$') }) {
                    val c = try {
                        loader.loadClass(entry.name.removeSuffix(".class").replace('/', '.'))
                    } catch (e: Throwable) {
                        continue
                    }
                    if (Modifier.isAbstract(c.modifiers) || c.isInterface) continue
                    val make = { c.kotlin.objectInstance ?: c.getConstructor().newInstance() }
                    when {
                        Management::class.java.isAssignableFrom(c) ->
                            KydTypeRegistry.registerManagementType(c.name) { g -> c.getConstructor(Game::class.java).newInstance(g) as Management }
                        Director::class.java.isAssignableFrom(c) -> KydTypeRegistry.registerDirectorType(c.name) { make() as Director }
                        KydStage::class.java.isAssignableFrom(c) -> KydTypeRegistry.registerStageType(c.name) { make() as KydStage }
                        Behaviour::class.java.isAssignableFrom(c) -> KydTypeRegistry.registerBehaviourType(c.name) { make() as Behaviour }
                    }
                }
            }
        }
    }

    /**
     * The resource commands, acting on [state]'s selection, and the file commands of the window.
     * Each State gets its own set.
     */
    fun basicActions(state: State) = Actions().apply {
        with(EditorCommands) {
            fun stage() = mainView.stage

            RESOURCE_DETAILS { state.selectedResource?.let { openResource((it as? Link)?.linkedResource ?: it) } }
            RESOURCE_LINK_DETAILS { state.selectedResource?.let { openResource(it) } }
            RESOURCE_ADD {
                ((state.selectedResource ?: state.game) as? ParentResource)?.let {
                    NewResourceDialog(it).createStage(stage()).show()
                }
            }
            RESOURCE_DUPLICATE {
                state.selectedResource?.let { source ->
                    promptDialog {
                        title = "Duplicate ${source.name}"
                        above = "New Name"
                        text = source.name
                        show(stage()) { newName ->
                            if (newName.isNotBlank()) copyResource(source, newName)?.let { source.parent?.add(it) }
                        }
                    }
                }
            }
            RESOURCE_ADD_TO_PICK_GROUP {
                when (val resource = state.selectedResource) {
                    is Role -> NewPickDialog(resource)
                    is AppearanceResource -> NewPickDialog(resource)
                    else -> null
                }?.createStage(stage())?.show()
            }
            RESOURCE_RENAME { state.selectedResource?.let { MoveResourceDialog(it).createStage(stage()).show() } }
            RESOURCE_OPEN { state.selectedFile?.let { openFile(it, EditorSettings.imageApp) } }
            RESOURCE_OPEN_SVG { state.selectedSVGFile?.let { openFile(it, EditorSettings.svgApp) } }
            RESOURCE_BROWSE { state.selectedFolder.browse() }
            RESOURCE_TERMINAL { state.selectedFolder.openTerminal() }
            RESOURCE_DELETE { state.selectedResource?.let { DeleteResourceDialog(it).createStage(stage()).show() } }

            for (c in listOf(RESOURCE_DETAILS, RESOURCE_DUPLICATE, RESOURCE_RENAME, RESOURCE_DELETE)) {
                disable(c, state.noSelectedResourceProperty)
            }
            disable(RESOURCE_LINK_DETAILS, state.notLinkSelectedResourceProperty)
            disable(RESOURCE_OPEN, state.noSelectedFileProperty)
            disable(RESOURCE_OPEN_SVG, state.noSelectedSVGFileProperty)
            for (c in listOf(RESOURCE_ADD, RESOURCE_ADD_TO_PICK_GROUP, RESOURCE_BROWSE, RESOURCE_TERMINAL, FILE_RELOAD, FILE_GENERATE_BOILERPLATE, EDIT_PICKS)) {
                disable(c, state.noGameProperty)
            }

            FILE_OPEN {
                promptDialog {
                    title = "Open Game"
                    above = "Game file (.kyd)"
                    text = File("").absolutePath
                    show(stage()) { path ->
                        loadGame(File(path))?.let { game ->
                            mainView.tabPane.tabs.removeIf { it is ResourceTab }
                            mainView.openGame(game)
                        }
                    }
                }
            }
            FILE_RELOAD { mainView.reload() }
            FILE_GENERATE_BOILERPLATE { generateBoilerplate(game) }
            EDIT_PICKS {
                val tabs = mainView.tabPane.tabs
                tabs.removeIf { it is PicksTab && it.game !== game }
                val tab = tabs.firstOrNull { it is PicksTab } ?: PicksTab(game).also { tabs.add(it) }
                mainView.tabPane.selection.selectedItem = tab
            }
        }
    }
}

/**
 * Starts the editor; a game file given as the first argument is opened.
 */
fun main(args: Array<String>) {
    Editor.gameFile = args.firstOrNull()?.let { File(it) }
    launch(Editor)
}

/**
 * Writes RegisterTypes.kt (always overwritten) and Main.kt (only if it doesn't exist yet)
 * into the game's src/jsMain/kotlin folder.
 */
fun generateBoilerplate(game: Game) {

    val sep = File.separatorChar

    val kydPrefix = "uk.co.ixrerix.kyd"

    val gameDir = File(game.filePath).absoluteFile.parentFile

    val jsSrcDir = File(gameDir, "src${sep}jsMain${sep}kotlin")
    val typesFile = File(jsSrcDir, "RegisterTypes.kt")
    val mainFile = File(jsSrcDir, "Main.kt")


    val typesText = buildString {

        appendLine("// Autogenerated by Kyd Editor. File->Generate Boilerplate")
        appendLine("// DO NOT EDIT.")
        appendLine()
        appendLine("import uk.co.ixrerix.kyd.KydTypeRegistry")
        appendLine()
        appendLine("fun registerTypes() {")
        appendLine("    with(KydTypeRegistry) {")

        // Management
        val managementTypeNames = KydTypeRegistry.availableManagementTypes().filter { !it.startsWith(kydPrefix) }
        if (managementTypeNames.isNotEmpty()) {
            appendLine()
            appendLine("        // Management")
            managementTypeNames.forEach { managementTypeName ->
                appendLine("        registerManagementType( \"$managementTypeName\") { game -> ${managementTypeName}(game) }")
            }
            appendLine("        // End Management")
        }

        // Director
        val directorTypeNames = KydTypeRegistry.availableDirectorTypes().filter { !it.startsWith(kydPrefix) }
        if (directorTypeNames.isNotEmpty()) {
            appendLine()
            appendLine("        // Director")
            directorTypeNames.forEach { directorTypeName ->
                appendLine("        registerDirectorType( \"$directorTypeName\") { $directorTypeName() }")
            }
            appendLine("        // End Director")
        }


        // Stage
        val stageTypeNames = KydTypeRegistry.availableStageTypes().filter { !it.startsWith(kydPrefix) }
        if (stageTypeNames.isNotEmpty()) {
            appendLine()
            appendLine("        // Stage")
            stageTypeNames.forEach { stageTypeName ->
                appendLine("        registerStageType( \"$stageTypeName\") { $stageTypeName() }")
            }
            appendLine("        // End Stage")
        }


        // Behaviours
        val behaviourTypeNames = KydTypeRegistry.availableBehaviourTypes().filter { !it.startsWith(kydPrefix) }
        if (behaviourTypeNames.isNotEmpty()) {
            appendLine()
            appendLine("        // Behaviour")
            behaviourTypeNames.forEach { behaviourTypeName ->
                appendLine("        registerBehaviourType( \"$behaviourTypeName\") { $behaviourTypeName() }")
            }
            appendLine("        // End Behaviour")
        }


        appendLine()

        appendLine("    }")
        appendLine("}")
    }

    val mainText = """
        // Autogenerated by Kyd Editor File->Generate Boilerplate
        // You man customise this code if you wish, it will NOT be overwritten.

        import kotlinx.browser.window
        import uk.co.ixrerix.glok.application.Application
        import uk.co.ixrerix.glok.application.launchInContainer
        import uk.co.ixrerix.glok.scene.Stage
        import uk.co.ixrerix.kyd.Launcher

        // The base url for resources from the web server, such as the .kyd file, graphics etc.
        const val resources = "http://localhost:8888"

        class Main : Application() {
            override fun start(primaryStage: Stage) {
                registerTypes()
                Launcher.play( primaryStage, "${"$"}{resources}/${game.name}.kyd" ) 
            }
        }

        fun main() {
            window.onload = {
                launchInContainer(Main::class, "glokContainer")
            }
        }
        """.trimIndent()

    jsSrcDir.mkdirs()
    typesFile.writeText(typesText)
    println("Created $typesFile")

    if (!mainFile.exists()) {
        mainFile.writeText(mainText)
        println("Created $mainFile")
    }
}

/**
 * If the source is a [ActResource], then an .act file will be created with the same contents as source's file
 * (unless that file already exists).
 */
fun copyResource(source: Resource, newName: String): Resource? {
    return when (source) {
        is ActResource -> ActResource(source.parent, newName).apply {
            val dest = File(source.resourceFile().parentFile, "$newName.act")
            if (!dest.exists()) {
                source.resourceFile().copyTo(dest)
            }
        }

        is Folder -> {
            Folder(source.parent, newName)
        }

        is Role -> {
            Role(source.parent, newName).apply {
                defaultAppearancePath = source.defaultAppearancePath
                behaviourType = source.behaviourType
                resolveReferences()
            }
        }

        is Pose -> {
            Pose(source.parent, newName, source.graphic.path()).apply {
                graphicTop = source.graphicTop
                graphicLeft = source.graphicLeft
                graphicWidth = source.graphicWidth
                graphicHeight = source.graphicHeight
                pin = source.pin
                resolveReferences()
            }
        }

        is Graphic -> {
            Graphic(source.parent, newName, source.filename).apply {
                pin = source.pin
                atlasGrid = copyAtlasGrid(source.atlasGrid)
            }
        }

        else -> null
    }
}

private fun copyAtlasGrid(source: AtlasGrid?): AtlasGrid? {
    if (source == null) return null
    return AtlasGrid().apply {
        marginX = source.marginX
        marginY = source.marginY
        spacing = source.spacing
        poseWidth = source.poseWidth
        poseHeight = source.poseHeight
    }
}
