package com.ixlevia.telmelix.data

/**
 * Represents an executed operation with execution metadata
 */
data class OperationExecution(
        val operation: Operation,
        val executionTime: Long = 0,
        val status: OperationStatus = OperationStatus.COMPLETED
)
