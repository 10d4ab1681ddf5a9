/*
 * Runs a system file picker for media and hands the chosen URIs to a caller's callback. Subclasses
 * supply the intent type, MIME filter, launcher key prefix and fallback MIME type. The handler
 * observes the owning activity or fragment, registers three result launchers in onCreate and
 * unregisters them in onDestroy. pickMedia opens the picker directly, while requestMedia first
 * secures storage permission, through a system prompt or, after a dialog, the app settings screen.
 * Picked URIs come from clip data or the single data URI, are probed on a thread pool by opening
 * each one, are granted read access, and are then delivered.
 */
package com.ixlevia.telmelix.utils.activity_result_api

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.ixlevia.telmelix.R
import com.ixlevia.telmelix.utils.FileIOTools
import com.ixlevia.telmelix.utils.PermissionUtils
import com.ixlevia.telmelix.visual.components.AppToast
import com.ixlevia.telmelix.visual.fragments.SimpleDialogFragment
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

/**
 * Each instance keeps its own flow state; only progressListener, in the companion object, is
 * shared between handlers.
 */
abstract class PickMediaHandler : DefaultLifecycleObserver {

    private val anyMimeType = "*/*"

    /**
     * Stays empty for the activity constructor; the fragment constructor sets it so the picker
     * launcher key differs between fragment classes that use the same requestId.
     */
    private var callerTag = ""

    /**
     * Read once at construction; results and the rationale check look only at element 0.
     */
    private val requiredPermissions = PermissionUtils.getRequiredPermissions()

    /**
     * Cached pool on which filterAvailable probes all picked URIs in parallel.
     */
    private val ioDispatcher = Executors.newCachedThreadPool().asCoroutineDispatcher()

    /**
     * Nullable because the fragment constructor cannot reach the activity before onCreate, and
     * onDestroy clears it; callers go through let or return early.
     */
    private var activity: ComponentActivity? = null
    /**
     * Appended to every launcher key, so handlers registered on the same activity registry get
     * distinct keys.
     */
    private val requestId: Int
    private val allowMultiple: Boolean
    private val openAsDocument: Boolean
    /**
     * Set to null in onDestroy, so results that arrive later are dropped by the safe calls.
     */
    var callback: ((uriList: List<Uri>) -> Unit)?

    interface ProcessingListener {
        // Empty default bodies let an implementer override just one of the two events.
        fun onProcessingStarted() {}
        fun onProcessingFinished() {}
    }

    var resultListener: ProcessingListener? = null

    companion object {
        /**
         * Shared by every handler: onAccepted marks the start of a flow, onFinished its end or
         * abandonment.
         */
        var progressListener: ProgressIndicator? = null

        /**
         * Public lists that subclasses can return from getMimeTypes; octet-stream is in the font
         * list, so files without a specific font type also match.
         */
        val fontMimeTypes = arrayOf(
            "application/octet-stream", "application/x-font-ttf",
            "application/x-font-otf", "application/font-sfnt",
            "font/ttf", "font/otf"
        )

        val imageMimeTypes = arrayOf("image/gif", "image/png", "image/jpeg")
        private val videoMimeTypes = arrayOf("video/mp4")

        /**
         * Union of the video and image lists.
         */
        private val mediaMimeTypes =
            arrayOf("video/mp4", "image/gif", "image/png", "image/jpeg")

        private val noMimeTypes = arrayOf<String>()

        val pngSvgMimeTypes = arrayOf("image/png", "image/svg+xml")
    }

    /**
     * All fields are set before addObserver because a lifecycle already past CREATED delivers
     * onCreate at once, and onCreate needs requestId. Registering with a lifecycle owner fails
     * once it is STARTED, so construct before then.
     */
    constructor(activity: ComponentActivity, identifier: Int, isMultiSelect: Boolean, openAsDocument: Boolean, callback: (uriList: List<Uri>) -> Unit) {
        this.activity = activity
        this.requestId = identifier
        this.allowMultiple = isMultiSelect
        this.openAsDocument = openAsDocument
        this.callback = callback
        activity.lifecycle.addObserver(this)
    }

    /**
     * Leaves activity null; onCreate fills it in from the fragment.
     */
    constructor(fragment: Fragment, identifier: Int, isMultiSelect: Boolean, openAsDocument: Boolean, callback: (uriList: List<Uri>) -> Unit) {
        this.requestId = identifier
        this.allowMultiple = isMultiSelect
        this.openAsDocument = openAsDocument
        this.callback = callback
        callerTag = fragment.javaClass.simpleName
        fragment.lifecycle.addObserver(this)
    }

    /**
     * Does nothing while activity is null, that is before onCreate or after onDestroy. With
     * request false, or once permissions are held, it goes straight to the picker. Otherwise a
     * permanent denial leads to the dialog, and any other denial to the system prompt.
     */
    private fun requestPermissionsAndLaunch(request: Boolean) {
        activity?.let { activity ->
            progressListener?.onAccepted()
            if (request && !PermissionUtils.hasPermissions()) {
                if (PermissionUtils.isPermanentlyDenied(activity)) {
                    showPermissionRationale()
                } else {
                    requestStoragePermissions.launch(requiredPermissions)
                }
            } else {
                openMedia.launch(createPickIntent())
            }
        }
    }

    /**
     * shouldShowRationale true means the system will still prompt, so the positive button
     * re-requests. False means it will not, so the button opens app details settings and is
     * labelled to match.
     */
    private fun showPermissionRationale() {
        activity?.let { activity ->
            val shouldShowRationale = activity.shouldShowRequestPermissionRationale(requiredPermissions[0])
            SimpleDialogFragment.newBuilder()
                .setTitleId(R.string.permission_title)
                .setMessageId(R.string.permission_description)
                .setPositiveTextId(
                    if (shouldShowRationale) R.string.allow_access
                    else R.string.open_settings
                )
                .setNegativeTextId(R.string.close)
                .setCancelable2(false)
                .build()
                .setButtonListener(object : SimpleDialogFragment.ButtonListener() {
                    override fun onPositiveClick() {
                        // onAccepted is signalled again because the denial that led here may
                        // already have sent onFinished.
                        progressListener?.onAccepted()
                        if (shouldShowRationale) {
                            requestStoragePermissions.launch(requiredPermissions)
                        } else {
                            // open the application settings
                            val intentGotoSettings = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.parse("package:" + activity.packageName))
                            openAppSettings.launch(intentGotoSettings)
                        }
                    }

                    override fun onNegativeClick() {
                        super.onNegativeClick()
                        // Declining ends the flow for the progress indicator.
                        progressListener?.onFinished()
                    }
                }).show(activity)
        }
    }


    /**
     * A multi-select result carries clipData with one item per file, so three picked images give
     * three URIs; a single pick uses data.data. On cancel or missing data the callback gets an
     * empty list at once. In both cases onFinished runs before the filtering coroutine completes.
     */
    private fun processResult(lifecycleOwner: LifecycleOwner, result: ActivityResult) {
        val resultUris = ArrayList<Uri>()
        val data = result.data
        if (result.resultCode == Activity.RESULT_OK && data != null) {
            if (data.clipData != null) {
                for (i in 0 until data.clipData!!.itemCount) {
                    data.clipData!!.getItemAt(i)?.let { clipDataItem ->
                        resultUris.add(clipDataItem.uri)
                    }
                }
            } else {
                data.data?.let { uri ->
                    resultUris.add(uri)
                }
            }
            // check if uris are available before passing to the user callback
            resultListener?.onProcessingFinished()
            // lifecycleScope runs the callback on the main thread and cancels the work if the
            // owner is destroyed first.
            lifecycleOwner.lifecycleScope.launch {
                callback?.invoke(filterAvailable(resultUris))
                resultListener?.onProcessingStarted()
            }
        } else {
            // RESULT_CANCELLED or data == null
            callback?.invoke(emptyList())
        }
        progressListener?.onFinished()
    }

    private lateinit var requestStoragePermissions: ActivityResultLauncher<Array<String>>

    private fun registerAppSettingsLauncher(
        lifecycleOwner: LifecycleOwner,
        activityResultRegistry: ActivityResultRegistry
    ) {
        // The settings screen returns no useful result, so permissions are checked again: if
        // granted the picker opens, otherwise the flow ends.
        openAppSettings = activityResultRegistry.register(
            "PMH_APP_SETTINGS_KEY" + requestId, lifecycleOwner, ActivityResultContracts.StartActivityForResult()
        ) {
            if (PermissionUtils.hasPermissions()) {
                openMedia.launch(createPickIntent())
            } else {
                progressListener?.onFinished()
            }
        }
    }

    private lateinit var openAppSettings: ActivityResultLauncher<Intent>

    private lateinit var openMedia: ActivityResultLauncher<Intent>

    private fun registerOpenMediaLauncher(
        lifecycleOwner: LifecycleOwner,
        activityResultRegistry: ActivityResultRegistry
    ) {
        // The key combines the subclass prefix, callerTag and requestId.
        openMedia = activityResultRegistry.register(
            getLauncherKeyPrefix() + callerTag + requestId, lifecycleOwner, ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            processResult(lifecycleOwner, result)
        }
    }

    private fun registerStoragePermissionLauncher(
        lifecycleOwner: LifecycleOwner,
        activityResultRegistry: ActivityResultRegistry
    ) {
        // Only the first permission's grant decides. A denial ends progress and reopens the
        // dialog, which picks its button from the rationale state at that moment.
        requestStoragePermissions = activityResultRegistry.register(
            "PMH_STORAGE_PERMISSIONS_KEY" + requestId, lifecycleOwner, ActivityResultContracts.RequestMultiplePermissions()
        ) { resultMap: Map<String, Boolean> ->
            if (resultMap[requiredPermissions[0]] == true) {
                // permission granted
                openMedia.launch(createPickIntent())
            } else {
                progressListener?.onFinished()
                showPermissionRationale()
            }
        }
    }

    /**
     * Becomes the intent type when getMimeTypes is non-empty; the specific types then go in
     * EXTRA_MIME_TYPES.
     */
    protected abstract fun getMediaIntentType(): String

    protected abstract fun getMimeTypes(): Array<String>

    protected abstract fun getLauncherKeyPrefix(): String

    /**
     * Used as the intent type when getMimeTypes returns an empty array.
     */
    protected abstract fun getDefaultMimeType(): String


    /**
     * Create picking media intent (pass type, mimeTypes, multiple mode and document flag)
     * @return intent
     */
    private fun createPickIntent(): Intent {
        // OPEN_DOCUMENT goes through the document provider, while GET_CONTENT lets any content app
        // answer.
        val openDocIntent =
            if (openAsDocument) Intent(Intent.ACTION_OPEN_DOCUMENT) else Intent(Intent.ACTION_GET_CONTENT)
        val pickIntent = openDocIntent
            .addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            )
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple)
        // For example, imageMimeTypes puts three types into EXTRA_MIME_TYPES and uses
        // getMediaIntentType as the type; an empty array sets only getDefaultMimeType.
        pickIntent.type = if (getMimeTypes().isNotEmpty()) {
            pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, getMimeTypes())
            getMediaIntentType()
        } else getDefaultMimeType()
        return pickIntent
    }

    /**
     * Skips the permission check.
     */
    fun pickMedia() = requestPermissionsAndLaunch(false)

    /**
     * Checks storage permission first and asks for it if missing.
     */
    fun requestMedia() = requestPermissionsAndLaunch(true)

    // Keeps only the uris that can be opened, grants read access to them and warns about the rest
    private suspend fun filterAvailable(uriList: List<Uri>): List<Uri> = coroutineScope {
        // A non-null stream from openStream counts as readable and is closed at once. awaitAll
        // keeps input order, so result[i] belongs to uriList[i].
        val result = uriList.map { uri ->
            async(ioDispatcher) {
                FileIOTools.openStream(activity, "", uri)?.let {
                    it.close()
                    return@async true
                }
                return@async false
            }
        }.awaitAll()
        val filteredList = ArrayList<Uri>()

        uriList.forEachIndexed { i, uri ->
            if (result[i]) filteredList.add(uri)
        }

        filteredList.forEach {
            FileIOTools.grantUriReadPermission(activity, it)
        }

        // A single toast covers any dropped URIs: picking three files where one cannot be opened
        // returns two and shows one warning.
        if (filteredList.size != uriList.size) {
            AppToast.show(activity!!, R.string.unsupported_image_format)
        }
        filteredList
    }

    // Registers the result launchers using the activity of the lifecycle owner
    override fun onCreate(owner: LifecycleOwner) {
        // A fragment's activity becomes available by its onCreate.
        if (owner is Fragment) activity = owner.activity
        // Without an activity no launchers are registered.
        val activity = activity ?: return
        val registry = activity.activityResultRegistry
        registerStoragePermissionLauncher(owner, registry)
        registerOpenMediaLauncher(owner, registry)
        registerAppSettingsLauncher(owner, registry)
    }

    /**
     * The pass-through overrides below add no behaviour; only onCreate and onDestroy do.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Unregisters the three launchers, then drops callback and activity so the handler no
        // longer references the owner.
        openMedia.unregister()
        openAppSettings.unregister()
        requestStoragePermissions.unregister()
        callback = null
        activity = null
    }


}
