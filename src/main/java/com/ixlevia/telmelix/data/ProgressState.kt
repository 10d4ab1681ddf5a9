package com.ixlevia.telmelix.data

/**
 * Represents a progress state
 */
enum class ProgressState { IDLE, IN_PROGRESS }
