package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixlevia.telmelix.visual.MainMenuActivity;

/**
 * Hears when an activity begins and ends its work, and opens a picked image in the editor hub with
 * the extras the caller gives (the tool to open first, the pack to select).
 */
public abstract class ActivityCallbacks {
    public abstract void onActivityBegin(Activity activity, int id);

    public abstract void onActivityEnd(Activity activity, int id);

    /**
     * Starts the editor hub on the image at uri; extras go along with the intent.
     */
    public void open(Activity activity, Uri uri, Bundle extras) {
        Intent intent = new Intent(activity, MainMenuActivity.class);
        intent.putExtra("FILE_URI", uri.toString());
        intent.putExtra("INTENT_ACTIVITY_CLASS_NAME", activity.getClass().getSimpleName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
