package com.ixlevia.telmelix.utils;

import androidx.core.content.FileProvider;

/**
 * The app's content provider for sharing its files (authority "com.ixlevia.telmelix.provider");
 * callers get a file's content uri through FileProvider.getUriForFile.
 */
public class PSFileProvider extends FileProvider {
}
