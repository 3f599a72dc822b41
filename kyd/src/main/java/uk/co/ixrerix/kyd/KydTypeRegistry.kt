/*
 * Keeps four registries, one per kind, each mapping a fully qualified class name to a factory
 * lambda, and creates instances through them. Registering a name that is already present replaces
 * its factory. Creating an unknown name logs a warning and falls back to the engine's default
 * entry, which each map holds from the start.
 */
package uk.co.ixrerix.kyd

import uk.co.ixrerix.glok.util.log

/**
 * Creates management, director, stage and behaviour types by their fully qualified class names.
 * The engine's own types are registered from the start; a game registers its own.
 */
object KydTypeRegistry {

    /**
     * Linked maps keep insertion order, so each available list starts with the engine default and
     * then lists registrations in the order they were made.
     */
    private val managementTypes = linkedMapOf<String, (Game) -> Management>(Management::class.java.name to { Management(it) })
    /**
     * This factory and the behaviour one return the NoDirector and NoBehaviour values themselves
     * rather than building a new instance on each call.
     */
    private val directorTypes = linkedMapOf<String, () -> Director>(NoDirector::class.java.name to { NoDirector })
    private val stageTypes = linkedMapOf<String, () -> Stage>(Stage::class.java.name to { Stage() })
    private val behaviourTypes = linkedMapOf<String, () -> Behaviour>(NoBehaviour::class.java.name to { NoBehaviour })

    fun registerManagementType(name: String, factory: (Game) -> Management) {
        managementTypes[name] = factory
    }

    fun registerDirectorType(name: String, factory: () -> Director) {
        directorTypes[name] = factory
    }

    fun registerStageType(name: String, factory: () -> Stage) {
        stageTypes[name] = factory
    }

    fun registerBehaviourType(name: String, factory: () -> Behaviour) {
        behaviourTypes[name] = factory
    }

    /**
     * The returned keys are a live view of the map, so later registrations also show up in it.
     */
    fun availableManagementTypes(): Collection<String> = managementTypes.keys

    fun availableDirectorTypes(): Collection<String> = directorTypes.keys

    fun availableStageTypes(): Collection<String> = stageTypes.keys

    fun availableBehaviourTypes(): Collection<String> = behaviourTypes.keys

    /**
     * An unknown type is logged, and the engine's plain type is used instead.
     */
    private fun <F> factory(kind: String, types: Map<String, F>, typeName: String, default: String): F =
        types[typeName] ?: types.getValue(default).also { log.warn("$kind type not found : '$typeName'") }

    /**
     * Example: createManagement("x.Unknown", game) finds no entry, logs "Management type not found
     * : 'x.Unknown'" and returns Management(game).
     */
    fun createManagement(typeName: String, game: Game): Management =
        factory("Management", managementTypes, typeName, Management::class.java.name)(game)

    fun createDirector(typeName: String): Director =
        factory("Director", directorTypes, typeName, NoDirector::class.java.name)()

    fun createStage(typeName: String): Stage = factory("Stage", stageTypes, typeName, Stage::class.java.name)()

    fun createBehaviour(typeName: String): Behaviour =
        factory("Behaviour", behaviourTypes, typeName, NoBehaviour::class.java.name)()
}
