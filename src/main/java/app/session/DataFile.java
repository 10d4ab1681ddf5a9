/*
 * Holds a text payload and writes it to a file named data.gz.aes inside the given directory, first
 * gzip-compressing it and then encrypting it through the stream the CipherFactory supplies.
 * content must be set before writeEncryptedFile is called; a null content throws
 * NullPointerException, which the IOException handler does not catch. I/O failures are printed and
 * reported as a LogEvent rather than thrown.
 */
package app.session;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.CipherOutputStream;

public final class DataFile {
    public final File file;
    public String content;
    public final CipherFactory cipherFactory;

    public DataFile(File file, CipherFactory cipherFactory) {
        this.file = new File(file, "data.gz.aes");
        this.cipherFactory = cipherFactory;
    }

    public final void writeEncryptedFile() {
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // gzip the content, encrypt it into memory, then write the result to the file
            try (CipherOutputStream cipherStream = this.cipherFactory.wrap(byteArrayOutputStream)) {
                try (OutputStream gzipStream = new GZIPOutputStream(cipherStream)) {
                    gzipStream.write(this.content.getBytes());
                }
            }
            // The file is opened only after both inner streams have closed, because closing them
            // writes the gzip trailer and the final cipher block into the buffer; an IOException
            // raised earlier skips the file write entirely.
            try (FileOutputStream fileOutputStream = new FileOutputStream(this.file)) {
                fileOutputStream.write(byteArrayOutputStream.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogEvent event = new LogEvent().message("DataFile::generateFileOnSD() -> catch1");
            event.param("reason", e.getMessage());
            event.send(2);
        }
    }

    public final File getFile() {
        return file;
    }
}
