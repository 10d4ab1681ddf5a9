/*
 * Backs the result screen shown after a photo or video is saved, which lets the user share it,
 * open it elsewhere or go back to the start. The media path comes once from the application's
 * photo slot, or from the last selected path and uri in preferences, and is then kept in the
 * SavedStateHandle together with the screen flags. Each action builds an Intent and emits it
 * through navigationEvents, then sets the value back to null at once. Only observers active at
 * that moment get the action, and a later observer sees null, not a stale replay. Share, collage
 * and belnebex actions set wasShared, which decides whether openMainScreen logs "no actions".
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.ixlevia.telmelix.collage.CollageActivity
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PhotoPath
import com.ixlevia.telmelix.utils.ActivityNavigationHelper
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.MediaUriUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.extensions.SerializableSavedStateDelegate
import com.ixlevia.telmelix.utils.extensions.SerializableValueDelegate
import com.ixlevia.telmelix.visual.ExifActivity
import com.ixlevia.telmelix.visual.MainActivity
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.belnebex.visual.BelnebexChooserActivity

class PhotoResultViewModel(
    private val savedState: SavedStateHandle
) : ViewModel() {

    private val _navigationEvents = MutableLiveData<NavigationAction?>()
    val navigationEvents: LiveData<NavigationAction?> = _navigationEvents

    private val _projectNameEvent = MutableLiveData<String?>()
    val projectNameEvent: LiveData<String?> = _projectNameEvent

    private val preferences = AppCore.getPreferences()

    /**
     * resolvePhotoPath is handed over as a supplier rather than called here; it empties the
     * application slot, so a second call would return only the preference fallback.
     */
    val photoPath: PhotoPath? by SerializableSavedStateDelegate(savedState, ::resolvePhotoPath)

    /**
     * Lazy, so the uri is built from photoPath on the first share and reused afterwards.
     */
    private val sharedUri: Uri? by lazy { createUri(photoPath) }

    /**
     * The run block runs during construction and returns the delegate. A mime type such as
     * "video/mp4" contains "mp4" and gives true; any other type, or a null one, gives false.
     */
    val isVideo: Boolean by run {
        // The mime type is checked once, when the view model is created
        val mimeType = FileUtils.getMimeType(PSApplication.getInstance(), photoPath)
        val isMp4 = mimeType?.contains("mp4") == true
        SerializableValueDelegate(savedState, { isMp4 }, null)
    }

    /**
     * EXTRA_STREAM holds sharedUri, which is null when there is no photoPath.
     */
    private val shareIntent: Intent by lazy {
        Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, sharedUri)
            type = if (isVideo) "video/mp4" else "image/*"
        }
    }
    /**
     * Keeps only the apps that can receive the share intent and whose package SocialApp
     * recognises; the list is worked out once, so apps installed later do not appear.
     */
    val socialApps: List<SocialApp> by lazy {
        PSApplication.getInstance().packageManager
            .queryIntentActivities(shareIntent, 0)
            .mapNotNull { it.activityInfo }
            .mapNotNull { SocialApp.fromPackageName(it.packageName) }
    }

    /**
     * Set by shareToSystem, shareToSocialApp, openCollage and openBelnebex; read by
     * openMainScreen.
     */
    private var wasShared: Boolean by SerializableValueDelegate(savedState, { false }, null)
    var isAdClosed: Boolean by SerializableValueDelegate(savedState, { false }, null)
    var isFromStartScreen: Boolean by SerializableValueDelegate(savedState, { false }, null)
    var isFromRecentScreen: Boolean by SerializableValueDelegate(savedState, { false }, null)
    var projectName: String by SerializableValueDelegate(savedState, { "" }, null)

    var isShowExifHelp = preferences.getBoolean("SHOW_EXIF_HELP")

    private fun createUri(photoPath: PhotoPath?): Uri? {
        return if (photoPath != null) {
            // TextUtils.isEmpty treats null and "" alike, so a missing uri falls back to building
            // one from the file path.
            if (TextUtils.isEmpty(photoPath.uri)) {
                MediaUriUtils.getUriFromFilePath(PSApplication.getInstance(), photoPath.path, false)
            } else {
                Uri.parse(photoPath.uri)
            }
        } else {
            null
        }
    }

    private fun resolvePhotoPath(): PhotoPath? {
        val rawPhotoPath = if (PSApplication.getPhotoPathSlot() != null) {
            // The slot is cleared right after its path is read, so the handoff from the previous
            // screen is used once.
            PSApplication.getPhotoPathSlot().path.also {
                PSApplication.getInstance().photoPathSlot = null
            }
        } else {
            null
        }

        val fallbackPath = preferences.getString("SELECTED_PATH")
        val fallbackUri = preferences.getString("SELECTED_URI")

        // A slot path that is null or empty falls back to SELECTED_PATH and SELECTED_URI, which
        // openMainMenu writes.
        return if (rawPhotoPath != null && !rawPhotoPath.isEmpty) {
            rawPhotoPath
        } else {
            PhotoPath.create(fallbackPath, fallbackUri)
        }
    }

    fun isPhotoFileExists(): Boolean {
        val path = photoPath
        return path != null && FileUtils.fileExists(PSApplication.getInstance(), path)
    }

    fun openProject(bundle: Bundle?) {
        if (projectName.isNotEmpty()) {
            // Unlike navigationEvents, this value is not reset to null, so an observer that
            // subscribes later still receives the name.
            _projectNameEvent.value = projectName
        } else {
            openMainMenu(bundle)
        }
    }

    fun openExif() {
        val photoPath = this.photoPath ?: return
        val intent = Intent(PSApplication.getInstance(), ExifActivity::class.java).apply {
            putExtra("FILE_PATH", photoPath.path)
            putExtra("FILE_URI", photoPath.uri)
        }
        // The action is set and then cleared right away, so only observers active at that moment
        // receive it.
        _navigationEvents.value = NavigationAction(intent, false)
        _navigationEvents.value = null
        isFromStartScreen = true
    }

    fun openMainScreen() {
        // "no actions" is logged only if no share, collage or belnebex step ran first.
        if (!wasShared) {
            AppCore.logEventPairs("Final action", arrayOf("action", "no actions"))
        }

        // The photo holder and the slot are emptied before going back, so the next screen does not
        // pick up this photo.
        PhotoHolderManager.getInstance().clear()
        if (PSApplication.getPhotoPathSlot() != null) {
            PSApplication.getPhotoPathSlot().clear()
        }

        val intent = Intent(PSApplication.getInstance(), MainActivity::class.java).apply {
            // CLEAR_TOP removes the activities above an existing MainActivity in the task instead
            // of stacking a new copy on top.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        _navigationEvents.value = NavigationAction(intent, true)
        _navigationEvents.value = null
    }

    fun shareToSystem() {
        // With no photo the call returns silently: nothing is sent, wasShared stays false and
        // nothing is logged.
        val path = photoPath ?: return
        _navigationEvents.value = NavigationAction(
            ActivityNavigationHelper.getShareIntent(PSApplication.getInstance(), path),
            false
        )
        _navigationEvents.value = null

        wasShared = true

        AppCore.logEventPairs("Final action", arrayOf("action", "share"))
    }

    fun shareToSocialApp(socialApp: SocialApp) {
        // No photoPath check is done here, because the intent comes from shareIntent.
        _navigationEvents.value = NavigationAction(createSocialIntent(socialApp), false)
        _navigationEvents.value = null

        wasShared = true
        // The when is used as a value, so it must cover every SocialApp constant; adding a
        // constant needs a new branch here.
        val actionValue = when (socialApp) {
            SocialApp.VKontakte -> "to VK"
            SocialApp.Facebook -> "to FB"
            SocialApp.Instagram -> "to Instagram"
            SocialApp.Twitter -> "to Twitter"
            SocialApp.WhatsApp -> "to WhatsApp"
        }

        AppCore.logEventPairs("Final action", arrayOf("action", actionValue))
    }

    fun openCollage() {
        photoPath?.let {
            val intent = Intent(PSApplication.getInstance(), CollageActivity::class.java).apply {
                putExtras(createPhotoBundle(it))
            }
            _navigationEvents.value = NavigationAction(intent, true)
            _navigationEvents.value = null

            wasShared = true
            AppCore.logEventPairs("Final action", arrayOf("action", "to collage"))
        }
        // The holder is cleared even when photoPath is null and no navigation took place.
        PhotoHolderManager.getInstance().clear()
    }

    fun openBelnebex() {
        photoPath?.let {
            val intent = Intent(PSApplication.getInstance(), BelnebexChooserActivity::class.java).apply {
                putExtras(createPhotoBundle(it))
            }
            _navigationEvents.value = NavigationAction(intent, true)
            _navigationEvents.value = null

            wasShared = true
            AppCore.logEventPairs("Final action", arrayOf("action", "to belnebex"))
        }
        // As in openCollage, clearing runs whether or not an intent was sent.
        PhotoHolderManager.getInstance().clear()
    }

    fun openMainMenu(extras: Bundle? = null) {
        photoPath?.let {
            // Stores the selection so resolvePhotoPath can fall back to it if this view model is
            // created again without a slot.
            AppCore.getPreferences().putString("SELECTED_PATH", it.path)
            AppCore.getPreferences().putString("SELECTED_URI", it.uri)
            AppCore.getPreferences().putString("SESSION_LOCAL_PHOTO_PATH", "")
            val intent = Intent(PSApplication.getInstance(), MainMenuActivity::class.java).apply {
                putExtra("FILE_PATH", it.path)
                putExtra("FILE_URI", it.uri)
                // Added after FILE_PATH and FILE_URI, so a caller bundle that uses those keys
                // overrides them.
                extras?.let {
                    putExtras(it)
                }
            }
            _navigationEvents.value = NavigationAction(intent, true)
            _navigationEvents.value = null
        }
    }

    private fun createSocialIntent(social: SocialApp): Intent {
        // A copy of shareIntent limited to one package, leaving the shared lazy intent unchanged.
        return Intent(shareIntent).apply {
            setPackage(social.packageName)
        }
    }

    private fun createPhotoBundle(path: PhotoPath): Bundle {
        return Bundle().apply {
            // Sends a one-element list under "IMAGE_PATH_LIST"; putParcelableArrayList needs
            // PhotoPath to be Parcelable.
            putParcelableArrayList("IMAGE_PATH_LIST", arrayListOf(path))
        }
    }
}
