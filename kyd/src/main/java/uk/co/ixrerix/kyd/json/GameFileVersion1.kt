/*
 * Converts a game and its resource tree between kojak JSON objects and kyd objects for game file
 * format version "1". gameFromJson reads the top-level fields, then hands the tree to
 * addChildrenFromJson. That method sends each child kind to its own fromJson extension, and each
 * of those calls addChildrenFromJson again for that resource's own children. Game.toJson mirrors
 * this path through addJsonChildren and the matching toJson extensions. Each default a writer
 * skips equals the reader's default for that key, so an omitted key reads back as the value that
 * caused it to be omitted.
 */
package uk.co.ixrerix.kyd.json

import uk.co.ixrerix.glok.backend.Resources
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.text.BitmapFont
import uk.co.ixrerix.glok.text.BitmapGlyphData
import uk.co.ixrerix.glok.text.FontIdentifier
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.kojak.JsonArray
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kojak.JsonString
import uk.co.ixrerix.kyd.ActResource
import uk.co.ixrerix.kyd.AttributeMeaning
import uk.co.ixrerix.kyd.AttributeType
import uk.co.ixrerix.kyd.AttributeValue
import uk.co.ixrerix.kyd.Folder
import uk.co.ixrerix.kyd.Game
import uk.co.ixrerix.kyd.Link
import uk.co.ixrerix.kyd.Management
import uk.co.ixrerix.kyd.ParentResource
import uk.co.ixrerix.kyd.Pick
import uk.co.ixrerix.kyd.PickGroup
import uk.co.ixrerix.kyd.Role
import uk.co.ixrerix.kyd.SizeConstraint
import uk.co.ixrerix.kyd.StageDescription
import uk.co.ixrerix.kyd.appearance.AtlasGrid
import uk.co.ixrerix.kyd.appearance.Font
import uk.co.ixrerix.kyd.appearance.Graphic
import uk.co.ixrerix.kyd.appearance.Margins
import uk.co.ixrerix.kyd.appearance.NinePatch
import uk.co.ixrerix.kyd.appearance.Pose
import uk.co.ixrerix.kyd.util.Vector2

/**
 * Holds no state besides version, so each reader or writer works only on the objects passed to it.
 */
class GameFileVersion1 : GameFileVersion {

    /**
     * Written into every saved game under the "version" key by Game.toJson.
     */
    override val version = "1"

    /**
     * Only title is required; every other top-level key falls back to a default. editor decides
     * whether pick groups are read, so with editor false the returned game has none from this
     * file.
     */
    override fun gameFromJson(jGame: JsonObject, filePath: String, resources: Resources, editor: Boolean): Game {

        val game = Game(filePath, resources)

        game.title = jGame.getRequiredString(game, "title")

        game.initialActPath = jGame.getString("initialAct", "")
        // Reads nominalSizeX and nominalSizeY, and each missing component falls back on its own: a
        // file with only nominalSizeX 640 gives (640, 800).
        game.nominalSize = jGame.getVector2("nominalSize", Vector2(1000f, 800f))
        game.viewPinRatio = jGame.getVector2("viewPinRatio", Vector2(0.5f, 0.5f))
        // Any text that is not a SizeConstraint constant makes valueOf throw, and the catch turns
        // that into NONE rather than failing the load.
        game.sizeConstraint = try {
            SizeConstraint.valueOf(jGame.getString("sizeConstraint", SizeConstraint.NONE.name))
        } catch (e: Exception) {
            SizeConstraint.NONE
        }
        // Stored as a class name string; the default is the name of the Management class, the same
        // value toJson skips.
        game.managementType = jGame.getString("management", Management::class.java.name)

        // Only string entries of the jars array are kept; any other JSON value in it is ignored.
        for (jJar in jGame.getStrings("jars")) {
            if (jJar is JsonString) {
                game.jars.add(jJar.getString())
            }
        }

        for (jStageDescription in jGame.getObjects("stageDescriptions")) {
            game.stageDescriptions.add(jStageDescription.stageDescriptionFromJson())
        }

        // Recurses through the whole resource tree, handling every child kind through
        // addChildrenFromJson.
        game.addChildrenFromJson(jGame)
        if (editor) {
            for (jPickGroup in jGame.getObjects("pickGroups")) {
                game.pickGroups.add(jPickGroup.pickGroupFromJson(game))
            }
        }


        // Each entry maps an old resource path to its new one. A missing key becomes the empty
        // string, and a repeated old path keeps only the last entry's new path.
        for (jRename in jGame.getObjects("renamed")) {
            val oldPath = jRename.getString("old", "")
            val newPath = jRename.getString("new", "")
            game.renamedPaths[oldPath] = newPath
        }

        return game
    }

    /**
     * Optional groups (jars, pick groups, renamed) are left out when empty, while
     * stageDescriptions is always written, even as an empty array.
     */
    override fun Game.toJson(): JsonObject {
        val jGame = JsonObject()
        // Uses the version property, so the saved file names this format version.
        jGame.add("version", version)
        jGame.add("title", title)
        jGame.add("initialAct", initialActPath)
        // Always written, as the two keys nominalSizeX and nominalSizeY, through the Vector2
        // overload below.
        jGame.add("nominalSize", nominalSize)
        jGame.addSkippingDefault("viewPinRatio", viewPinRatio, Vector2(0.5f, 0.5f))
        // sizeConstraint is an enum, so the Enum overload writes its name, such as "NONE", which
        // valueOf in gameFromJson reads back.
        jGame.add("sizeConstraint", sizeConstraint)
        jGame.addSkippingDefault("management", managementType, Management::class.java.name)

        if (jars.isNotEmpty()) {
            val array = JsonArray()
            for (jar in jars) {
                array.add(jar)
            }
            jGame.add("jars", array)
        }

        val jStageDescriptions = JsonArray()
        for (stageDescription in stageDescriptions) {
            jStageDescriptions.add(stageDescription.toJson())
        }
        jGame.add("stageDescriptions", jStageDescriptions)

        // Children go under a single "children" object, which is added only when the game has any
        // children.
        addJsonChildren(jGame)

        // Written whenever the game holds pick groups, whatever editor flag was used to load it.
        if (pickGroups.isNotEmpty()) {
            val jPickGroups = JsonArray()
            for (pickGroup in pickGroups) {
                jPickGroups.add(pickGroup.toJson())
            }
            jGame.add("pickGroups", jPickGroups)
        }

        if (renamedPaths.isNotEmpty()) {
            val jRenamed = JsonArray()
            for ((oldPath, newPath) in renamedPaths) {
                val jRename = JsonObject()
                jRename.add("old", oldPath)
                jRename.add("new", newPath)
                jRenamed.add(jRename)
            }
            jGame.add("renamed", jRenamed)
        }

        return jGame
    }

    protected fun JsonObject.stageDescriptionFromJson(): StageDescription {

        val description = StageDescription()

        // A description with no fields reads as a linked stage named main of the default Stage
        // type. toJson always writes all three, so these defaults apply only to files that lack
        // them.
        description.stageName = getString("stageName", "main")
        description.linked = getBoolean("linked", true)
        description.stageType = getString("stageType", "uk.co.ixrerix.kyd.Stage")

        return description
    }

    protected fun StageDescription.toJson(): JsonObject {
        val json = JsonObject()

        json.add("stageName", stageName)
        json.add("linked", linked)
        json.add("stageType", stageType)

        return json
    }

    /**
     * A folder carries only a name and children, and the call into addChildrenFromJson lets
     * folders nest to any depth.
     */
    protected fun JsonObject.folderFromJson(parent: ParentResource): Folder {

        val folder = Folder(parent, getName(parent))

        folder.addChildrenFromJson(this)

        return folder
    }

    protected fun Folder.toJson(): JsonObject {
        val json = JsonObject()

        json.add("name", name)
        addJsonChildren(json)

        return json
    }

    /**
     * Reads the role's defaults, then its typed attributes, then its children. Each default here
     * equals the one Role.toJson skips, so omitted keys round-trip.
     */
    protected fun JsonObject.roleFromJson(parent: ParentResource): Role {

        val role = Role(parent, getName(parent))

        role.defaultAppearancePath = getString("initialAppearance", "")
        role.defaultStageName = getString("stageName", "")
        role.defaultZOrder = getFloat("zOrder", 0f)
        role.behaviourType = getString("behaviour", "uk.co.ixrerix.kyd.NoBehaviour")

        (get("attributes") as? JsonObject)?.let { jAttributes ->
            @Suppress("UNCHECKED_CAST")
            for (attributeName in jAttributes.names()) {
                // Entries that are not objects are skipped, and so are unknown type names through
                // the else continue below. For example, {"type":"INT","value":3} becomes
                // AttributeValue(3), while {"type":"LONG"} adds nothing.
                val jAtt = jAttributes[attributeName] as? JsonObject ?: continue
                val type = jAtt.getString("type", "?")
                val av = when (type) {
                    "STRING" -> {
                        // Only the meaning ACT is recognised; NONE, a missing meaning or any other
                        // text gives a plain string attribute.
                        val meaning = jAtt.getString("meaning", "NONE")
                        if (meaning == "ACT") {
                            AttributeValue(jAtt.getString("value", ""), AttributeMeaning.ACT)
                        } else {
                            AttributeValue(jAtt.getString("value", ""))
                        }
                    }

                    "INT" -> AttributeValue(jAtt.getInt("value", 0))
                    "FLOAT" -> AttributeValue(jAtt.getFloat("value", 0f))
                    "BOOLEAN" -> AttributeValue(jAtt.getBoolean("value", false))
                    "VECTOR2" -> AttributeValue(jAtt.getVector2("value", Vector2.ZERO))
                    else -> continue
                }
                role.attributes[attributeName] = av
            }
        }
        role.addChildrenFromJson(this)
        return role
    }

    protected fun Role.toJson(): JsonObject {
        val json = JsonObject()
        json.add("name", name)
        json.addSkippingDefault("initialAppearance", defaultAppearancePath, "")
        json.addSkippingDefault("stageName", defaultStageName, "")
        json.addSkippingDefault("zOrder", defaultZOrder, 0f)

        json.addSkippingDefault("behaviour", behaviourType, "uk.co.ixrerix.kyd.NoBehaviour")

        // The attributes object is left out entirely when the role has none.
        if (attributes.isNotEmpty()) {
            val jAttributes = JsonObject()
            for ((attributeName, av) in attributes) {

                val v = av.value
                val jAtt = JsonObject()
                // The type name chooses the reader's branch, and each branch below casts value to
                // the Kotlin type matching av.type.
                jAtt.add("type", av.type.name)
                when (av.type) {
                    AttributeType.STRING -> {
                        jAtt.add("value", v as String)
                        // meaning is omitted when NONE, which the reader treats the same as an
                        // absent key.
                        jAtt.addSkippingDefault("meaning", av.meaning.name, "NONE")
                    }

                    AttributeType.FLOAT -> jAtt.add("value", v as Float)
                    AttributeType.INT -> jAtt.add("value", v as Int)
                    AttributeType.BOOLEAN -> jAtt.add("value", v as Boolean)
                    AttributeType.VECTOR2 -> jAtt.add("value", v as Vector2)
                }
                jAttributes.add(attributeName, jAtt)
            }
            json.add("attributes", jAttributes)
        }

        addJsonChildren(json)

        return json
    }

    protected fun JsonObject.graphicFromJson(parent: ParentResource): Graphic {

        val graphic = Graphic(
            parent, getName(parent),
            getRequiredString(parent, "filename")
        )
        graphic.repeating = getBoolean("repeating", false)
        // pin comes from pinX and pinY. The atlasGrid block that follows sets a grid only when
        // that key holds a JSON object; any other value, or no key, leaves the Graphic's own
        // value.
        graphic.pin = getVector2("pin", Vector2.ZERO)

        (get("atlasGrid") as? JsonObject)?.let { jAtlasGrid ->
            graphic.atlasGrid = jAtlasGrid.atlasGridFromJson()
        }
        graphic.addChildrenFromJson(this)

        return graphic
    }


    protected fun Graphic.toJson(): JsonObject {
        val json = JsonObject()

        json.add("name", name)
        json.add("filename", filename)
        json.addSkippingDefault("repeating", repeating, false)
        // pin is always written, even at zero, unlike repeating.
        json.add("pin", pin)

        // The grid is written only when present, so a graphic without one reads back without
        // atlasGrid being set.
        atlasGrid?.let { grid ->
            json.add("atlasGrid", grid.toJson())
        }

        addJsonChildren(json)

        return json
    }

    /**
     * Every missing field becomes 0, and toJson writes all five, so a saved grid reads back
     * unchanged.
     */
    protected fun JsonObject.atlasGridFromJson(): AtlasGrid {
        val atlasGrid = AtlasGrid()
        atlasGrid.marginX = getInt("marginX", 0)
        atlasGrid.marginY = getInt("marginY", 0)
        atlasGrid.spacing = getInt("spacing", 0)
        atlasGrid.poseWidth = getInt("poseWidth", 0)
        atlasGrid.poseHeight = getInt("poseHeight", 0)
        return atlasGrid
    }

    protected fun AtlasGrid.toJson(): JsonObject {
        val json = JsonObject()

        json.add("marginX", marginX)
        json.add("marginY", marginY)
        json.add("spacing", spacing)
        json.add("poseWidth", poseWidth)
        json.add("poseHeight", poseHeight)

        return json
    }


    /**
     * graphicPath is kept as a string here. The JSON keys top, left, width and height fill the
     * graphic-prefixed rectangle fields.
     */
    protected fun JsonObject.poseFromJson(parent: ParentResource): Pose {

        val pose = Pose(
            parent, getName(parent),
            getRequiredString(parent, "graphicPath")
        )
        pose.graphicTop = getInt("top", 0)
        pose.graphicLeft = getInt("left", 0)
        pose.graphicWidth = getInt("width", 0)
        pose.graphicHeight = getInt("height", 0)
        pose.pin = getVector2("pin", Vector2.ZERO)
        pose.repeating = getBoolean("repeating", false)

        pose.addChildrenFromJson(this)
        return pose
    }

    protected fun Pose.toJson(): JsonObject {
        val json = JsonObject()

        json.add("name", name)
        // Stores the path of the referenced graphic, not the graphic itself; poseFromJson takes it
        // back as graphicPath.
        json.add("graphicPath", graphic.path())
        json.add("top", graphicTop)
        json.add("left", graphicLeft)
        json.add("width", graphicWidth)
        json.add("height", graphicHeight)
        json.add("pin", pin)
        json.addSkippingDefault("repeating", repeating, false)
        addJsonChildren(json)

        return json
    }


    protected fun JsonObject.ninePatchFromJson(parent: ParentResource): NinePatch {

        val ninePatch = NinePatch(
            parent, getName(parent),
            getRequiredString(parent, "graphicPath")
        )
        ninePatch.graphicTop = getInt("top", 0)
        ninePatch.graphicLeft = getInt("left", 0)
        ninePatch.graphicWidth = getInt("width", 0)
        ninePatch.graphicHeight = getInt("height", 0)
        // Margins are set only when the margins key holds an object, but NinePatch.toJson always
        // writes them.
        ninePatch.pin = getVector2("pin", Vector2.ZERO)
        (get("margins") as? JsonObject)?.let { jMargins ->
            ninePatch.margins = jMargins.marginsFromJson()
        }
        ninePatch.addChildrenFromJson(this)
        return ninePatch
    }

    protected fun NinePatch.toJson(): JsonObject {
        val json = JsonObject()

        json.add("name", name)
        json.add("graphicPath", graphic.path())
        json.add("top", graphicTop)
        json.add("left", graphicLeft)
        json.add("width", graphicWidth)
        json.add("height", graphicHeight)
        json.add("pin", pin)
        json.add("margins", margins.toJson())

        addJsonChildren(json)

        return json
    }

    /**
     * Reads the four edges by name, so key order in the JSON does not matter, and passes them to
     * Margins in top, right, bottom, left order.
     */
    protected fun JsonObject.marginsFromJson(): Margins {
        val top = getFloat("top", 0f)
        val right = getFloat("right", 0f)
        val bottom = getFloat("bottom", 0f)
        val left = getFloat("left", 0f)
        return Margins(top, right, bottom, left)
    }

    protected fun Margins.toJson(): JsonObject {
        val json = JsonObject()

        json.add("top", top)
        json.add("right", right)
        json.add("bottom", bottom)
        json.add("left", left)

        return json
    }

    /**
     * Fills the Font's metrics and glyph map, then loads its texture and builds the BitmapFont
     * from them. The metrics and glyph map must therefore be complete before the BitmapFont call.
     */
    protected fun JsonObject.fontFromJson(parent: ParentResource): Font {

        val font = Font(
            parent, getName(parent)
        )
        font.family = getString("family", "")
        font.size = getFloat("size", 12f)
        // Matches the style text against FontStyle names, so a missing or unknown style gives
        // PLAIN instead of throwing as valueOf would.
        font.style = FontStyle.entries.firstOrNull { it.name == getString("style", "") }
            ?: FontStyle.PLAIN

        // spacingX and spacingY default to 2, not 0, and toJson always writes them.
        font.spacingX = getInt("spacingX", 2)
        font.spacingY = getInt("spacingY", 2)
        font.paddingTop = getInt("paddingTop", 0)
        font.paddingRight = getInt("paddingRight", 0)
        font.paddingBottom = getInt("paddingBottom", 0)
        font.paddingLeft = getInt("paddingLeft", 0)
        font.extraAdvance = getInt("extraAdvance", 0)
        font.extraHeight = getInt("extraHeight", 0)

        font.height = getFloat("height", 1f)
        font.ascent = getFloat("ascent", 0f)
        font.descent = getFloat("descent", 0f)
        font.top = getFloat("top", 0f)
        font.bottom = getFloat("bottom", 0f)
        font.italicInverseSlope = getFloat("italicInverseSlope", 0f)
        // Only the first character of each glyph's char string is used. An empty string skips the
        // glyph, and a char repeated later replaces the earlier entry in glyphDataMap.
        getObjects("glyphs").forEach { jGlyph ->
            jGlyph.getString("char", "").firstOrNull()?.let { c ->
                font.glyphDataMap[c] = BitmapGlyphData(
                    jGlyph.getFloat("x", 0f),
                    jGlyph.getFloat("y", 0f),
                    jGlyph.getFloat("top", 0f),
                    jGlyph.getFloat("right", 0f),
                    jGlyph.getFloat("bottom", 0f),
                    jGlyph.getFloat("left", 0f),
                    jGlyph.getFloat("advance", 0f),
                )
            }
        }

        // font.filename is not read from the JSON in this method. The texture path joins
        // parent.pathWithTrailingSlash() directly to that filename.
        val texture = parent.game().resources.loadTexture(parent.pathWithTrailingSlash() + font.filename)

        // The family, size and style read above form the identifier passed to the BitmapFont.
        val id = FontIdentifier(font.family, font.size, font.style)
        font.bitmapFont = BitmapFont(
            id, texture, font.glyphDataMap, font.height,
            font.ascent, font.descent, font.top, font.bottom,
            font.italicInverseSlope
        )

        font.addChildrenFromJson(this)
        return font
    }

    protected fun Font.toJson(): JsonObject {
        val json = JsonObject()
        json.add("name", name)
        json.add("family", family)
        json.add("size", size)
        json.add("style", style.name)
        json.add("spacingX", spacingX)
        json.add("spacingY", spacingY)
        // Padding and extra sizes are left out at 0, the same default fontFromJson uses for them.
        json.addSkippingDefault("paddingTop", paddingTop, 0)
        json.addSkippingDefault("paddingRight", paddingRight, 0)
        json.addSkippingDefault("paddingBottom", paddingBottom, 0)
        json.addSkippingDefault("paddingLeft", paddingLeft, 0)
        json.addSkippingDefault("extraAdvance", extraAdvance, 0)
        json.addSkippingDefault("extraHeight", extraHeight, 0)
        json.add("height", height)
        json.add("ascent", ascent)
        json.add("descent", descent)
        json.add("top", top)
        json.add("bottom", bottom)
        json.add("italicInverseSlope", italicInverseSlope)

        val jGlyphs = JsonArray()
        // Null glyph data entries are skipped, so they do not appear in the saved glyphs array.
        // Each char is written as a one-character string, which fontFromJson reads back with
        // firstOrNull.
        glyphDataMap.entries.forEach { (char, gd) ->
            if (gd != null) {
                val jGlyph = JsonObject()
                jGlyph.add("char", char.toString())
                jGlyph.add("x", gd.x)
                jGlyph.add("y", gd.y)
                jGlyph.add("top", gd.boundsTop)
                jGlyph.add("right", gd.boundsRight)
                jGlyph.add("bottom", gd.boundsBottom)
                jGlyph.add("left", gd.boundsLeft)
                jGlyph.add("advance", gd.advance)
                jGlyphs.add(jGlyph)
            }
        }
        json.add("glyphs", jGlyphs)

        addJsonChildren(json)

        return json
    }

    protected fun JsonObject.linkFromJson(parent: ParentResource): Link {
        val link = Link(
            parent, getName(parent)
        )
        // A missing link target reads as "?". toJson always writes linkToPath.
        link.linkToPath = getString("link", "?")
        link.addChildrenFromJson(this)
        return link
    }

    protected fun Link.toJson(): JsonObject {
        val json = JsonObject()
        json.add("name", name)
        json.add("link", linkToPath)

        addJsonChildren(json)

        return json
    }

    protected fun JsonObject.actResourceFromJson(parent: ParentResource): ActResource {
        // Include paths come from the include array: non-string entries are dropped, and the rest
        // are appended to includeActPaths in array order.
        val actNode = ActResource(
            parent, getName(parent)
        )
        (get("include") as? JsonArray)?.let { array ->
            actNode.includeActPaths.addAll(array.values().filterIsInstance<JsonString>().map { it.getString() })
        }

        actNode.addChildrenFromJson(this)
        return actNode
    }

    protected fun ActResource.toJson(): JsonObject {
        val json = JsonObject()
        json.add("name", name)
        // The include key is written only when there are paths; on read, a missing key leaves
        // includeActPaths untouched.
        if (includeActPaths.isNotEmpty()) {
            val array = JsonArray()
            includeActPaths.forEach { inc -> array.add(inc) }
            json.add("include", array)
        }

        addJsonChildren(json)

        return json
    }

    /**
     * Reads the optional children object kind by kind: roles, graphics, poses, nine-patches,
     * folders, acts, fonts, then links. Each child is built with this resource as its parent and
     * then added, so add calls come grouped by kind. A missing or non-object children key adds
     * nothing.
     */
    protected fun ParentResource.addChildrenFromJson(jParent: JsonObject) {

        (jParent.get("children") as? JsonObject)?.let { jChildren ->

            jChildren.getObjects("roles").forEach { jRole ->
                add(jRole.roleFromJson(this))
            }
            jChildren.getObjects("graphics").forEach { jGraphic ->
                add(jGraphic.graphicFromJson(this))
            }
            jChildren.getObjects("poses").forEach { jPose ->
                add(jPose.poseFromJson(this))
            }
            jChildren.getObjects("ninePatches").forEach { jNinePatch ->
                add(jNinePatch.ninePatchFromJson(this))
            }
            jChildren.getObjects("folders").forEach { jFolder ->
                add(jFolder.folderFromJson(this))
            }
            jChildren.getObjects("acts").forEach { jAct ->
                add(jAct.actResourceFromJson(this))
            }
            jChildren.getObjects("fonts").forEach { jFont ->
                add(jFont.fontFromJson(this))
            }
            jChildren.getObjects("links").forEach { jLink ->
                add(jLink.linkFromJson(this))
            }
        }
    }

    /**
     * Splits children by runtime type into eight lists and writes each non-empty one under its own
     * key, keeping the order of children.values within a kind. Fonts are written before folders
     * here but read after them, which does not matter because each kind has its own key.
     */
    protected fun ParentResource.addJsonChildren(jParent: JsonObject) {
        val roles = children.values.filterIsInstance<Role>()
        val graphics = children.values.filterIsInstance<Graphic>()
        val poses = children.values.filterIsInstance<Pose>()
        val ninePatches = children.values.filterIsInstance<NinePatch>()
        val fonts = children.values.filterIsInstance<Font>()
        val folders = children.values.filterIsInstance<Folder>()
        val actResources = children.values.filterIsInstance<ActResource>()
        val linkResources = children.values.filterIsInstance<Link>()

        // The children object is added when the resource has any child at all. If no child is one
        // of the eight kinds above, the object is written empty.
        if (children.values.isNotEmpty()) {
            val jChildren = JsonObject()
            if (roles.isNotEmpty()) {
                val array = JsonArray()
                for (role in roles) {
                    array.add(role.toJson())
                }
                jChildren.add("roles", array)
            }
            if (graphics.isNotEmpty()) {
                val array = JsonArray()
                for (graphic in graphics) {
                    array.add(graphic.toJson())
                }
                jChildren.add("graphics", array)
            }
            if (poses.isNotEmpty()) {
                val array = JsonArray()
                for (pose in poses) {
                    array.add(pose.toJson())
                }
                jChildren.add("poses", array)
            }
            if (ninePatches.isNotEmpty()) {
                val array = JsonArray()
                for (ninePatch in ninePatches) {
                    array.add(ninePatch.toJson())
                }
                jChildren.add("ninePatches", array)
            }
            if (fonts.isNotEmpty()) {
                val array = JsonArray()
                for (font in fonts) {
                    array.add(font.toJson())
                }
                jChildren.add("fonts", array)
            }
            if (folders.isNotEmpty()) {
                val array = JsonArray()
                for (folder in folders) {
                    array.add(folder.toJson())
                }
                jChildren.add("folders", array)
            }
            if (actResources.isNotEmpty()) {
                val array = JsonArray()
                for (act in actResources) {
                    array.add(act.toJson())
                }
                jChildren.add("acts", array)
            }
            if (linkResources.isNotEmpty()) {
                val array = JsonArray()
                for (link in linkResources) {
                    array.add(link.toJson())
                }
                jChildren.add("links", array)
            }
            jParent.add("children", jChildren)
        }
    }

    /**
     * name defaults to "?" and expanded to false; picks are read in array order.
     */
    protected fun JsonObject.pickGroupFromJson(game: Game): PickGroup {
        val pickGroup = PickGroup()

        pickGroup.name = getString("name", "?")
        pickGroup.expanded = getBoolean("expanded", false)

        for (jPick in getObjects("picks")) {
            pickGroup.picks.add(jPick.pickFromJson(game))
        }

        return pickGroup

    }

    protected fun PickGroup.toJson(): JsonObject {
        val json = JsonObject()
        json.add("name", name)
        json.addSkippingDefault("expanded", expanded, false)

        // picks is left out when empty, and pickGroupFromJson then reads no picks.
        if (picks.isNotEmpty()) {
            val jPicks = JsonArray()
            for (pick in picks) {
                jPicks.add(pick.toJson())
            }
            json.add("picks", jPicks)
        }
        return json
    }

    protected fun JsonObject.pickFromJson(game: Game): Pick {
        val pick = Pick()
        pick.name = getString("name", "?")
        pick.resourcePath = getString("resource", "")
        pick.showLabel = getBoolean("showLabel", false)
        // tint defaults to white, the same value Pick.toJson skips.
        pick.tint = getColor("tint", Color.WHITE)
        return pick
    }

    protected fun Pick.toJson(): JsonObject {
        val json = JsonObject()
        json.add("name", name)
        json.addSkippingDefault("resource", resourcePath, "")
        json.addSkippingDefault("showLabel", showLabel, false)
        json.addSkippingDefault("tint", tint, Color.WHITE)
        return json
    }

    /**
     * Reads name + "X" and name + "Y" as separate floats, each with its own default; for example,
     * name pin reads pinX and pinY.
     */
    protected fun JsonObject.getVector2(name: String, defaultValue: Vector2) =
        Vector2(getFloat("${name}X", defaultValue.x), getFloat("${name}Y", defaultValue.y))

    /**
     * Writes the two components under the same suffixed keys that getVector2 reads.
     */
    protected fun JsonObject.add(name: String, value: Vector2) {
        add("${name}X", value.x)
        add("${name}Y", value.y)
    }

    protected fun JsonObject.addSkippingDefault(name: String, value: Vector2, default: Vector2) {
        // Compares with !=, that is equals, and writes both components or neither: a vector that
        // differs from the default only in y still writes both keys.
        if (value != default) {
            add("${name}X", value.x)
            add("${name}Y", value.y)
        }
    }

    /**
     * Parses an enum by its constant name. enumValueOf throws for a name that is not a constant of
     * T, and the catch returns defaultValue instead.
     */
    protected inline fun <reified T : Enum<T>> JsonObject.getEnum(name: String, defaultValue: T): T {
        return try {
            enumValueOf<T>(getString(name, defaultValue.name))
        } catch (e: Exception) {
            defaultValue
        }
    }

    /**
     * Writes the constant's name, which getEnum and SizeConstraint.valueOf read back.
     */
    protected fun JsonObject.add(name: String, value: Enum<*>) {
        add(name, value.name)
    }

}
