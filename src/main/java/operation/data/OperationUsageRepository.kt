/*
 * Reads and stores operation usages through a DAO from OperationUsageDatabase, converting between
 * entities and OperationUsage on each call.
 */
package operation.data

import app.operation.toOperationUsage
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.data.operationusage.db.OperationUsageDatabase
import com.ixlevia.telmelix.lazyUnsynchronized
import app.banner.store.BannerCollection
import usage.OperationUsage
import usage.toEntity

class OperationUsageRepository {
    /**
     * The DAO is built on first use, so the database is not opened until a read or write.
     */
    private val dao by lazyUnsynchronized { createDao() }

    private fun createDao(): BannerCollection {
        val context = AppCore.getAppContext()
        return OperationUsageDatabase.getDatabase(context).operationUsageDao
    }

    fun getAllUsages() = dao.getAll().map { it.toOperationUsage() }

    fun insertAll(operationUsageList: Collection<OperationUsage>) {
        dao.addAll(operationUsageList.map { it.toEntity() })
    }
}
