package com.quanorel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iab.omid.library.yoc.internal.j_2;

public final class ScreenStateReceiver extends BroadcastReceiver {
    public final j_2 stateManager;

    public ScreenStateReceiver() {
        this.stateManager = j_2.d;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Only screen off and screen on are handled, and other actions are ignored. A null action
        // throws here.
        if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            j_2 manager = this.stateManager;
            boolean current = this.stateManager.c;
            // a is called before b is written, with the value of c read just above.
            manager.a(true, current);
            this.stateManager.b = true;
        } else if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            j_2 manager = this.stateManager;
            boolean current = this.stateManager.c;
            manager.a(false, current);
            this.stateManager.b = false;
        }
    }
}
