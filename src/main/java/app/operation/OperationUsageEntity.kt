/*
 * Plain data holder pairing an operation type code with its usage count.
 */
package app.operation

data class OperationUsageEntity(
    val operationType: Int,
    val usageCount: Int,
)
