/*
 * Builds and launches intents for sharing media and the app itself, opening store and web pages,
 * social and video apps, the photo picker, support email, and in-app activities. Most methods try
 * an app-specific intent first and fall back to a browser URL or a system chooser when no handler
 * exists. The share path filters out this package and moves five favoured targets to the front of
 * the chooser's list.
 */
package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ixlevia.telmelix.R;
import com.ixlevia.multiselection.visual.SelectionPhotosActivity;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.utils.stats.PureAnalytics;
import com.ixlevia.telmelix.visual.MainActivity;

import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for handling activity navigation and intents.
 *
 * This class provides utility methods for creating common intents,
 * starting activities, and handling intent-related operations.
 */
public final class ActivityNavigationHelper {

    // ==================== Share Operations ====================

    /**
     * Creates an intent for sharing a photo or video.
     *
     * @param context Android context
     * @param photoPath The file to share
     * @return Intent configured for sharing
     */
    public static Intent createShareIntent(Context context, PhotoPath photoPath) {
        Uri shareUri;
        // Uses the stored uri string when present. Otherwise it resolves the file path to a
        // MediaStore uri through FileUtils.
        if (TextUtils.isEmpty(photoPath.getUri())) {
            shareUri = FileUtils.getMediaStoreUri(context, photoPath.getPath(), true);
        } else {
            shareUri = Uri.parse(photoPath.getUri());
        }

        Uri uri = shareUri;
        String type = context.getContentResolver().getType(uri);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // The MIME type comes from the content resolver and is mapped back to an extension. Only
        // an extension ending in mp4 switches the type to video, and everything else is shared as
        // an image.
        String ext = mimeTypeMap.getExtensionFromMimeType(type);

        Intent share = new Intent(Intent.ACTION_SEND);
        if (!TextUtils.isEmpty(ext) && ext.endsWith("mp4")) {
            share.setType("video/mp4");
        } else {
            share.setType("image/*");
        }
        share.putExtra(Intent.EXTRA_STREAM, uri);

        PackageManager pm = context.getPackageManager();
        // Lists every activity that can take this share, so each one can be wrapped as a labeled
        // target.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(share, PackageManager.GET_META_DATA);
        List<LabeledIntent> intentList = new ArrayList<>();
        List<LabeledIntent> firstIntentList = new ArrayList<>();

        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                String packageName = info.activityInfo.packageName;
                // Removes this package from the targets so it does not offer to share to itself.
                if (!"com.ixlevia.telmelix".equals(packageName)) {
                    Intent targetedShare = new Intent(share.getAction())
                            .setType(share.getType())
                            .putExtra(Intent.EXTRA_STREAM, uri)
                            .setComponent(new ComponentName(packageName, info.activityInfo.name))
                            .setPackage(packageName);
                    // These five packages go to the front list. All other targets keep the order
                    // the package manager returned.
                    switch (packageName) {
                        case "com.whatsapp":
                        case "com.viber.voip":
                        case "com.facebook.katana":
                        case "com.twitter.android":
                        case "com.instagram.android":
                            firstIntentList.add(new LabeledIntent(targetedShare, packageName, info.labelRes, info.icon));
                            break;
                        default:
                            intentList.add(new LabeledIntent(targetedShare, packageName, info.labelRes, info.icon));
                            break;
                    }
                }
            }
        }

        // The custom target list is used only when at least one non-favoured target exists. If the
        // only targets are favoured ones, the plain chooser below is returned and they are not
        // placed first.
        if (!intentList.isEmpty()) {
            intentList.addAll(0, firstIntentList);
            Intent last;
            // Above API 28 the generic share intent is the chooser base and every labeled intent
            // is offered as an initial intent. On 28 and below the first labeled intent, a
            // favoured one when any exist, is removed and used as the base instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                last = share;
            } else {
                last = intentList.remove(0);
            }
            Intent chooserIntent = Intent.createChooser(last, context.getResources().getText(R.string.intent_title));
            // The labeled intents are passed as extra chooser entries ahead of the system's own
            // list.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}));
            return chooserIntent;
        } else {
            return Intent.createChooser(share, context.getResources().getText(R.string.intent_title));
        }
    }

    // ==================== Rating & Market Operations ====================

    /**
     * Opens the app's page in Google Play Store for rating.
     *
     * @param activity Current activity
     */
    /** Puts the text on the clipboard, as when an error's details are copied for support. */
    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void rateApp(Activity activity) {
        openMarketOrWeb(activity, "com.ixlevia.telmelix");
    }

    /**
     * Opens a specific app's page in Google Play Store.
     *
     * @param context Android context
     * @param packageName Package name of the app
     */
    public static void openMarketPage(Context context, String packageName) {
        openMarketOrWeb(context, packageName);
    }

    /**
     * Opens a URL in any capable browser with a chooser.
     *
     * @param context Android context
     * @param url URL to open
     */
    public static void openUrlChooser(Context context, String url) {
        // Any failure to start the chooser is only logged, so a missing browser never crashes the
        // caller.
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Intent i = Intent.createChooser(goToMarket, "");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Opens the market page or web page for a package.
     *
     * @param context Android context
     * @param packageName Package name
     */
    private static void openMarketOrWeb(Context context, String packageName) {
        // Tries the store app scheme first. NEW_TASK allows a non-activity context to launch it.
        try {
            String transform = "market://details?id=" + packageName;
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(transform));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (Exception e) {
            // The web fallback is not guarded, so if no browser handles it the exception reaches
            // the caller.
            String transform = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(transform));
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        }
    }

    // ==================== Social Media Operations ====================

    /**
     * Opens a social media app/profile.
     *
     * @param context Android context
     * @param packageName Package name of the social app
     */
    public static void openSocialProfile(Context context, String packageName) {
        // Only four package names have a profile mapping. Any other package leaves both uris null
        // and nothing is launched.
        Uri uri = null, alternateUri = null;
        if ("com.facebook.katana".equals(packageName)) {
            uri = Uri.parse("fb://page/100000000000000");
            alternateUri = Uri.parse("https://www.facebook.com/examplestudio");
        } else if ("com.twitter.android".equals(packageName)) {
            uri = Uri.parse("twitter://user?user_id=10000000");
            alternateUri = Uri.parse("https://twitter.com/examplestudio");
        } else if ("com.google.android.youtube".equals(packageName)) {
            uri = Uri.parse("https://www.youtube.com/channel/UCexamplechannel0000000/videos");
            alternateUri = Uri.parse("https://www.youtube.com/channel/UCexamplechannel0000000/videos");
        } else if ("com.instagram.android".equals(packageName)) {
            uri = Uri.parse("http://instagram.com/_u/exampleapp");
            alternateUri = Uri.parse("https://instagram.com/exampleapp");
        }

        if (uri != null && alternateUri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Restricting the intent to the given package makes a failure throw when that app
                // is missing, which triggers the browser chooser fallback.
                intent.setPackage(packageName);
                context.startActivity(intent);
            } catch (Exception e) {
                context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, alternateUri), ""));
            }
        }
    }

    /**
     * Opens YouTube playlist.
     *
     * @param context Android context
     * @param playlistId Playlist ID
     */
    public static void openYoutubePlaylist(Context context, String playlistId) {
        // No fallback or catch here, so a missing handler throws to the caller.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/playlist?list=" + playlistId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    /**
     * Opens YouTube video.
     *
     * @param context Android context
     * @param videoId Video ID
     */
    public static void openYoutubeVideo(Context context, String videoId) {
        // The app-specific video scheme is tried first. Only ActivityNotFoundException falls back
        // to a web URL in a chooser, and other exceptions propagate.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("vnd.youtube:" + videoId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + videoId));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intent, ""));
        }
    }

    /**
     * Opens YouTube app with URL.
     *
     * @param context Android context
     * @param url YouTube URL
     */
    public static void openYoutubeApp(Context context, String url) {
        // The same URL serves both as the in-app target and as the browser fallback.
        Uri uri = null, alternateUri = null;
        uri = Uri.parse(url);
        alternateUri = Uri.parse(url);

        if (uri != null && alternateUri != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Pinning the package makes the launch fail when the app is absent, so the chooser
                // fallback runs instead.
                intent.setPackage("com.google.android.youtube");
                context.startActivity(intent);
            } catch (Exception e) {
                context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, alternateUri), ""));
            }
        }
    }

    // ==================== Photo Selection ====================

    /**
     * Starts photo selection activity.
     *
     * @param activity Current activity
     * @param requestCode Activity request code
     * @param isFromCollage Whether this is from collage
     * @param isMultiSelect Whether multi-selection is allowed
     * @param count Pictures count
     */
    public static void startPhotoSelection(Activity activity, int requestCode,
                                          boolean isFromCollage, boolean isMultiSelect, int count) {
        Intent intent = new Intent(activity, SelectionPhotosActivity.class);
        // The caller's class is passed so the selection screen can tell which screen started it,
        // along with the collage, count and multi-select options under these extra keys.
        intent.putExtra("FROM_CLASS", activity.getClass());
        intent.putExtra("IS_FROM_COLLAGE", isFromCollage);
        intent.putExtra("PICTURES_COUNT", count);
        intent.putExtra("IS_MULTI_SELECT", isMultiSelect);
        activity.startActivityForResult(intent, requestCode);
    }

    // ==================== Email Operations ====================

    /**
     * Sends support email with app info.
     *
     * @param activity Current activity
     * @param messageText Additional message text
     */
    public static void sendSupportEmail(Activity activity, String messageText) {
        final String deviceInfo = buildDeviceInfo();
        final String userInfo = "User ID: " + PureAnalytics.uid + "\n\n";
        final String subject = buildSubject(activity);
        // The body is the device line, the user id line, then the caller's text. A null message
        // gives just the two info lines.
        final String text = messageText != null ? deviceInfo + userInfo + messageText : deviceInfo + userInfo;

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" })
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        // ACTION_SENDTO with a bare mailto uri limits the targets to email handlers, while the
        // recipient, subject and body travel as extras.
        intent.setAction(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));

        activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.intent_title)));
    }

    /**
     * Sends support email with attached file.
     *
     * @param activity Current activity
     * @param messageText Additional message text
     * @param fileUri URI of file to attach
     */
    public static void sendFileToSupport(Activity activity, String messageText, Uri fileUri) {
        final String deviceInfo = buildDeviceInfo();
        final String userInfo = "User ID: " + PureAnalytics.uid + "\n\n";
        final String subject = buildSubject(activity);
        final String text = messageText != null ? deviceInfo + userInfo + messageText : deviceInfo + userInfo;

        // ACTION_SEND can carry the attachment stream, and the read-uri grant lets the receiving
        // app open fileUri.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .putExtra(Intent.EXTRA_STREAM, fileUri)
                .putExtra(Intent.EXTRA_EMAIL, new String[] { "support@studio.example" })
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        // The selector limits resolution to mailto handlers while the outer ACTION_SEND still
        // carries the attachment.
        intent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));

        activity.startActivity(Intent.createChooser(intent, activity.getResources().getText(R.string.intent_title)));
    }

    /**
     * Builds device information string.
     */
    private static String buildDeviceInfo() {
        // Produces one line such as the OS release, then the brand and model, ending with a
        // newline.
        return "OS: " + android.os.Build.VERSION.RELEASE + "; Device: " + android.os.Build.BRAND + " " + android.os.Build.MODEL + ";\n";
    }

    /**
     * Builds email subject string.
     */
    private static String buildSubject(Activity activity) {
        // Adds the current millisecond time, so each report's subject carries a distinct ID.
        return activity.getResources().getString(R.string.editor_report) + "; v.2.7.13.3738; ID:" + System.currentTimeMillis();
    }

    // ==================== App Sharing ====================

    /**
     * Opens share dialog for the app.
     *
     * @param activity Current activity
     */
    public static void shareApp(Activity activity) {
        // Plain-text share whose chooser title reuses the share_app_text string.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text));
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text) + "\n" + "market://details?id=" + activity.getPackageName());

        activity.startActivity(Intent.createChooser(sharingIntent, activity.getString(R.string.share_app_text)));
    }

    // ==================== Activity Navigation ====================

    /**
     * Starts an activity, clearing the activities above it.
     *
     * @param context Android context
     * @param activityClass Activity class to start
     */
    public static void startActivity(Context context, Class<?> activityClass) {
        startActivityWithExtras(context, activityClass, null);
    }

    /**
     * Starts an activity with extras, clearing the activities above it.
     *
     * @param context Android context
     * @param activityClass Activity class to start
     * @param extras Bundle of extras
     */
    public static void startActivityWithExtras(Context context, Class<?> activityClass, Bundle extras) {
        // A null extras bundle is skipped, so startActivity and openMainActivity launch with no
        // extras.
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // CLEAR_TOP drops activities above an existing instance of the target. NEW_TASK is
        // required when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the MainActivity.
     *
     * @param context Android context
     */
    public static void openMainActivity(Context context) {
        startActivityWithExtras(context, MainActivity.class, null);
    }

    /**
     * Starts the MainActivity with extras.
     *
     * @param context Android context
     * @param extras Bundle of extras
     */
    public static void openMainActivityWithExtras(Context context, Bundle extras) {
        startActivityWithExtras(context, MainActivity.class, extras);
    }

    /**
     * Called after a screen's own back handling: a screen that was the task's only one (opened from
     * outside the app) leads back to the start screen instead of leaving the app.
     */
    public static void onBackPressed(Activity activity) {
        if (activity.isTaskRoot()) {
            openMainActivity(activity);
        }
    }
}
