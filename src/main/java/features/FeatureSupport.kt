package features

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.WindowManager

/** The MRAID features that this device and app offer a creative (mraid.supports). */
object FeatureSupport {
    @JvmStatic
    fun getFeatures(context: Context): Map<String, Boolean> {
        val telephony = context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        return mapOf(
            "sms" to telephony,
            "tel" to telephony,
            "calendar" to isGranted(context, Manifest.permission.WRITE_CALENDAR),
            "storePicture" to isStorePictureSupported(context),
            "inlineVideo" to isHardwareAccelerated(context)
        )
    }

    /** From Android 10 on, pictures go to the shared media store without a permission. */
    @JvmStatic
    fun isStorePictureSupported(context: Context): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
            isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun isGranted(context: Context, permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    private fun isHardwareAccelerated(context: Context): Boolean {
        val window = (context as? Activity)?.window ?: return false
        return window.attributes.flags and WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED != 0
    }
}
