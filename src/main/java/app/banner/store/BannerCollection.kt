/*
 * Contract for storing operation usage entities in bulk and reading them all back.
 */
package app.banner.store

import app.operation.OperationUsageEntity

interface BannerCollection {
    fun addAll(items: Collection<OperationUsageEntity>)
    fun getAll(): List<OperationUsageEntity>
}
