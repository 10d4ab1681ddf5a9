package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Theme attribute colours, resources looked up by name, the window's system bar colours and a
 * network check.
 */
public final class ThemeUtils {
    private ThemeUtils() {
    }

    // ---- theme colours

    /** The colour a theme attribute (such as R.attr.colorPrimary) resolves to in context's theme. */
    @ColorInt
    public static int getAttributeColor(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return ContextCompat.getColor(context, value.resourceId);
        }
        return value.data;
    }

    @ColorInt
    public static int getAttrColor(Context context, @AttrRes int attr) {
        return getAttributeColor(context, attr);
    }

    @ColorInt
    public static int getThemeColor(Context context, @AttrRes int attr) {
        return getAttributeColor(context, attr);
    }

    @ColorInt
    public static int resolveColor(Context context, @AttrRes int attr) {
        return getAttributeColor(context, attr);
    }

    @ColorInt
    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static ColorStateList getColorStateList(Context context, int colorResId) {
        return AppCompatResources.getColorStateList(context, colorResId);
    }

    /** A state list that is color in every state. */
    public static ColorStateList colorStateList(Context context, @ColorInt int color) {
        return ColorStateList.valueOf(color);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return AppCompatResources.getDrawable(context, drawableResId);
    }

    /** A plain color background that shows rippleColor when pressed. */
    public static RippleDrawable createRippleDrawable(@ColorInt int rippleColor, @ColorInt int color) {
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), new ColorDrawable(color), null);
    }

    // ---- resources by name

    /** Id of the app resource with this name and type ("string", "drawable", ...), 0 if none. */
    public static int getResourceId(String name, String type) {
        if (TextUtils.isEmpty(name)) return 0;
        Context context = AppCore.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(String name, String type) {
        return getResourceId(name, type);
    }

    public static int getResourceIdByName(String name, String type) {
        return getResourceId(name, type);
    }

    // ---- window

    /** Colours the status bar with the theme's colorPrimaryDark and the navigation bar with colorPrimary. */
    public static void applyWindowStyle(Activity activity) {
        int statusBar = getAttributeColor(activity, androidx.appcompat.R.attr.colorPrimaryDark);
        int navigationBar = getAttributeColor(activity, androidx.appcompat.R.attr.colorPrimary);
        if (statusBar != 0) activity.getWindow().setStatusBarColor(statusBar);
        if (navigationBar != 0) activity.getWindow().setNavigationBarColor(navigationBar);
    }

    public static void applyTheme(Activity activity) {
        applyWindowStyle(activity);
    }

    public static void apply(Activity activity) {
        applyWindowStyle(activity);
    }

    public static void setupActivity(Activity activity) {
        applyWindowStyle(activity);
    }

    // ---- network

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /** A missing config entry is worth a reload only when the config can be fetched. */
    public static boolean shouldCheckConfig(Context context) {
        return isNetworkAvailable(context);
    }

    // ---- picked photos

    /** The photos a picker returned: every item of a multiple pick, or its single uri; empty when none. */
    public static List<PhotoPath> getPhotoPaths(Context context, Intent data) {
        List<PhotoPath> paths = new ArrayList<>();
        if (data == null) return paths;
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) paths.add(PhotoPath.create("", uri.toString()));
            }
        } else if (data.getData() != null) {
            paths.add(PhotoPath.create("", data.getData().toString()));
        }
        return paths;
    }

    // ---- small conversions

    public static String getFileName(String path) {
        return FileIOTools.extractFileNameWithExt(path);
    }

    public static Vector<Integer> toVector(List<Integer> values) {
        return values == null ? new Vector<>() : new Vector<>(values);
    }

    public static Vector<Integer> toVector(int[] values) {
        Vector<Integer> vector = new Vector<>();
        if (values != null) {
            for (int value : values) vector.add(value);
        }
        return vector;
    }

    public static int[] fromVector(Vector<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }
}
