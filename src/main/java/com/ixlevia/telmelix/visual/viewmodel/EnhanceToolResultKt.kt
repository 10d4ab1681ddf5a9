/*
 * Null is not empty; empty means no bitmap and no file path.
 */
package com.ixlevia.telmelix.visual.viewmodel

fun EnhanceToolResult?.isEmpty() = this != null && bitmap == null && filePath.isNullOrEmpty()
