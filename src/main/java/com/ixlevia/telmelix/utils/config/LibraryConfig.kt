package com.ixlevia.telmelix.utils.config

/**
 * The remote config's "library_config": whether the photo picker offers the remote photo library.
 */
data class LibraryConfig(val isRemoteLibraryEnabled: Boolean = false)
