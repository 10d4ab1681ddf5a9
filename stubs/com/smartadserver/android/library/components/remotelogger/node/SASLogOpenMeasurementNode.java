/*
 * Stand-in for a piece of the Smart AdServer display SDK (com.smartadserver.android), which no
 * registry serves; its servers answer nothing here.
 */
package com.smartadserver.android.library.components.remotelogger.node;

public final class SASLogOpenMeasurementNode {
    private SASLogOpenMeasurementNode() {
    }

    /** How an ad's measurement session is made: in its web view or natively. */
    public enum ImplementationType { NATIVE, WEBVIEW }
}
