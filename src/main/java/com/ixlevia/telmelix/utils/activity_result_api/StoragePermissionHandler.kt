/*
 * Runs an action, the callback, only once storage permissions are granted. It uses two launchers
 * from the host activity's result registry: one asks for the permissions, the other opens the
 * app's system settings page. The handler observes the host's lifecycle: onCreate registers the
 * launchers and onDestroy unregisters them and drops its references, so the launch methods only
 * work between those two events. When permission is refused, a dialog either asks again or sends
 * the user to settings. The end of each path reports to the shared pendingCallback.
 */
package com.ixlevia.telmelix.utils.activity_result_api

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import kotlinx.coroutines.delay

class StoragePermissionHandler : DefaultLifecycleObserver {

    private var activity: ComponentActivity? = null
    /**
     * The identifier is appended to both registry keys, so handlers with different identifiers in
     * one activity get distinct launcher keys.
     */
    private val identifier: Int
    private var callback: (() -> Unit)?
    private val storagePermissions: PermissionUtils.StoragePermissions
    private val lifecycleOwner: LifecycleOwner

    private lateinit var requestStoragePermissions: ActivityResultLauncher<Array<String>>
    private lateinit var openAppSettings: ActivityResultLauncher<Intent>

    private var rationaleDialog: SimpleDialogFragment? = null
    /**
     * Set to true just before the system permission request is launched. It is cleared when the
     * result arrives and on destroy.
     */
    var requestPending = false

    constructor(activity: AppCompatActivity, identifier: Int, callback: () -> Unit) :
            this(activity, identifier, PermissionUtils.StoragePermissions(PermissionUtils.getStoragePermissions()), callback)

    constructor(
        activity: AppCompatActivity,
        identifier: Int,
        storagePermissions: PermissionUtils.StoragePermissions,
        callback: () -> Unit
    ) {
        this.activity = activity
        this.identifier = identifier
        this.callback = callback
        this.storagePermissions = storagePermissions
        this.lifecycleOwner = activity
        activity.lifecycle.addObserver(this)
    }

    constructor(fragment: Fragment, identifier: Int, callback: () -> Unit) :
            this(fragment, identifier, PermissionUtils.StoragePermissions(PermissionUtils.getStoragePermissions()), callback)

    constructor(
        fragment: Fragment,
        identifier: Int,
        storagePermissions: PermissionUtils.StoragePermissions,
        callback: () -> Unit
    ) {
        // activity stays null here and is taken from the fragment in onCreate, so a fragment-based
        // handler has no activity until then.
        this.identifier = identifier
        this.callback = callback
        this.storagePermissions = storagePermissions
        this.lifecycleOwner = fragment
        fragment.lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (owner is Fragment) {
            activity = owner.activity
        }
        // Registering with a lifecycle owner must happen before that owner is started, which is
        // why both launchers are registered in onCreate.
        activity?.let {
            val registry = it.activityResultRegistry
            registerStoragePermissionLauncher(owner, registry)
            registerAppSettingsLauncher(owner, registry)
        }
    }

    fun runIfPermitted() {
        // The check uses the application context; when access is already granted the callback runs
        // at once and no UI is shown.
        if (storagePermissions.isGranted(AppCore.getAppContext())) {
            callback?.invoke()
        } else {
            launchWithoutPermissionCheck()
        }
    }

    /*
        This function does not check if all permissions are already granted.
        Can be used if check has earlier been performed outside.
    */
    fun launchWithoutPermissionCheck() {
        // launchWhenResumed holds the block until the owner is resumed, so neither the request nor
        // the dialog starts while the host is in the background.
        lifecycleOwner.lifecycleScope.launchWhenResumed {
            val localActivity = activity ?: return@launchWhenResumed
            if (!storagePermissions.hasPermissions(localActivity)) {
                requestPending = true
                requestStoragePermissions.launch(storagePermissions.requiredPermissions)
            } else {
                // When hasPermissions is true, the system request is skipped and the explanation
                // dialog appears after a 250 ms pause.
                delay(250)
                showPermissionDialog()
            }
        }
    }

    private fun showPermissionDialog() {
        // rationaleDialog is cleared by either button and by onDestroy.
        if (rationaleDialog != null) return // вдруг уже показывается

        val currActivity = activity ?: return
        // Only the first permission decides the message. shouldShowRequestPermissionRationale is
        // false when the user has never been asked or has chosen not to be asked again. In that
        // case OK opens the settings page instead of asking again.
        val shouldShowRationale = currActivity.shouldShowRequestPermissionRationale(storagePermissions.permissions[0])

        val dialog = SimpleDialogFragment.newBuilder()
            .setTitleId(R.string.need_storage_permissions)
            .setPositiveTextId(R.string.ok)
            .setMessageId(
                if (shouldShowRationale) R.string.permissions_reason_message
                else R.string.permissions_must_be_granted
            )
            .setNegativeTextId(R.string.cancel)
            .setCancelable2(false)
            .build()

        dialog.setButtonListener(PermissionDialogCallback(shouldShowRationale, this, currActivity))

        dialog.show(currActivity)

        rationaleDialog = dialog
    }

    class PermissionDialogCallback(
        private val shouldShowRationale: Boolean,
        private val handler: StoragePermissionHandler,
        private val activity: ComponentActivity
    ) : SimpleDialogFragment.ButtonListener() {
        override fun onNegativeClick() {
            // Cancel ends the flow without running the callback.
            super.onNegativeClick()
            pendingCallback?.onFinished()
            handler.rationaleDialog = null
        }

        override fun onPositiveClick() {
            // onAccepted fires before either launch, and the matching onFinished comes from the
            // result handlers.
            pendingCallback?.onAccepted()
            if (shouldShowRationale) {
                handler.requestPending = true
                handler.requestStoragePermissions.launch(handler.storagePermissions.requiredPermissions)
            } else {
                handler.openAppSettings.launch(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:" + activity.packageName))
                )
            }
            handler.rationaleDialog = null
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Unregistering releases the registry keys, so a later handler with the same identifier
        // can register them again.
        requestStoragePermissions.unregister()
        openAppSettings.unregister()
        rationaleDialog?.dismissAllowingStateLoss()
        rationaleDialog = null
        // The companion's pendingCallback is not cleared here, because it is shared by all
        // handlers.
        callback = null
        activity = null
        requestPending = false
    }

    private fun registerStoragePermissionLauncher(
        owner: LifecycleOwner,
        registry: ActivityResultRegistry
    ) {
        requestStoragePermissions = registry.register(
            STORAGE_PERMISSIONS_KEY + identifier,
            owner,
            ActivityResultContracts.RequestMultiplePermissions()
        ) { resultMap ->
            onStoragePermissionResult(resultMap)
        }
    }

    private fun onStoragePermissionResult(resultMap: Map<String, Boolean>) {
        requestPending = false
        // RequestMultiplePermissions gives an empty map when the request is cancelled. In that
        // case neither the callback nor pendingCallback is notified.
        if (resultMap.isEmpty()) return

        if (storagePermissions.allGranted(resultMap)) {
            callback?.invoke()
        } else {
            // A refusal shows the dialog again. onFinished still fires below, even though the
            // dialog may continue the flow.
            showPermissionDialog()
        }
        pendingCallback?.onFinished()
    }

    private fun registerAppSettingsLauncher(
        owner: LifecycleOwner,
        registry: ActivityResultRegistry
    ) {
        openAppSettings = registry.register(
            APP_SETTINGS_KEY + identifier,
            owner,
            ActivityResultContracts.StartActivityForResult()
        ) { onAppSettingsResult(it) }
    }

    private fun onAppSettingsResult(result: ActivityResult) {
        // The result code from the settings screen is ignored; the permissions are checked again
        // on return.
        if (storagePermissions.isGranted(activity!!)) {
            callback?.invoke()
        }
        pendingCallback?.onFinished()
    }

    /**
     * pendingCallback lives in the companion, so every handler reports to whichever indicator was
     * assigned last.
     */
    companion object {
        private const val STORAGE_PERMISSIONS_KEY = "SPH_STORAGE_PERMISSIONS_KEY"
        private const val APP_SETTINGS_KEY = "SPH_APP_SETTINGS_KEY"

        // Notified when the user accepts the permission dialog and when the permission flow ends
        var pendingCallback: ProgressIndicator? = null
    }
}
