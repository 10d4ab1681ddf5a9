package listeners

/** A host screen whose editor loads asynchronously; awaitReady suspends until it has loaded. */
interface SuspendableHost {
    suspend fun awaitReady()
}
