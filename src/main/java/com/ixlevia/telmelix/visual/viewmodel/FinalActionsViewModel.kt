/*
 * Backs a screen of follow-up actions for one finished photo or video: it resolves the media's
 * PhotoPath, exposes the social apps that can receive it, and turns each user choice into a
 * NavigationEvent. Every action method publishes its event on the actions LiveData and then
 * immediately sets it back to null. Flags such as wasShared are kept in the SavedStateHandle so
 * they survive process recreation, and share-type actions set wasShared so openMainActivity can
 * tell whether anything was done before leaving.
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
import com.ixlevia.telmelix.utils.FileUtils
import com.ixlevia.telmelix.utils.PhotoHolderManager
import com.ixlevia.telmelix.utils.ShareUtils
import com.ixlevia.telmelix.utils.UriUtils
import com.ixlevia.telmelix.utils.extensions.SavedStateFieldDelegate
import com.ixlevia.telmelix.utils.extensions.SavedStateNullableFieldDelegate
import com.ixlevia.telmelix.visual.ExifActivity
import com.ixlevia.telmelix.visual.MainActivity
import com.ixlevia.telmelix.visual.MainMenuActivity
import com.ixlevia.belnebex.visual.BelnebexChooserActivity

class FinalActionsViewModel(
  private val savedState: SavedStateHandle
) : ViewModel() {

  private val preferences = AppCore.getPreferences()
  private var wasShared: Boolean by SavedStateFieldDelegate(savedState, { false }, null)
  var isAdClosed: Boolean by SavedStateFieldDelegate(savedState, { false }, null)
  var isFromStartScreen: Boolean by SavedStateFieldDelegate(savedState, { false }, null)
  var isFromRecentScreen: Boolean by SavedStateFieldDelegate(savedState, { false }, null)
  var showExifHelp = preferences.getBoolean("SHOW_EXIF_HELP")

  // Taken from the selection holder, falling back to the last saved selection
  val photoPath: PhotoPath? by SavedStateNullableFieldDelegate(
    savedState,
    {
      // The selection holder is read first and then cleared, so a pending selection is consumed
      // only once.
      var result: PhotoPath? = null
      if (PSApplication.getSelectionHolder() != null) {
        result = PSApplication.getSelectionHolder().photoPath

        PSApplication.getInstance().setSelectionHolder(null)
      }

      // Falls back to the path and uri stored by openMainMenu when the holder gave nothing or an
      // empty path.
      if (result == null || result.isEmpty) {
        result = PhotoPath.create(
          preferences.getString("SELECTED_PATH"),
          preferences.getString("SELECTED_URI")
        )
      }

      result
    },
    null
  )

  /**
   * run executes during construction, so the MIME lookup happens when the ViewModel is created;
   * for example "video/mp4" gives true, while "image/jpeg" or a null type gives false.
   */
  val isVideo: Boolean by run {
    val mimeType = FileUtils.getMimeType(PSApplication.getInstance(), photoPath)
    val isMp4 = mimeType?.endsWith("mp4") ?: false
    SavedStateFieldDelegate(savedState, { isMp4 }, null)
  }

  /**
   * Lists activities that accept the share intent and keeps only packages that
   * SocialApp.fromPackageName recognizes; entries with a null activityInfo or an unknown package
   * are dropped.
   */
  val availableSocialApps by lazy {
    val packageManager = PSApplication.getInstance().packageManager
    val resolves = packageManager.queryIntentActivities(baseShareIntent, 0)
    resolves.map { it.activityInfo }
      .filterNotNull()
      .mapNotNull { SocialApp.fromPackageName(it.packageName) }
  }

  private val mediaUri by lazy {
    photoPath?.let {
      // An empty stored uri means only a file path is known, so a Uri is derived from it; a null
      // photoPath leaves mediaUri null.
      if (TextUtils.isEmpty(it.uri)) {
        UriUtils.getUriFromPath(PSApplication.getInstance(), it.path, false) }
      else {
        Uri.parse(it.uri)
      }
    }
  }

  private val baseShareIntent by lazy {
    val mediaUri = mediaUri
    val mediaType = if (isVideo) "video/mp4" else "image/*"

    Intent(Intent.ACTION_SEND).apply {
      putExtra(Intent.EXTRA_STREAM, mediaUri)
      type = mediaType
    }
  }

  private val actions = MutableLiveData<NavigationEvent>()

  fun getActions(): LiveData<NavigationEvent> = actions

  /**
   * Returns false when no photoPath could be resolved.
   */
  fun isFileAvailable() = photoPath?.let { FileUtils.isFileAvailable(PSApplication.getInstance(), it) } ?: false

  fun openMainActivity() {
    // A share, collage or belnebex action sets wasShared, so "no actions" is logged only when
    // none of them ran.
    if (!wasShared) {
      AppCore.logEvent("Final action", arrayOf("action", "no actions"))
    }
    PhotoHolderManager.getInstance().clear()
    if (PSApplication.getSelectionHolder() != null) {
      PSApplication.getSelectionHolder().clear()
    }
    val mainIntent = Intent(PSApplication.getInstance(), MainActivity::class.java)
      .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // Resetting to null right after the event means an observer that subscribes later receives
    // null instead of replaying this navigation, so observers must ignore null.
    actions.value = NavigationEvent(mainIntent, true)
    actions.value = null
  }

  fun openMainMenu(extras: Bundle?) {
    photoPath?.let { photoPath ->
      val preferences = AppCore.getPreferences()

      // Storing the selection here lets a later instance restore it through the preference
      // fallback in photoPath.
      preferences.putString("SELECTED_PATH", photoPath.path)
      preferences.putString("SELECTED_URI", photoPath.uri)

      val intent = Intent(PSApplication.getInstance(), MainMenuActivity::class.java).apply {
        putExtra("FILE_PATH", photoPath.path)
        putExtra("FILE_URI", photoPath.uri)

        extras?.let {
          // Caller extras are added after FILE_PATH and FILE_URI, so matching keys in them
          // override those two values.
          putExtras(it)
        }
      }

      actions.value = NavigationEvent(intent, true)
      actions.value = null
    }
  }

  fun openExif() {
    photoPath?.let { photoPath ->
      val intent = Intent(PSApplication.getInstance(), ExifActivity::class.java).apply {
        putExtra("FILE_PATH", photoPath.path)
        putExtra("FILE_URI", photoPath.uri)
      }

      actions.value = NavigationEvent(intent, false)
      actions.value = null
      // Set only after the event has been emitted, and only when a photoPath exists.
      isFromStartScreen = true
    }
  }

  fun shareImage() {
    photoPath?.let { photoPath ->
      val intent = ShareUtils.getShareIntent(PSApplication.getInstance(), photoPath)

      actions.value = NavigationEvent(intent, false)
      actions.value = null

      wasShared = true
      AppCore.logEvent("Final action", arrayOf("action", "share"))
    }
  }

  fun shareToSocialApp(socialApp: SocialApp) {
    // Unlike the other share paths, this one has no photoPath check; it reuses the cached base
    // intent and only narrows the target package.
    val intent = createSocialIntent(socialApp)
    actions.value = NavigationEvent(intent, false)
    actions.value = null

    wasShared = true
    // Each SocialApp value logs its own label under the same "Final action" event.
    when (socialApp) {
      SocialApp.WhatsApp -> AppCore.logEvent("Final action", arrayOf("action", "to WhatsApp"))
      SocialApp.Facebook -> AppCore.logEvent("Final action", arrayOf("action", "to FB"))
      SocialApp.Instagram -> AppCore.logEvent("Final action", arrayOf("action", "to Instagram"))
      SocialApp.Twitter -> AppCore.logEvent("Final action", arrayOf("action", "to Twitter"))
      SocialApp.VK -> AppCore.logEvent("Final action", arrayOf("action", "to VK"))
    }
  }

  fun openCollage() {
    photoPath?.let { photoPath ->
      val intent = Intent(PSApplication.getInstance(), CollageActivity::class.java).apply {
        putExtras(createImageBundle(photoPath))
      }

      actions.value = NavigationEvent(intent, true)
      actions.value = null

      wasShared = true
      AppCore.logEvent("Final action", arrayOf("action", "to collage"))
    }

    // The photo holder is cleared even when photoPath is null and no navigation happened.
    PhotoHolderManager.getInstance().clear()
  }

  fun openBelnebex() {
    photoPath?.let { photoPath ->
      val intent = Intent(PSApplication.getInstance(), BelnebexChooserActivity::class.java).apply {
        putExtras(createImageBundle(photoPath))
      }

      actions.value = NavigationEvent(intent, true)
      actions.value = null

      wasShared = true
      AppCore.logEvent("Final action", arrayOf("action", "to belnebex"))
    }

    PhotoHolderManager.getInstance().clear()
  }

  /**
   * Wraps the single path in a one-element list under "IMAGE_PATH_LIST", which is the bundle shape
   * that openCollage and openBelnebex both send.
   */
  private fun createImageBundle(imagePath: PhotoPath): Bundle {
    val imagePathList = ArrayList<PhotoPath?>().apply {
      add(imagePath)
    }

    return Bundle().apply {
      putParcelableArrayList("IMAGE_PATH_LIST", imagePathList)
    }
  }

  private fun createSocialIntent(socialApp: SocialApp): Intent {
    // The Intent copy constructor leaves the cached baseShareIntent unchanged, so setting a
    // package for one app does not affect later shares to other apps.
    return Intent(baseShareIntent).apply {
      `package` = socialApp.packageName
    }
  }
}
