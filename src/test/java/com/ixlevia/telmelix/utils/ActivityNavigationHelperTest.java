package com.ixlevia.telmelix.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;

import com.ixlevia.telmelix.data.PhotoPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** J-share-links: the share chooser offers the photo to every other app, the favoured messengers first, never to this app. */
@RunWith(RobolectricTestRunner.class)
public class ActivityNavigationHelperTest {

    @Test
    public void favouredAppsComeFirstAndThisAppIsLeftOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : new String[]{"org.gallery", "com.whatsapp", app.getPackageName()}) {
            ComponentName target = new ComponentName(pkg, pkg + ".Share");
            pm.addActivityIfNotPresent(target);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addDataType("image/*");
            pm.addIntentFilterForActivity(target, filter);
        }
        Uri photo = Uri.parse("file:///sdcard/Pictures/result.jpg");

        Intent chooser = ActivityNavigationHelper.createShareIntent(app, PhotoPath.create(null, photo.toString()));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM));
        Parcelable[] targets = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, targets.length);
        assertEquals("com.whatsapp", ((Intent) targets[0]).getPackage());
        assertEquals("org.gallery", ((Intent) targets[1]).getPackage());
        assertEquals(photo, ((Intent) targets[0]).getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
