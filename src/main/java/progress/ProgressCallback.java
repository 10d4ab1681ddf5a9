package progress;

/**
 * A screen that shows the progress of a long task and takes its outcome.
 */
public interface ProgressCallback {
    void onStartProgress();

    void onHideProgress();

    void onStringResult(String string);

    void onAction();

    void onFailure(Throwable e);
}
