/*
 * Wraps a storage-permission request for an activity using the Activity Result API. The handler
 * adds itself as a lifecycle observer once the activity is created, and onCreate registers the
 * launcher, so requestStoragePermission can only launch after that. A request calls back at once
 * when permission is already held, or shows a rationale or explanation dialog whose confirmation
 * launches the system request. A grant triggers callback, and a denial shows the rationale dialog
 * again.
 */
package com.ixlevia.telmelix.utils

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

class StoragePermissionHandler(
    private val activity: AppCompatActivity,
    private val identifier: Int,
    private val callback: () -> Unit
) : DefaultLifecycleObserver {

    private lateinit var requestPermissions: ActivityResultLauncher<Array<String>>

    private val permissions: Array<String> = PermissionUtils.getStoragePermissions()

    init {
        // Adding an observer to a lifecycle already in CREATED makes the lifecycle dispatch
        // onCreate to it right away, which registers the launcher.
        activity.lifecycleScope.launchWhenCreated {
            activity.lifecycle.addObserver(this@StoragePermissionHandler)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // identifier keeps registry keys apart per handler, e.g. 3 gives RequestPermission3;
        // passing owner ties the registration to that lifecycle.
        requestPermissions = activity.activityResultRegistry.register(
            "RequestPermission$identifier",
            owner,
            ActivityResultContracts.RequestMultiplePermissions(),
            ::onPermissionResult
        )
    }

    private fun onPermissionResult(permissions: Map<String, Boolean>) {
        // Only the first permission decides the outcome; a missing entry counts as denied because
        // null is not true.
        val isGranted = permissions[this.permissions[0]] == true

        if (isGranted) {
            callback()
        } else {
            requestWithRationale()
        }
    }

    private fun requestWithRationale() {
        PermissionUtils.showRationaleDialog(activity, false) { _ ->
            requestPermissions.launch(permissions)
        }
    }

    fun requestStoragePermission() {
        if (!PermissionUtils.hasStoragePermission()) {
            if (activity.shouldShowRequestPermissionRationale(permissions[0])) {
                requestWithRationale()
            } else {
                PermissionUtils.showPermissionDialog(activity) { _ ->
                    requestPermissions.launch(permissions)
                }
            }
        } else {
            callback()
        }
    }
}
