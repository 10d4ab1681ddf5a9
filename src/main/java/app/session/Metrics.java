/*
 * A plain value holder for three session measurements, compared, hashed and printed field by
 * field.
 */
package app.session;

public final class Metrics {
    public long verificationResponseTime;
    public double dataFileSize;
    public double videoFileSize;

    public Metrics() {
        this(0);
    }

    /**
     * The int argument is ignored; this constructor and the no-argument one both produce zeroed
     * fields.
     */
    public Metrics(int unused) {
        this(0L, 0.0, 0.0);
    }

    public Metrics(long verificationResponseTime, double dataFileSize, double videoFileSize) {
        this.verificationResponseTime = verificationResponseTime;
        this.dataFileSize = dataFileSize;
        this.videoFileSize = videoFileSize;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Metrics)) {
            return false;
        }
        Metrics other = (Metrics) o;
        if (this.verificationResponseTime != other.verificationResponseTime) {
            return false;
        }
        // Double.compare treats two NaN values as equal and treats 0.0 and -0.0 as different.
        // Double.hashCode does the same, so equal objects get equal hashes.
        if (Double.compare(this.dataFileSize, other.dataFileSize) != 0) {
            return false;
        }
        return Double.compare(this.videoFileSize, other.videoFileSize) == 0;
    }

    @Override
    public final int hashCode() {
        // The result is (h(time) * 31 + h(data)) * 31 + h(video). With time 1 and both sizes 0.0,
        // that is (1 * 31 + 0) * 31 + 0 = 961.
        int timeHash = Long.hashCode(this.verificationResponseTime) * 31;
        int timeAndDataHash = (Double.hashCode(this.dataFileSize) + timeHash) * 31;
        return Double.hashCode(this.videoFileSize) + timeAndDataHash;
    }

    @Override
    public final String toString() {
        return "Metrics(verificationResponseTime=" + this.verificationResponseTime + ", dataFileSize=" + this.dataFileSize + ", videoFileSize=" + this.videoFileSize + ")";
    }
}
