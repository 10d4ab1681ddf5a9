/*
 * Handles the cancel and click actions of push notifications whose RemoteMessage arrives in the
 * REMOTE_MSG extra. Both actions log an event. When the message data names a preset, they also set
 * the analytics source and log the preset id with a status. A click then opens, in order of
 * preference, the market page for packageName, a URL chooser for openUrl, or MainActivity. An
 * intent without the extra, or with any other action, does nothing.
 */
package com.ixlevia.telmelix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.utils.ActivityNavigationHelper;
import com.ixlevia.telmelix.utils.AnalyticsSettings;
import com.ixlevia.telmelix.visual.MainActivity;

import java.util.Map;

public class PushActionBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        RemoteMessage message = intent.getParcelableExtra("REMOTE_MSG");
        if (message != null) {
            Map<String, String> data = message.getData();
            // A missing key gives an empty id. Below, the literal text "null" counts the same as
            // empty, so in neither case is a preset event logged.
            String id = data.containsKey("preset_name") ? data.get("preset_name") : "";

            if ("PUSH_ACTION_CANCEL".equals(intent.getAction())) {
                AppCore.logEvent("new_push_notification_cancelled");

                if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                    AnalyticsSettings.source = "PushPreset_v2";
                    AppCore.logEventPairs("PushPreset_v2", new String[] {"id", id, "status", "cancelled"});
                }
            } else if ("PUSH_ACTION_CLICK".equals(intent.getAction())) {
                String packageName = data.containsKey("packageName") ? data.get("packageName") : "";
                String url = data.containsKey("openUrl") ? data.get("openUrl") : "";

                AppCore.logEvent("new_push_notification_opened");

                if (!TextUtils.isEmpty(id) && !"null".equals(id)) {
                    AnalyticsSettings.source = "PushPreset_v2";
                    AppCore.logEventPairs("PushPreset_v2", new String[] {"id", id, "status", "opened"});
                }

                // packageName wins over openUrl when both are present; with neither, the app
                // itself is opened.
                if (!TextUtils.isEmpty(packageName)) {
                    ActivityNavigationHelper.openMarketPage(context, packageName);
                } else if (!TextUtils.isEmpty(url)) {
                    ActivityNavigationHelper.openUrlChooser(context, url);
                } else {
                    Intent startMainActivity = new Intent(context, MainActivity.class);
                    startMainActivity.setAction("ACTION_CLICK_ON_PUSH");
                    startMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The receiver's context is not an Activity, so NEW_TASK is required to start
                    // an activity from it; CLEAR_TOP removes activities above an existing
                    // MainActivity in that task instead of stacking another one.
                    startMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startMainActivity);
                }
            }
        }
    }
}
