/*
 * Divides a byte count by 1024 and stores the kilobytes in stats.dataFileSize.
 */
package app.session;

public final class SizeTracker {
    public final Metrics stats = new Metrics(0);

    public final void setKilobytes(long size) {
        stats.dataFileSize = ((double) size) / 1024;
    }

}
