package com.ixlevia.telmelix.data

/**
 * Represents the result status of an operation execution
 */
enum class OperationStatus { COMPLETED, ERROR, SKIPPED }
