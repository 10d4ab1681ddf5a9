/*
 * Decides how the user picks a photo and routes the picked URI back through
 * PickMediaHandler.callback. When neither the local photo library flag nor the remote library
 * config is on, showMediaPicker opens the media picker directly; otherwise it shows
 * PhotoSourceDialog, whose listener callbacks start PhotoLibraryActivity, the text-to-image screen
 * or, on cancel, the media picker. Result launchers are registered on the hosting fragment or
 * activity at construction and unregistered on destroy. For a fragment host, the activity
 * reference is filled in on create.
 */
package com.ixlevia.telmelix.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.utils.activity_result_api.PickMediaHandler
import com.ixlevia.telmelix.utils.config.AppRemoteConfig
import com.ixlevia.telmelix.visual.PhotoSourceDialog
import com.ixlevia.telmelix.visual.Text2ImageActivity
import com.ixlevia.telmelix.visual.photo_library.PhotoLibraryActivity

class PhotoPickerLauncher : PhotoSourceDialog.Listener, DefaultLifecycleObserver {
    /**
     * For a fragment host this is null until onCreate runs; for either host it is null again after
     * onDestroy. The dialog and both intents depend on it.
     */
    private var activity: FragmentActivity? = null
    private val pickMediaHandler: PickMediaHandler
    private val showPhotoLibrary: Boolean
    private val remotePhotoLibraryEnabled: Boolean
    private var textToImageLauncher: ActivityResultLauncher<Intent>? = null
    private var photoLibraryLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Passed to the text-to-image screen as its source name; it can be changed after construction
     * with setSourceScreenName.
     */
    private var sourceScreenName: String = "unknown"

    constructor(
        fragment: Fragment,
        pickMediaHandler: PickMediaHandler,
        showPhotoLibrary: Boolean,
        sourceScreenName: String = "unknown"
    ) {
        // The remote library flag is read once here, so later config changes do not affect this
        // instance.
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        remotePhotoLibraryEnabled = remoteConfig.libraryConfig().isRemoteLibraryEnabled
        this.pickMediaHandler = pickMediaHandler
        this.showPhotoLibrary = showPhotoLibrary
        this.sourceScreenName = sourceScreenName
        // Launchers must be registered before the host reaches STARTED, as the Activity Result API
        // requires, so this object has to be built early in the host's lifecycle.
        registerFragmentLaunchers(fragment)
        fragment.lifecycle.addObserver(this)
    }

    constructor(
        activity: FragmentActivity,
        pickMediaHandler: PickMediaHandler,
        showPhotoLibrary: Boolean,
        sourceScreenName: String
    ) {
        val remoteConfig = AppCore.getTemplates().getConfig(false) as AppRemoteConfig
        val libraryConfig = remoteConfig.libraryConfig()
        remotePhotoLibraryEnabled = libraryConfig.isRemoteLibraryEnabled
        this.activity = activity
        this.pickMediaHandler = pickMediaHandler
        this.showPhotoLibrary = showPhotoLibrary
        this.sourceScreenName = sourceScreenName
        activity.lifecycle.addObserver(this)
        registerActivityLaunchers(activity)
    }

    fun setSourceScreenName(sourceScreenName: String) {
        this.sourceScreenName = sourceScreenName
    }

    fun showMediaPicker() {
        // Without any extra source to offer, open the media picker directly
        if (!showPhotoLibrary && !remotePhotoLibraryEnabled) {
            pickMediaHandler.pickMedia()
        } else {
            // With a fragment host, nothing is shown before onCreate has set activity.
            activity?.let {
                val dialog = PhotoSourceDialog.create(showPhotoLibrary)
                dialog.setListener(this)
                dialog.show(it)
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Only fragment hosts need this; the activity constructor sets activity directly.
        if (owner is Fragment) {
            activity = owner.activity
        }
    }

    override fun openPhotoLibrary() {
        val intent = Intent(activity, PhotoLibraryActivity::class.java)
        photoLibraryLauncher?.launch(intent)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        activity = null
        // After this, launch requests through the nulled launchers are silently ignored.
        textToImageLauncher?.unregister()
        textToImageLauncher = null

        photoLibraryLauncher?.unregister()
        photoLibraryLauncher = null
    }

    override fun onTextToImageRequested() {
        // Feature 135 is passed to RemoteFeatureDialogHelper together with launchText2Image as the
        // lambda to run; activity must be non-null here or this throws.
        RemoteFeatureDialogHelper.showRemoteFeature(activity!!, 135) {
            launchText2Image()
        }
    }

    override fun onCancelled() {
        // Dismissing the source dialog falls back to the media picker.
        pickMediaHandler.pickMedia()
    }

    private fun launchText2Image() {
        val intent = Intent(activity, Text2ImageActivity::class.java)
            .putExtra("ARG_MENU_ID", 99)
            .putExtra(Text2ImageActivity.SOURCE_NAME_KEY, sourceScreenName)
        textToImageLauncher?.launch(intent)
    }

    private fun registerFragmentLaunchers(fragment: Fragment) {
        textToImageLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onFragmentTextResult(result) }

        photoLibraryLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onFragmentLibraryResult(result) }
    }

    private fun registerActivityLaunchers(activity: FragmentActivity) {
        textToImageLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onActivityTextResult(result) }

        photoLibraryLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onActivityLibraryResult(result) }
    }

    /**
     * Each result handler wraps the ARG_RESULT_URI extra in a one-element list for the callback;
     * results other than RESULT_OK, such as a back press, are ignored.
     */
    private fun onFragmentTextResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            pickMediaHandler.callback?.invoke(listOf(Uri.parse(result.data?.getStringExtra("ARG_RESULT_URI"))))
        }
    }

    private fun onFragmentLibraryResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            pickMediaHandler.callback?.invoke(listOf(Uri.parse(result.data?.getStringExtra("ARG_RESULT_URI"))))
        }
    }

    private fun onActivityTextResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            pickMediaHandler.callback?.invoke(listOf(Uri.parse(result.data?.getStringExtra("ARG_RESULT_URI"))))
        }
    }

    private fun onActivityLibraryResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            pickMediaHandler.callback?.invoke(listOf(Uri.parse(result.data?.getStringExtra("ARG_RESULT_URI"))))
        }
    }
}
