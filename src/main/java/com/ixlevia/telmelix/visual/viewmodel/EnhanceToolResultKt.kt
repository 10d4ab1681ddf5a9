/*
 * Null is not empty; empty means no bitmap and no file path.
 */
package com.ixlevia.telmelix.visual.viewmodel

val EnhanceToolResult?.isEmpty get() = this != null && bitmap == null && filePath.isNullOrEmpty()
