package com.quanorel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

/**
 * Keeps whether an HDMI audio sink is plugged in, as the system announces it.
 */
public final class HdmiAudioPlugReceiver extends BroadcastReceiver {
    public static volatile boolean plugged;

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_HDMI_AUDIO_PLUG.equals(intent.getAction())) {
            plugged = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1;
            Log.d("OMID", plugged ? "HDMI audio plugged" : "HDMI audio unplugged");
        }
    }
}
