/*
 * Stand-in for a piece of the Smart AdServer display SDK (com.smartadserver.android), which no
 * registry serves; its servers answer nothing here.
 * The SDK's remote log of Open Measurement sessions: entries are kept in memory and sent nowhere.
 */
package com.smartadserver.android.library.components.remotelogger;

import com.smartadserver.android.library.components.remotelogger.node.SASLogOpenMeasurementNode;

import java.util.ArrayList;
import java.util.List;

public class SASRemoteLoggerManager {
    private final boolean isPrimary;
    private final List<String> entries = new ArrayList<>();

    public SASRemoteLoggerManager(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    /** Logs a measurement session that could not be made. */
    public synchronized void m(Exception error, String vendor, String scriptUrl,
            SASLogOpenMeasurementNode.ImplementationType type) {
        entries.add("error " + type + " " + vendor + " " + scriptUrl + ": " + error.getMessage());
    }

    /** Logs a measurement session that was made. */
    public synchronized void n(String vendor, String scriptUrl, SASLogOpenMeasurementNode.ImplementationType type) {
        entries.add("session " + type + " " + vendor + " " + scriptUrl);
    }
}
