/*
 * Holds the running act and the resource it came from, and swaps acts on request. loadAct stops
 * the current act, resolves the path, reads the act's text through game.resources, builds an Act
 * from JSON and merges any included acts into it. loadComplete then stores the resource and act
 * and starts the act. Assigning act fires the change listener, which runs the loaded and started
 * hooks that subclasses may override along with the tick methods. The companion exposes one shared
 * instance for static-style calls.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.application.Application
import uk.co.ixrerix.glok.property.asReadOnly
import uk.co.ixrerix.glok.property.property
import uk.co.ixrerix.glok.util.log
import uk.co.ixrerix.kojak.Json
import uk.co.ixrerix.kojak.JsonObject
import uk.co.ixrerix.kyd.json.createActFromJson
import uk.co.ixrerix.kyd.nodes.PlayActView

open class Management(val game: Game) {

    /**
     * Only subclasses can write this; other code reads it through the read-only view below.
     */
    protected val mutableActResourceProperty by property<ActResource?>(null)

    val actResourceProperty = mutableActResourceProperty.asReadOnly()

    var actResource: ActResource? by mutableActResourceProperty
        protected set


    protected val mutableActProperty by property<Act?>(null)

    val actProperty = mutableActProperty.asReadOnly()

    var act: Act? by mutableActProperty
        protected set


    init {
        // Integer division, so the period is 16, not 16.67.
        Application.idleFramePeriod = 1000 / 60
    }

    init {
        actProperty.addChangeListener { _, oldAct, newAct ->
            if (newAct != null) {
                onActChanged(oldAct, newAct)
            }
        }
    }

    open fun preTick(seconds: Float) {

    }

    open fun postTick(seconds: Float) {

    }

    open fun positionSnapping(stage: Stage): Snapping = NoSnapping

    open fun terminate() {
        act?.stop()
        PlayActView.instance.scene?.stage?.close()
    }

    open fun reloadAct() {
        // Does nothing until an act has been loaded.
        actResource?.let { actResource ->
            loadAct(actResource.path())
        }
    }

    open fun loadAct(path: String) {

        // The old act is stopped and ended before the lookup, so this still happens when the path
        // turns out to be missing.
        act?.let { act ->
            act.stop()
            onActEnded(act)
        }


        // The path is resolved relative to the current act's resource, or to the game when none is
        // loaded; a result that is not an ActResource counts as not found.
        val foundActResource = (actResource ?: game).find(path) as? ActResource
        if (foundActResource == null) {
            log.error("Act not found '$path'")
            return
        }

        game.resources.loadText("${foundActResource.path()}.act") { actText ->
            val jAct = Json.parse(actText) as JsonObject

            val loadedAct = createActFromJson(game, jAct)

            if (foundActResource.includeActPaths.isEmpty()) {
                loadComplete(loadedAct, foundActResource)

            } else {
                // Include paths are resolved relative to the found resource, and any that are not
                // found are dropped.
                val includeActResources = foundActResource.includeActPaths.mapNotNull { foundActResource.find(it) }

                // This counts outstanding include loads, so with 3 includes it falls 3, 2, 1, 0
                // and only the last callback completes the load.
                var counter = includeActResources.size

                // None of the included acts could be found, so nothing would ever complete the load.
                if (includeActResources.isEmpty()) {
                    loadComplete(loadedAct, foundActResource)
                }

                includeActResources.forEach { includeActResource ->
                    game.resources.loadText("${includeActResource.path()}.act") { includeActText ->
                        val jIncludeAct = Json.parse(includeActText) as JsonObject
                        val includeAct = createActFromJson(game, jIncludeAct)
                        loadedAct.merge(includeAct)
                        counter--

                        if (counter == 0) {
                            loadComplete(loadedAct, foundActResource)
                        }
                    }

                }
            }
        }
    }


    protected open fun onActChanged(oldAct: Act?, act: Act) {
        onActLoaded(act)
        onActStarted(act)
    }

    protected open fun onActEnded(act: Act) {
        act.director.onActEnded(act)
    }

    protected open fun onActLoaded(act: Act) {
        // Every stage is set playing before any actor is told it entered.
        act.stages.forEach { stage -> stage.playing = true }

        // Tell all actors that they have entered their stage.
        act.stages.forEach { stage ->
            stage.actors.toList().forEach { actor ->
                actor.behaviour.onEnteredStage(actor)
            }
        }
    }

    protected open fun onActStarted(act: Act) {
        act.director.onActStarting(act)
        // Let every actor react to the start of the act.
        act.stages.forEach { stage ->
            stage.actors.toList().forEach { actor ->
                actor.behaviour.onActStarted(actor)
            }
        }
        act.director.onActStarted(act)
    }

    private fun loadComplete(act: Act, actResource: ActResource) {
        // The resource is set before the act, so code reacting to the act change already sees its
        // matching resource.
        this.actResource = actResource
        this.act = act
        act.start()
    }

    companion object {
        /**
         * This must be assigned before the companion functions are called.
         */
        lateinit var instance: Management

        fun loadAct(path: String) = instance.loadAct(path)

        fun terminate() = instance.terminate()
    }
}
