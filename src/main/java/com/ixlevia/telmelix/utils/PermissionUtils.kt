package com.ixlevia.telmelix.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * Storage and media permissions for the Android version the app runs on. [init] is called once
 * from the application start with the application context.
 */
object PermissionUtils {
    private const val PREFS_NAME = "permission_utils"
    private const val KEY_STORAGE_ASKED = "storage_permission_asked"

    private lateinit var appContext: Context

    /**
     * A set of permissions asked for together: [permissions] decide the result, and
     * [requiredPermissions] are what the request launches with.
     */
    class StoragePermissions(val permissions: Array<String>) {
        val requiredPermissions: Array<String>
            get() = permissions

        fun isGranted(context: Context): Boolean = permissions.all { isGranted(context, it) }

        fun hasPermissions(activity: Activity): Boolean = isGranted(activity)

        fun allGranted(result: Map<String, Boolean>): Boolean = permissions.all { result[it] == true }
    }

    /** Type of the result callback that FileUtils' deprecated content chooser accepts. */
    interface PickerCallback

    @JvmStatic
    fun init(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** The permissions that give read access to the user's photos on this Android version. */
    @JvmStatic
    fun getStoragePermissions(): Array<String> = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        else -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** What the media picker asks for; on Android 14 the partial (user-selected) grant is accepted too. */
    @JvmStatic
    fun getRequiredPermissions(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
        } else {
            getStoragePermissions()
        }

    /** The permission whose result decides a storage request. */
    @JvmStatic
    fun getStoragePermissionKey(): String = getStoragePermissions()[0]

    @JvmStatic
    fun hasStoragePermission(): Boolean = getStoragePermissions().all { isGranted(appContext, it) }

    @JvmStatic
    fun hasStoragePermissions(): Boolean = hasStoragePermission()

    /** Full or, on Android 14, partial access to the user's photos. */
    @JvmStatic
    fun hasPermissions(): Boolean = hasStoragePermission() || hasUserSelectedMediaAccess(appContext)

    /** Full access to shared storage, so the "external" media volume can be listed. */
    @JvmStatic
    fun hasExternalStorageAccess(): Boolean = hasStoragePermission()

    /** Android 14 partial access: the user picked some photos instead of allowing all. */
    @JvmStatic
    fun hasUserSelectedMediaAccess(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
            !isGranted(context, Manifest.permission.READ_MEDIA_IMAGES) &&
            isGranted(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

    @JvmStatic
    fun isUserSelectedPermissionGranted(context: Context): Boolean = hasUserSelectedMediaAccess(context)

    /**
     * True once the permission was asked for before and the system will no longer show its
     * dialog (the user chose not to be asked again). The first call records the request that
     * the caller is about to make.
     */
    @JvmStatic
    fun isPermanentlyDenied(activity: Activity): Boolean {
        val prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        if (!prefs.getBoolean(KEY_STORAGE_ASKED, false)) {
            prefs.edit().putBoolean(KEY_STORAGE_ASKED, true).apply()
            return false
        }
        return !activity.shouldShowRequestPermissionRationale(getRequiredPermissions()[0])
    }

    /** Records the request and hands the activity to [request], which launches it. */
    @JvmStatic
    fun requestStoragePermissions(activity: Activity, request: (Activity) -> Unit) {
        activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit().putBoolean(KEY_STORAGE_ASKED, true).apply()
        request(activity)
    }

    private fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
