/*
 * Adapts static UXCam SDK calls to SdkBridgeApi, passing a fixed true argument to both the
 * permission helper and the root-URL helper.
 */
package app.session

import android.content.Context
import app.util.RecordingPermissions
import app.util.RootUrlProvider
import com.uxcam.UXCam

class UXCamSdkBridge : SdkBridgeApi {
    override fun getPendingUploads(): Int = UXCam.pendingUploads()
    override fun isRecordingAllowed(context: Context): Boolean {
        return RecordingPermissions.isAllowed(context, true)
    }

    override fun getRootUrl(): String = RootUrlProvider.getRootUrl(true)
}
