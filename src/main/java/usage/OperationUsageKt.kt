/*
 * Converts an OperationUsage into an OperationUsageEntity, passing type and count unchanged.
 */
package usage

import app.operation.OperationUsageEntity

public fun OperationUsage.toEntity(): OperationUsageEntity =
    OperationUsageEntity(operationType, usageCount)
