package com.ixlevia.text2image.exception

/**
 * Thrown when a generation is asked for while the user has no generation credits left.
 */
class NoCreditsLeftException : Exception("No credits left")
