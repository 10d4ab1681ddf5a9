package callbacks;

/**
 * Told when the filter processing that a component started has finished.
 */
public interface ProcessingListener {
    void onProcessingFinished();
}
