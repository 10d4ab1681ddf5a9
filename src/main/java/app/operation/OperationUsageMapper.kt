/*
 * Extension that copies an OperationUsageEntity's type and count into a new OperationUsage.
 */
package app.operation

import usage.OperationUsage

fun OperationUsageEntity.toOperationUsage(): OperationUsage =
    OperationUsage(
        operationType,
        usageCount
    )
