package com.ixlevia.telmelix.main

/** Told which photo was picked in a photo grid: its file [path], its content [uri] and an optional [action]. */
interface FileSelectionListener {
    fun onFileSelected(path: String?, uri: String?, action: String?)
}
