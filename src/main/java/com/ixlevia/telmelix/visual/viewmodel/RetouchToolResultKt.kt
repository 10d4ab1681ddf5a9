/*
 * Tells whether a non-null result holds neither a bitmap nor a non-empty file path.
 */
package com.ixlevia.telmelix.visual.viewmodel

fun RetouchToolResult?.isEmpty() = if (this == null) false else bitmap == null && filePath.orEmpty().isEmpty()
