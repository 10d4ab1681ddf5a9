/*
 * Writes the key and IV from a CipherFactory, as the decryptKey and decryptiv fields of one JSON
 * object, into metadata.json inside the directory passed to the constructor.
 */
package app.session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class MetadataWriter {
    public final File metadataFile;
    public final CipherFactory keys;

    public MetadataWriter(File file, CipherFactory keys) {
        this.metadataFile = new File(file, "metadata.json");
        this.keys = keys;
    }

    public final File getMetadataFile() {
        return this.metadataFile;
    }

    public final void writeMetadata() throws IOException, JSONException {
        JSONObject metadata = new JSONObject();
        metadata.put("decryptKey", this.keys.getKey());
        metadata.put("decryptiv", this.keys.getIv());
        // The stream is closed even if the write throws; getBytes uses the platform default
        // charset.
        try (FileOutputStream metadataFOS = new FileOutputStream(this.metadataFile)) {
            metadataFOS.write(metadata.toString().getBytes());
        }
    }

}
