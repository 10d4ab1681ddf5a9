/*
 * Records one executed operation with a status and a time that begins as a start timestamp.
 */
package com.ixlevia.telmelix.data

/**
 * Represents an executed operation with execution metadata
 */
data class OperationExecution(
        val operation: Operation,
        val executionTime: Long = 0,
        val status: OperationStatus = OperationStatus.COMPLETED
)

/**
 * Turns the stored start time into a duration, e.g. start 1000 and end 1250 give 250; calling it
 * twice would subtract from a duration.
 */
fun OperationExecution.withEndTime(endTime: Long) =
        copy(executionTime = endTime - executionTime)

fun OperationExecution.withError() =
        copy(executionTime = -1, status = OperationStatus.ERROR)
