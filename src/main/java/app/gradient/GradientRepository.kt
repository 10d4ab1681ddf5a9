package app.gradient

/**
 * Repository abstraction for persisting and querying gradient entities.
 *
 * Provides insert, update, delete, and retrieval operations on the underlying gradient data store.
 */
interface GradientRepository {
    /**
     * Persists the given gradient entity.
     *
     * @param gradientEntity The gradient to persist.
     * @return The identifier of the inserted row.
     */
    fun insert(gradientEntity: GradientEntity): Long

    /**
     * Updates an existing gradient entity in the store.
     *
     * @param gradientEntity The gradient entity with updated field values.
     */
    fun update(gradientEntity: GradientEntity)

    /**
     * Deletes the given gradient entity from the store.
     *
     * @param gradientEntity The gradient entity to remove.
     */
    fun delete(gradientEntity: GradientEntity)

    /**
     * Returns all persisted gradient entities.
     *
     * @return A list of every gradient entity in the store.
     */
    fun getAll(): List<GradientEntity>
}
