package com.ixlevia.telmelix.data;

import android.graphics.Path;
import android.net.Uri;

/**
 * A path that the text tool lays a text along: its id, the SVG file it was read from (the list
 * thumbnail draws that file), the uri of a user's own path, and the path itself.
 */
public class TextPath {
    private final int id;
    private final String filePath;
    private final Uri uri;
    private final Path path;

    public TextPath(int id, String filePath, Uri uri, Path path) {
        this.id = id;
        this.filePath = filePath;
        this.uri = uri;
        this.path = path;
    }

    public int getId() {
        return id;
    }

    public String getFilePath() {
        return filePath;
    }

    public Uri getUri() {
        return uri;
    }

    public Path getPath() {
        return path;
    }
}
