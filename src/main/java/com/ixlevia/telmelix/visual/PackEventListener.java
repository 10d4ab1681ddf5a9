package com.ixlevia.telmelix.visual;

/**
 * Progress of a long pack or project job, reported to the screen that shows it: the screen's
 * progress dialog follows updateProgress and closes on dismissProgressDialog. A project move
 * (SaveDialogDelegate) reports through the three project events.
 */
public interface PackEventListener {
    void updateProgress(int progress);

    void dismissProgressDialog();

    default void onProjectRetrieveStart() {
        updateProgress(0);
    }

    default void onProjectProgress(int progress) {
        updateProgress(progress);
    }

    default void onProjectRetrieveEnd() {
        dismissProgressDialog();
    }
}
