/*
 * Static helpers shared across the app: they detect image formats from a PhotoPath, look up
 * resources and theme attributes, build rounded, layered, state and ripple drawables, read JSON
 * files with an optional pack key, copy cookie lists, and query network, display and device state.
 * No state is shared between the methods. When a lookup misses, most of them return a neutral
 * value (null, 0, false or a fallback size) instead of failing. isJpeg and isPng both go through
 * getPhotoExtension, which prefers the file path over the URI. Several methods get the application
 * context from AppCore instead of taking a Context.
 */
package com.ixlevia.telmelix.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PhotoPath;
import com.ixlevia.telmelix.data.cookies.CloneableCookie;
import com.ixlevia.telmelix.utils.packs.PackInputStream;
import com.ixlevia.telmelix.utils.packs.PackKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import com.google.gson.stream.JsonReader;

public class ResourceUtils {

    /**
     * Returns the same fixed string on every call; nothing here derives or changes it.
     */
    public static String getMarker() {
        return "lo##$155!;;;";
    }
    
    /**
     * True when the extension ends with jpg or jpeg; a null extension, as for a PhotoPath with
     * neither a path nor a uri, gives false.
     */
    public static boolean isJpeg(Context context, PhotoPath path) {
        String ext = getPhotoExtension(context, path);
        return ext != null && (ext.endsWith("jpg") || ext.endsWith("jpeg")); 
    }
    
    public static boolean isPng(Context context, PhotoPath path) {
        String ext = getPhotoExtension(context, path);
        return ext != null && ext.endsWith("png"); 
    }

    /**
     * Whether the photo has an alpha channel, as a cut-out has: a small copy is decoded and asked.
     */
    public static boolean hasTransparency(Context context, PhotoPath path) {
        Bitmap small = BitmapLoader.loadBitmapScaled(path, 64);
        boolean hasAlpha = small != null && small.hasAlpha();
        if (small != null) {
            small.recycle();
        }
        return hasAlpha;
    }

    public static boolean isRtlLayout() {
        return AppCore.getAppContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Builds an inclusive run of consecutive ints: rangeArray(3, 6) gives size 6 - 3 + 1 = 4 and
     * {3, 4, 5, 6}. If endValue is startValue - 1 the array is empty, and any smaller endValue
     * makes the size negative, so array creation throws NegativeArraySizeException.
     */
    public static int[] rangeArray(int startValue, int endValue) {
        int size = endValue - startValue + 1;
        int[] result = new int[size];
        for (int i = 0; i < size; i++) {
            result[i] = startValue++;
        }
        return result;
    }
    
    // the file is read through a pack stream when a key is given, otherwise as plain text
    public static JsonObject readJson(String path, PackKey key) throws Exception {
        // Declared before the try so the finally block can reach whichever streams were created
        // before any exception.
        InputStream is = null;
        InputStreamReader r = null;
        JsonReader j = null;
        try {
            File file = new File(path);
            if (key != null) {
                is = new PackInputStream(new FileInputStream(file), key);
            } else {
                is = new FileInputStream(file);
            }

            r = new InputStreamReader(is, StandardCharsets.UTF_8);
            j = new JsonReader(r);

            Gson gson = new GsonBuilder().create();
            // Gson parses the whole UTF-8 text into a JsonObject instance; open, decode and parse errors
            // propagate as the declared Exception after the finally block has run.
            return gson.fromJson(r, JsonObject.class);
        } finally {
            FileIOTools.close(is);
            FileIOTools.close(r);
            FileIOTools.close(j);
        }
    }

    /**
     * Searches the app's own package first and the framework's android package only after that, so
     * an app resource hides a system one with the same name and type. A result of 0 means null
     * input or no match in either package.
     */
    public static int getResourceId(String name, String type) {
        if (name == null || type == null) {
            return 0;
        }

        Context context = AppCore.getAppContext();
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            id = Resources.getSystem().getIdentifier(name, type, "android");
        }

        return id;
    }

    /**
     * Forces a 32-bit RGBA window format and then fixes the orientation: sensor landscape (either
     * landscape direction) when AppCore reports landscape mode, otherwise portrait.
     */
    public static void applyScreenOrientation(Activity activity){
        Window appWindow = activity.getWindow();
        appWindow.setFormat(PixelFormat.RGBA_8888);

        if (AppCore.isLandscapeMode()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Returns the first element, in array order, that begins with prefix, or null when none does.
     */
    public static String findStartingWith(String[] pathArray, String prefix) {
        for (String path : pathArray) {
            if (path.startsWith(prefix)) {
                return path;
            }
        }

        return null;
    }

    /**
     * Returns a new list of cloneObject() copies in the original order. The cast to T is
     * unchecked, so a clone of another type fails only later, where the element is used as T.
     */
    public static <T extends CloneableCookie> ArrayList<T> cloneCookies(List<T> cookies) {
        ArrayList<T> list = new ArrayList<>();
        for (T cookie : cookies) {
            list.add((T) cookie.cloneObject());
        }
        return list;
    }

    /**
     * Makes the same element-by-element cloneObject() copy as cloneCookies, collected into a
     * Vector.
     */
    public static <T extends CloneableCookie> Vector<T> cloneCookiesVector(List<T> cookies) {
        Vector<T> v = new Vector<>();
        for (T cookie : cookies) {
            v.add((T) cookie.cloneObject());
        }
        return v;
    }
    
    /**
     * True on a device without telephony, which has no network country to read.
     */
    public static boolean isTelephonyDisabled() {
        return !AppCore.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Linear search that calls equals on each array element in turn.
     */
    public static boolean containsString(String[] strs, String str) {
        for (String string : strs) {
            if (string.equals(str)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Linear scan; unlike containsString, the value comes first and the array second.
     */
    public static boolean containsInt(int value, int[] arr) {
        for (int i : arr) {
            if (i == value) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Stacks two equal rounded rectangles with radius cornerRadius on every corner: a faint back
     * layer and an accent-colored front layer.
     */
    public static Drawable createRoundedBackground(int cornerRadius, int accentColor, int right, int bottom) {
        float r = cornerRadius;

        ShapeDrawable shapeDrawableSelected = new ShapeDrawable();
        // The eight values are the x and y radius of each of the four corners.
        RoundRectShape roundRectShapeSelected = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
        shapeDrawableSelected.setShape(roundRectShapeSelected);
        shapeDrawableSelected.getPaint().setColor(accentColor);

        ShapeDrawable shapeDrawableSelectedBack = new ShapeDrawable();
        RoundRectShape roundRectShapeSelectedBack = new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null);
        shapeDrawableSelectedBack.setShape(roundRectShapeSelectedBack);
        // Only the alpha is set, so the back layer keeps the paint's default color at 30 of 255
        // opacity.
        shapeDrawableSelectedBack.getPaint().setAlpha(30);
        // By default LayerDrawable insets each later layer by the padding of the earlier ones.
        // This padding therefore shrinks the front layer by right and bottom pixels and leaves a
        // strip of the faint layer visible along those two edges.
        shapeDrawableSelectedBack.setPadding(0, 0, right, bottom);

        // The order matters: the back layer is drawn first and the accent layer on top of it.
        return new LayerDrawable(new Drawable[]{shapeDrawableSelectedBack, shapeDrawableSelected});
    }

    public static StateListDrawable createPressedStateDrawable(Drawable pressedBackground, Drawable defaultBackground) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, pressedBackground);
        // StateListDrawable uses the first entry that matches and WILD_CARD matches every state,
        // so this entry must stay after the pressed one or the pressed drawable would never show.
        states.addState(StateSet.WILD_CARD, defaultBackground);

        return states;
    }

    public static String getFileExtension(String fileName) {
        return FileIOTools.extractFileExt(fileName);
    }

    public static String getFileName(String filePath) {
        return FileIOTools.extractFileName(filePath);
    }

    public static String getFileNameWithExt(String filePath) {
        return FileIOTools.extractFileNameWithExt(filePath);
    }

    public static String getParentPath(String filePath) {
        // Keeps the trailing slash, so "a/b/c.jpg" gives "a/b/". A path with no slash is returned
        // unchanged, not as an empty string.
        int pos = filePath.lastIndexOf('/');
        return pos < 0 ? filePath : filePath.substring(0, pos + 1);
    }

    @Deprecated
    public static int getThemeAttributeLegacy(Context context, int attrId) {
        // Delegates to resolveThemeAttr and passes on its result, which is 0 on failure.
        return resolveThemeAttr(context, attrId);
    }

    /**
     * Gives the screen's resources the process's current locale (the one the LOCALE_CHANGED
     * receiver leaves in Locale.getDefault()), when they still hold another one.
     */
    public static void applyLocale(Activity activity) {
        Resources res = activity.getResources();
        android.content.res.Configuration config = res.getConfiguration();
        Locale locale = Locale.getDefault();
        if (!locale.equals(config.getLocales().get(0))) {
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static String getSystemLanguage() {
        String language = Locale.getDefault().getLanguage();
        // The default locale's language can be empty, as for the root locale, in which case "en"
        // is used.
        if (TextUtils.isEmpty(language)) {
            language = "en";
        }

        return language;
    }

    public static Point getScreenSize(Context context) {
        // DisplayMetrics gives the area available to the app, which can be smaller than the
        // physical size reported by getRealDisplaySize.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isMainThread() {
        // True only when called on the thread that owns the main Looper.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }
    
    public static String getPhotoExtension(Context context, PhotoPath ph) {
        String uri = ph.getUri();
        String imageType = null;

        // A non-empty file path wins over the uri and is lower-cased before the extension is
        // extracted; the uri branches below do no lower-casing of their own.
        if (!TextUtils.isEmpty(ph.getPath())) {
            imageType = getFileExtension(ph.getPath().toLowerCase());
        } else if (!TextUtils.isEmpty(uri)) {
            Uri mUri = Uri.parse(uri);
            // For content URIs the extension comes from the provider's MIME type; a type with no
            // known mapping leaves the result null.
            if (mUri.getScheme() != null && mUri.getScheme().equals("content")) {
                ContentResolver cR = context.getContentResolver();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                imageType = mime.getExtensionFromMimeType(cR.getType(mUri));
            } else {
                // Rebuilding a file URI from the path alone drops any scheme, query or fragment
                // before the extension is read from its end.
                String url = Uri.fromFile(new File(mUri.getPath())).toString();
                imageType = MimeTypeMap.getFileExtensionFromUrl(url);
            }
        }

        // Null when both the path and the uri are empty.
        return imageType;
    }
    
    /**
     * Works like getPhotoExtension in the other direction: content URIs ask the ContentResolver,
     * and anything else maps the path's extension to a MIME type, which is null when the extension
     * is unknown.
     */
    public static String getMimeType(Uri resultUri) {
        String mimeType;
        if (resultUri.getScheme() != null && resultUri.getScheme().equals("content")) {
            ContentResolver cr = AppCore.getAppContext().getContentResolver();
            mimeType = cr.getType(resultUri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(resultUri.getPath())).toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return mimeType;
    }

    /**
     * False for a null context, when there is no active network, or when capabilities are missing;
     * otherwise both the internet and validated capabilities are required.
     */
    public static boolean hasInternetConnection(Context context) {
        boolean networkAvailable = false;

        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            if (network != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
                networkAvailable = networkCapabilities != null && isInternetValidated(networkCapabilities);
            }
        }

        return networkAvailable;
    }

    /**
     * Returns null when there is no active network or its capabilities are unavailable.
     */
    public static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        Network activeNetwork = connectivityManager.getActiveNetwork();

        NetworkCapabilities capabilities = null;
        if (activeNetwork != null) {
            capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        }

        return capabilities;
    }

    /**
     * INTERNET only says the network is meant to reach the internet, while VALIDATED means the
     * system has verified connectivity, so both are required.
     */
    private static boolean isInternetValidated(NetworkCapabilities capabilities) {
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * Builds a multi-line, tab-indented diagnostic text. The suspended line appears only when
     * FeatureFlags allows it and is the negation of NOT_SUSPENDED.
     */
    public static String getNetworkInfo(Context context) {
        String info = "Network state:";
        NetworkCapabilities capabilities = getActiveNetworkCapabilities(context);
        if (capabilities != null) {
            info += "\n\tisAbleToReachInternet: " + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            if (FeatureFlags.isSuspendedCapabilityAvailable()) {
                info += "\n\tisSuspended: " + !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_SUSPENDED);
            }
            info += "\n\tisInternetDetected: " + capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            info += "\n\tcapabilities: " + capabilities;
        } else {
            info += "\n\tnot available";
        }

        return info;
    }

    /**
     * Returns the physical display size, including system bars, from getRealSize, and falls back
     * to the DisplayMetrics size when no WindowManager is available.
     */
    public static Point getRealDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenSize(context);
        }

        Display display = wm.getDefaultDisplay();
        Point displaySize = new Point();
        display.getRealSize(displaySize);
        return displaySize;
    }

    /**
     * Heuristic: a single matching Build field is enough to return true, so a real device
     * reporting such values is also treated as an emulator.
     */
    public static boolean isEmulator() {
        String fingerprint = Build.FINGERPRINT;

        return fingerprint.startsWith("generic") ||
                fingerprint.startsWith("unknown") ||
                Build.MODEL.contains("google_sdk") ||
                Build.MODEL.contains("Emulator") ||
                Build.MODEL.contains("Android SDK built for x86") ||
                Build.MANUFACTURER.contains("Genymotion") ||
                (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * The same rounded shape serves as the visible content and as the ripple mask, so the ripple
     * is clipped to the 3-pixel corners from createRoundRect.
     */
    public static Drawable createRippleDrawable(int borderColor, int rippleColor) {
        ColorStateList list = ColorStateList.valueOf(rippleColor);
        Drawable borderBackground = createRoundRect(borderColor);
        Drawable mask = createRoundRect(borderColor);

        return new RippleDrawable(list, borderBackground, mask);
    }

    public static Drawable createRoundRect(int borderColor) {
        float[] state = new float[8];
        // All eight radii are 3, which gives four equal corners.
        Arrays.fill(state, 3);
        RoundRectShape mask = new RoundRectShape(state, null, null);
        ShapeDrawable drawable = new ShapeDrawable(mask);
        drawable.getPaint().setColor(borderColor);

        return drawable;
    }

    public static int getStatusBarHeight(Context context) {
        // The framework dimension is looked up by name at runtime; an id of 0 means it does not
        // exist, and the height then stays 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;

        if (id > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(id);
        }

        return statusBarHeight;
    }

    /**
     * Resolves the attribute through the context's theme, following references, and returns the
     * raw data word. It returns 0 for a null context or an unresolved attribute, which callers
     * cannot tell apart from a real value of 0.
     */
    public static int resolveThemeAttr(Context context, int attrId) {
        TypedValue typedValue = new TypedValue();
        if (context != null && context.getTheme().resolveAttribute(attrId, typedValue, true)) {
            return typedValue.data;
        }

        return 0;
    }
}
