package com.ixlevia.telmelix.utils

import androidx.activity.result.contract.ActivityResultContracts

/**
 * Picks a folder through the system document tree: the input is the folder to start in (or null),
 * the result the picked tree's URI, or null when the picker was cancelled.
 */
class PickDirectoryContract : ActivityResultContracts.OpenDocumentTree()
