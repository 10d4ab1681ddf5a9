/*
 * A clipart backed by several files, marked as an image when any file name contains png, jpg or
 * jpeg anywhere in it.
 */
package com.ixlevia.telmelix.data

class MultiClipart(id: Int, packId: Int, path: String, val fileNames: Array<String>) : Clipart(id, path, packId) {

    init {
        isImage = fileNames.any { it.contains("png") || it.contains("jpg") || it.contains("jpeg") }
    }

    override fun setPath(path: String?) {
        this.path = path
    }
}
