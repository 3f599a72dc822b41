package uk.co.ixrerix.kyd

/**
 * A resource that refers to others by path, which must be resolved once the whole game is loaded.
 */
interface ResolvableResource {
    /**
     * Returns an error message, or null on success.
     */
    fun resolveReferences(): String?
}
