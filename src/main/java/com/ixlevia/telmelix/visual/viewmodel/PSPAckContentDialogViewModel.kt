/*
 * Backs the pack content dialog: it reads the pack id, continue action and description resource id
 * from saved state, loads the pack in a coroutine once the pack manager is initialized, and
 * publishes the video preview, thumbnail URLs and a DialogUiState through LiveData. Download
 * progress reaches it as EventBus DownloadEvents for its own pack. Each event is forwarded to
 * observers and also mapped onto the UI state. The primary and retry buttons either start a
 * download or show the Installed state. Sharing and opening the video are sent to the view as
 * navigation intents. The pack-reading methods depend on runLoadPackData having set pack first.
 */
package com.ixlevia.telmelix.visual.viewmodel

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.appnexus.opensdk.R
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.dynamiclinks.ktx.shortLinkAsync
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.google.firebase.Firebase
import com.ixlevia.telmelix.core.AppCore
import com.ixlevia.telmelix.core.PSApplication
import com.ixlevia.telmelix.data.PackItem
import com.ixlevia.telmelix.data.PackItem as Package
import com.ixlevia.telmelix.utils.LiveDataEvent
import com.ixlevia.telmelix.utils.NavigationCommand
import com.ixlevia.telmelix.utils.PackNameFormatter
import com.ixlevia.telmelix.utils.ResourceUtils
import com.ixlevia.telmelix.utils.ThemeUtils
import com.ixlevia.telmelix.utils.extensions.MutableLiveDataDelegate
import com.ixlevia.telmelix.utils.extensions.awaitInitialization
import com.ixlevia.telmelix.utils.packs.PacksSystemDownloader
import com.ixlevia.telmelix.visual.components.PackContentDialog
import ui.geometry.DownloadEvent
import kotlinx.coroutines.launch
import listeners.DownloadProgressListener
import logging.Logger2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PSPAckContentDialogViewModel(savedState: SavedStateHandle) : ViewModel() {

  /**
   * Throws NullPointerException during construction if the saved state lacks the keys that
   * createArgs writes.
   */
  val packId: Int = savedState.get<Int>(ARG_PACKAGE_ID)!!
  /**
   * The enum travels as its ordinal, so reordering PackContentDialogContinueAction changes what
   * saved arguments mean, and an out-of-range ordinal throws ArrayIndexOutOfBoundsException.
   */
  val continueAction: PackContentDialog.PackContentDialogContinueAction =
    savedState.get<Int>(ARG_CONTINUE_ACTION)!!.let { PackContentDialog.PackContentDialogContinueAction.values()[it] }
  val customDescriptionResId: Int = savedState.get<Int>(ARG_CUSTOM_DESCRIPTION_RES_ID)!!

  /**
   * Each state uses the same pattern: a private MutableLiveData, a var that writes to it through
   * MutableLiveDataDelegate, and a read-only LiveData for observers.
   */
  private val _videoPreviewLiveData = MutableLiveData<PackPreviewData.VideoPreviewData>()
  var videoPreview by MutableLiveDataDelegate(_videoPreviewLiveData, true)
  val videoPreviewLiveData: LiveData<PackPreviewData.VideoPreviewData> = _videoPreviewLiveData

  private val _miniaturePreviewItemsLiveData = MutableLiveData<List<PackPreviewData.MiniaturePreviewData>>()
  var miniaturePreviewItems by MutableLiveDataDelegate(_miniaturePreviewItemsLiveData, true)
  val miniaturePreviewItemsLiveData: LiveData<List<PackPreviewData.MiniaturePreviewData>> = _miniaturePreviewItemsLiveData

  private val _dialogUiState = MutableLiveData<DialogUiState>()
  var dialogUiState by MutableLiveDataDelegate(_dialogUiState, true)
  val dialogUiStateLiveData: LiveData<DialogUiState> = _dialogUiState

  private val _packLiveData = MutableLiveData<Package<*>>()
  var pack: Package<*> by MutableLiveDataDelegate(_packLiveData, true)
  val packLiveData: LiveData<Package<*>> = _packLiveData

  /**
   * Set only in runLoadPackData, and true only on a tablet layout when the pack has a video id.
   */
  var isVideoAvailable: Boolean = false

  private val _downloadEvent = MutableLiveData<LiveDataEvent<DownloadEvent>>()
  var downloadEvent by MutableLiveDataDelegate(_downloadEvent, true)
  val downloadEventLiveData: LiveData<LiveDataEvent<DownloadEvent>> = _downloadEvent

  private val _navigationEvent = MutableLiveData<LiveDataEvent<NavigationCommand>>()
  var navigationEvent by MutableLiveDataDelegate(_navigationEvent, true)
  val navigationEventLiveData: LiveData<LiveDataEvent<NavigationCommand>> = _navigationEvent

  /**
   * Progress is shown as PackInstalling, and onFinish returns to Idle whether or not it
   * succeeded.
   */
  val installCallback: DownloadProgressListener = object : DownloadProgressListener {
    override fun onDownloadStart() {
      dialogUiState = DialogUiState.PackInstalling(0)
    }

    override fun onDownloadFinished(success: Boolean) {
      dialogUiState = DialogUiState.Idle
    }

    override fun onDownloadProgress(progress: Int) {
      dialogUiState = DialogUiState.PackInstalling(progress)
    }
  }

  /**
   * The load is launched before registering, so a DownloadEvent can arrive while the coroutine is
   * still waiting for the pack manager.
   */
  init {
    runLoadPackData()
    EventBus.getDefault().register(this)
  }

  /**
   * EventBus holds registered subscribers, so this unregistering stops delivery to a cleared
   * ViewModel.
   */
  override fun onCleared() {
    EventBus.getDefault().unregister(this)
  }

  /**
   * MAIN delivery means the LiveData writes below run on the main thread.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDownloadEvent(event: DownloadEvent) {
    // Events for other packs are dropped, and matching ones are forwarded to observers before the
    // state changes.
    if (event.packId == packId) {
      postDownloadEvent(event)

      // Type 1 restarts progress at 0 and type 2 uses the event's progress. Type 3 applies the
      // same Installed/Idle rule as the initial load, and type 4 returns to Idle. Any other type
      // leaves the state unchanged but has already been forwarded.
      when (event.type) {
        1 -> dialogUiState = DialogUiState.PackInstalling(0)
        2 -> dialogUiState = DialogUiState.PackInstalling(event.progress)
        3 ->
          dialogUiState = if (pack.isInstalled && !pack.isFree) DialogUiState.Installed(continueAction) else DialogUiState.Idle

        4 -> dialogUiState = DialogUiState.Idle
      }
    }
  }

  fun onPrimaryButtonClick() = checkPackStatus()

  fun onRetryClick() = checkPackStatus()

  fun onVideoPlayingChanged(isPlaying: Boolean) {

  }

  /**
   * The short link is built asynchronously. On success shareLink posts a chooser, and on failure
   * the exception is only logged, with no change to UI state.
   */
  fun sharePack() {
    AppCore.logEventPairs("SharePackage", arrayOf("packId", pack.packId.toString()))

    Firebase.dynamicLinks
      .shortLinkAsync(ShortDynamicLink.Suffix.SHORT) {
        // The deep link carries the pack id, and the apn parameter names the Android package to
        // open.
        link = (
          Uri.parse(
            "https://promo.vendor.example/adcampaign/?link=http://telmelix.vendor.example/packs?id=${pack.packId}"
              + "&apn=com.vendor.telmelix"
          )
        )
        socialMetaTagParameters {
          title = "TelmeLix"
          description = PackNameFormatter.format(pack.name)
          imageUrl = Uri.parse(AppCore.getApiClient().resolvePackUrl(pack))
        }
      }
      .addOnSuccessListener {
        shareLink(it)
      }
      .addOnFailureListener {
        logError(it)
      }
  }

  fun openYoutubeVideo() = postNavigationEvent(NavigationCommand.NavigateWithIntent(Intent(Intent.ACTION_VIEW,
    Uri.parse("http://www.youtube.com/watch?v=${pack.videoId}"))))

  /**
   * When offline, a DownloadEvent of type 4 is posted straight to observers. It does not pass
   * through onDownloadEvent, so dialogUiState is left as it was.
   */
  private fun checkPackStatus() {
    if (!ThemeUtils.isNetworkAvailable(PSApplication.getInstance())) {
      postDownloadEvent(DownloadEvent(4, packId, -100))
      return
    }

    val packsDownloader = PacksSystemDownloader.getInstance()
    val downloading = packsDownloader.isDownloading(pack.packId)
    // This reads as (installed && !free) || downloading. An installed non-free pack shows
    // Installed. A pack that is downloading but not yet installed does nothing. An installed free
    // pack that is not downloading is downloaded again.
    if (pack.isInstalled && !pack.isFree || downloading) {
      if (pack.isInstalled) {
        dialogUiState = DialogUiState.Installed(continueAction)
      }
    } else {
      packsDownloader.download(pack)
    }
  }

  private fun runLoadPackData() {
    viewModelScope.launch {
        // Suspends until the pack manager reports initialization, so getPack is not called on a
        // manager that is not ready.
        AppCore.getPackManager<PackItem<Any>, Any>().awaitInitialization()
        pack = AppCore.getPackManager<PackItem<Any>, Any>().getPack(packId)

        // With no video id there is no video preview, and videoPreview is never written.
        pack.videoId?.let {
          val thumbUrl = "https://img.youtube.com/vi/$it/hqdefault.jpg"
          videoPreview = PackPreviewData.VideoPreviewData(it, thumbUrl)
        }

        isVideoAvailable = AppCore.isTabletLayout() && pack.videoId != null
        miniaturePreviewItems = buildMiniaturePreviewItems(pack)

        dialogUiState = if (pack.isInstalled && !pack.isFree) DialogUiState.Installed(continueAction) else DialogUiState.Idle
    }
  }

  private fun postDownloadEvent(event: DownloadEvent) {
    downloadEvent = LiveDataEvent(event)
  }

  private fun postNavigationEvent(event: NavigationCommand) {
    navigationEvent = LiveDataEvent(event)
  }

  /**
   * Builds exactly eight URLs from the API base URL, the sku, "/", an index from 1 to 8 and
   * ".jpg". For sku "abc" that gives base + "abc/1.jpg" through base + "abc/8.jpg", in that order.
   */
  private fun buildMiniaturePreviewItems(
    pack: Package<*>
  ): List<PackPreviewData.MiniaturePreviewData> {
    val url = AppCore.getApiClient().getBaseUrl() + pack.sku + "/"
    val rangeIds = 1..8

    return ArrayList<String>().apply {
      rangeIds.forEach { add(url + it + ".jpg") }
    }.map { PackPreviewData.MiniaturePreviewData(it) }
  }

  /**
   * The shared text is the pack name, or an empty string when it is null, then a space and the
   * short link. The subject is the app name, and the chooser is titled with the share string.
   */
  private fun shareLink(shortLink: ShortDynamicLink) {
    val context = AppCore.getAppContext()
    val intentTitle = context.getString(R.string.share)

    val subject = context.getString(R.string.app_name)
    val body = (pack.name ?: "") + " " + shortLink.shortLink
    val intent = Intent(Intent.ACTION_SEND)
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_SUBJECT, subject)
    intent.putExtra(Intent.EXTRA_TEXT, body)
    val intentToShare = Intent.createChooser(intent, intentTitle)
    postNavigationEvent(NavigationCommand.NavigateWithIntent(intentToShare))
  }

  private fun logError(it: Exception) {
    Logger2.logException(it)
  }

  /**
   * The dialog observes one of these at a time, and Installed carries the continue action for the
   * next step.
   */
  sealed class DialogUiState {
    object Idle : DialogUiState()
    data class PackInstalling(val progress: Int) : DialogUiState()
    data class Installed(val continueAction: PackContentDialog.PackContentDialogContinueAction) : DialogUiState()
    data class PackUnInstalling(val progress: Int) : DialogUiState()
  }

  sealed class PackPreviewData {
    data class VideoPreviewData(val videoId: String, val thumbUrl: String) : PackPreviewData()
    data class MiniaturePreviewData(val url: String) : PackPreviewData()
  }

  companion object {
    private const val ARG_PACKAGE_ID = "ARG_PACKAGE_ID"
    private const val ARG_CONTINUE_ACTION = "ARG_CONTINUE_ACTION"
    private const val ARG_CUSTOM_DESCRIPTION_RES_ID = "ARG_CUSTOM_DESCRIPTION_RES_ID"

    /**
     * Writes the keys that the constructor reads back with non-null assertions. The continue
     * action is stored as its ordinal.
     */
    fun createArgs(
      packId: Int,
      continueAction: PackContentDialog.PackContentDialogContinueAction,
      customDescriptionResId: Int
    ): Bundle {
      val bundle = Bundle()
      bundle.putInt(ARG_PACKAGE_ID, packId)
      bundle.putInt(ARG_CONTINUE_ACTION, continueAction.ordinal)
      bundle.putInt(ARG_CUSTOM_DESCRIPTION_RES_ID, customDescriptionResId)
      return bundle
    }
  }
}
