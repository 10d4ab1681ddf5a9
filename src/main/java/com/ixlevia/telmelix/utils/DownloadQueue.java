package com.ixlevia.telmelix.utils;

/**
 * The application's queue of pack downloads, made once when AppCore starts and handed out by
 * AppCore.getDownloadQueue().
 */
public class DownloadQueue {
}
