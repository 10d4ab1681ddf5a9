package com.ixlevia.telmelix.visual.components;

/**
 * Handle of a shown pack-suggestion alert, handed to the alert's listener when the alert is
 * dismissed or its download is started, so the screen can keep it and close the alert later.
 */
public interface AlertDialogHandle {

    void dismiss();
}
