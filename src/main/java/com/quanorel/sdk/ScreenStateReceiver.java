/*
 * Listens for screen-off and screen-on broadcasts and mirrors them into the shared ScreenState
 * singleton. For each of these two actions it passes the new screen-off flag and the current
 * appInBackground value to update, and only then stores the flag in screenOff. Any other action is
 * ignored.
 */
package com.quanorel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iab.omid.library.yoc.internal.ScreenState;

public final class ScreenStateReceiver extends BroadcastReceiver {
    public final ScreenState stateManager;

    /**
     * Binds to the process-wide ScreenState.INSTANCE, so every receiver instance reads and writes
     * the same state.
     */
    public ScreenStateReceiver() {
        this.stateManager = ScreenState.INSTANCE;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            ScreenState manager = this.stateManager;
            boolean current = this.stateManager.appInBackground;
            // update is called before screenOff is written, with the value of appInBackground
            // read just above.
            manager.update(true, current);
            this.stateManager.screenOff = true;
        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            ScreenState manager = this.stateManager;
            boolean current = this.stateManager.appInBackground;
            // This follows the same order as the screen-off branch: screenOff is written only
            // after update returns.
            manager.update(false, current);
            this.stateManager.screenOff = false;
        }
    }
}
