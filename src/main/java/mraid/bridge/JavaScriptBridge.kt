/*
 * Gives an ad's JavaScript, running in a WebView, a set of @JavascriptInterface entry points for
 * MRAID and placement calls. Most entry points first check the isActive flag, which prepare()
 * turns on and disable() turns off, and often also that adManager has a web view or activity; they
 * then hand the work to handlers such as ExpandHandler, ResizeHandler, CompanionHandler or
 * StickyAdHandler, or write state on adManager, and otherwise only log. Getters build JSON by
 * joining strings and return an empty string when the bridge is inactive. Several calls depend on
 * an earlier one: setResizeProperties creates the handler that resize() needs, getMaxSize sets the
 * limits that visxSetPlacementDimension checks, setExpandProperties sets customCloseEnabled for
 * the close button, and setExitApplicationAlertData decides whether openInBrowser asks first. The
 * companion helpers do the view layout work and are run on the UI thread.
 */
package mraid.bridge

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.view.Display
import android.view.ViewGroup
import android.webkit.JavascriptInterface

import ads.manager.view.AdViewManager

import com.ixlevia.telmelix.ads.AdLayoutHelper
import display.DisplayUtils
import display.PlacementLayout

import com.smaato.sdk.core.mvvm.model.om.CwF.VKXMtk
import com.zendelia.visx.sdk.adview.modal.VisxLandingPageModal
import com.zendelia.visx.sdk.logger.LogType
import com.zendelia.visx.sdk.logger.VisxLogLevel
import com.zendelia.visx.sdk.mraid.properties.MraidProperties
import com.zendelia.visx.sdk.util.JSONEnv

import device.MediaVolumeHelper

import elnetro.CompanionHandler
import elnetro.ReactiveScrollingHandler
import elnetro.StickyAdHandler

import logging.VisxLogger

import app.mraid.action.ExpandHandler
import app.mraid.action.ExternalLinkDialog
import app.mraid.action.PlayVideoHandler
import app.mraid.action.ResizeHandler
import app.mraid.action.UnloadHandler

import calendar.CalendarEvent

import controls.CloseButtonController

import features.FeatureSupport

import annotations.DeprecatedMarker

import com.zendelia.visx.sdk.mraid.properties.ExitAlertData
import com.zendelia.visx.sdk.mraid.properties.ExpandProperties
import com.zendelia.visx.sdk.mraid.properties.ResizeProperties

import storage.PictureStorage

import util.LocationData
import util.NumberParser

/**
 * The MraidBridge exposes the MRAID and VIS.X functions to the ad's javascript.
 * <p>
 * Each function to be exposed in Javascript is annotated with @JavascriptInterface
 * and must be public.
 */

class JavaScriptBridge(val adManager: AdViewManager) : MraidBridge {

  /**
   * Stays null until the first valid setResizeProperties call creates it. While it is null,
   * resize() only logs, and close() in the RESIZED state only writes a warning.
   */
  var _resizeHandler: ResizeHandler? = null
  /**
   * Copied from the customClose flag that setExpandProperties parses; updateCloseButtonPosition
   * makes the close button visible only while this is false.
   */
  var customCloseEnabled = false
  /**
   * Written by getMaxSize (in dp) and read through getPlacementWidth/getPlacementHeight. Until
   * getMaxSize has run these stay 0, so any positive size passed to visxSetPlacementDimension
   * counts as exceeding them.
   */
  var defaultPlacementWidth = 0
  var defaultPlacementHeight = 0
  /**
   * While this is non-null, openInBrowser shows a confirmation dialog built from it instead of
   * opening the link at once. clearExitAlert or a disabling setExitApplicationAlertData call sets
   * it back to null.
   */
  var exitAlertData: ExitAlertData? = null
  /**
   * Holds the pieces of the last non-empty string given to setLandingPageURLs; null until that
   * first call.
   */
  var landingUrls: List<String>? = null
  /**
   * Created by the first visxShowBrandedTakeoverSticky call that passes the state guard, then
   * reused. Its closable flag gates both showing and hiding, and visxRefreshPlacement sets that
   * flag back to true.
   */
  var companionHandler: CompanionHandler? = null
  /**
   * Keeps the last width and height reported by visxSetPlacementDimension, so that an unchanged
   * size can be detected. prepare() replaces it, and stateBridge and getPlacementDimensions expose
   * the same instance.
   */
  private var placementDimensions: AdPlacementState = AdPlacementState()
  /**
   * Gate for most JavaScript entry points. It starts true, disable() clears it and prepare() sets
   * it again. visxCloseSticky, visxSetStickyProperties and visxToSticky do not check it.
   */
  var isActive = true
  /** The pending placement effect; the manager stops it when its timer task is cancelled. */
  var effectTask: AdPlacementState.EffectTask? = null
  /**
   * Returns the same object as getPlacementDimensions(), which is the current instance that
   * prepare() installed.
   */
  val stateBridge: AdPlacementState
    get() = placementDimensions

  /** Readies the bridge for a newly loaded ad: active, with no placement size or effect yet. */
  fun prepare() {
    isActive = true
    // A fresh state drops the last reported size, so the first size from a newly loaded ad is not
    // compared with a size left over from the ad before it.
    placementDimensions = AdPlacementState()
  }

  /**
   * JS 'mraid.close()'
   */
  @JavascriptInterface
  override fun close() {
    // Both the web view and the modal view must exist; if either is missing, nothing is closed and
    // the timer task is left running.
    if (isActive && adManager.adWebView != null && adManager.modalView != null) {
      val resizeHandler = _resizeHandler
      // An ad that is already HIDDEN gets an error back, but execution still reaches
      // cancelTimerTask below.
      if (adManager.mraidState == MraidProperties.State.HIDDEN) {
        adManager.adWebView?.reportError(
          "Ad already closed",
          "mraid.close()"
        )
      } else {
        // For an interstitial, both trackers are told it will close before the state-specific
        // branch runs. Only actionTrackerImpl also gets onAdClosed.
        if (adManager.interstitial) {
          adManager.actionTracker.onInterstitialWillBeClosed()
          val actionTracker = adManager.actionTrackerImpl
          actionTracker.onInterstitialWillBeClosed()
          actionTracker.onAdClosed()
        }
        // Exactly one state branch runs. A state that matches none of EXPANDED, RESIZED or DEFAULT
        // skips straight to the timer cancel.
        if (adManager.mraidState == MraidProperties.State.EXPANDED) {
          ExpandHandler.expand(adManager)
        } else if (adManager.mraidState == MraidProperties.State.RESIZED) {
          // A RESIZED ad without a handler (setResizeProperties never succeeded) is only logged
          // and stays as it is.
          if (resizeHandler != null) {
            resizeHandler.close()
          } else {
            android.util.Log.w("VISX_SDK --->", "ResizeHandler is null")
          }
        } else if (adManager.mraidState == MraidProperties.State.DEFAULT) {
          // In the default state, videos are paused before the close button is hidden.
          adManager.pauseVideos()
          CloseButtonController.hideCloseButton(adManager)
        }
      }
      // Sits outside the state branches, so the pending timer task is cancelled for every state,
      // HIDDEN included.
      adManager.cancelTimerTask()
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.close() are not valid"
      )
    }
  }

  @JavascriptInterface
  override fun createCalendarEvent(
    id: String?, summary: String?,
    description: String?, location: String?,
    start: String?, end: String?, frequency: String?,
    interval: String?, daysOfWeek: String?,
    reminder: String?
  ) {
    // Requires a web view. Every null argument is replaced by an empty string, so CalendarEvent
    // always receives non-null text.
    if (isActive && adManager.adWebView != null) {

      val eventId = id ?: ""
      val eventSummary = summary ?: ""
      val eventDescription = description ?: ""
      val eventLocation = location ?: ""
      val isoStart = start ?: ""
      val isoEnd = end ?: ""
      val isoFrequency = frequency ?: ""
      val isoInterval = interval ?: ""
      val isoDaysOfWeek = daysOfWeek ?: ""
      val isoReminder = reminder ?: ""

      // The new object is not stored, so creating it is the whole action.
      CalendarEvent(
        adManager, eventId, eventSummary, eventDescription, eventLocation, isoStart, isoEnd,
        isoFrequency, isoInterval, isoDaysOfWeek, isoReminder
      )
    } else {
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge",
        "MraidCreateCalenderFailed : JavaScriptBridge is not active OR some or all properties for mraid.createCalendarEvent() are not valid",
        VisxLogLevel.INFO,
        "createCalendarEvent",
        adManager
      )
    }
  }

  /**
   * Once this runs, openInBrowser opens links directly until another exit alert is set.
   */
  fun clearExitAlert() {
    exitAlertData = null
  }

  @JavascriptInterface
  override fun expand() {
    // When inactive, the failure goes to the remote log only and is not reported to the ad.
    if (isActive) {
      val webView = adManager.adWebView

      // get the resizeHandler (sticky and inline to sticky needs to be expanded)
      val resizeHandler = _resizeHandler

      // If the VisxAd is a sticky or interstitial or universal creative
      if (!adManager.interstitial && !adManager.isUniversalAd &&
        !adManager.stickyEnabled &&
        adManager.mraidState !== MraidProperties.State.EXPANDED &&
        adManager.mraidState !== MraidProperties.State.HIDDEN
      ) {
        adManager.cancelTimerTask()
        ExpandHandler.expandWithResizeCleanup(
          adManager, webView, resizeHandler
        )
      } else {

        // sticky, interstitial or universal creative
        if (adManager.isUniversalAd) {
          ExpandHandler.logExpandError(
            adManager,
            "Cannot expand due to Ad is universal"
          )
          adManager.adWebView?.reportError(
            "Expand is not supported for " + "Universal Creative",
            "mraid.expand()"
          )
        } else {
          // else it is an interstitial
          if (adManager.interstitial) {
            ExpandHandler.logExpandError(
              adManager,
              "Cannot expand due to Ad is interstitial"
            )
            adManager.adWebView?.reportError(
              "Expand is not supported for " + "Interstitial Creative",
              "mraid.expand()"
            )
          } else {
            if (adManager.stickyEnabled) {
              ExpandHandler.logExpandError(
                adManager,
                "Cannot expand due to Ad is sticky"
              )
              adManager.adWebView?.reportError(
                "Expand is not supported for " + "Sticky creative",
                "mraid.expand()"
              )
            } else {
              // Reached by an inline ad that is already EXPANDED or HIDDEN; this case is logged
              // but, unlike the ones above, not reported back to the ad.
              ExpandHandler.logExpandError(
                adManager,
                "Cannot expand due to: Ad is already expanded or ad is closed"
              )
            }
          }
        }
      }
    } else {
      // Bridge is no active
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge",
        "MraidExpandFailed Error: JavaScriptBridge is not active",
        VisxLogLevel.NOTICE,
        "expand",
        adManager
      )
    }
  }

  /**
   * After this, most entry points only log until prepare() is called again.
   */
  fun disable() {
    isActive = false
  }

  fun getPlacementDimensions(): AdPlacementState {
    return placementDimensions
  }

  /**
   * JS 'mraid.getAbsoluteScreenSize()'
   *
   * Syntax: String mraidGetAbsoluteScreenSize();
   * Description: Returns the given value while the bridge is active, otherwise an empty string
   */
  @JavascriptInterface
  override fun getAbsoluteScreenSize(`val`: String?): String? {
    // While the bridge is active, the argument is returned unchanged; for example, "320x480" comes
    // back as "320x480". When inactive, an empty string is returned instead.
    var rval: String? = `val`
    if (!isActive) {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.getAbsoluteScreenSize() are not valid"
      )
      rval = ""
    }
    return rval
  }

  /**
   * JS 'mraid.getCurrentAppOrientation()'
   *
   * Syntax: String mraidGetCurrentAppOrientation();
   * Description: Get the current orientation being used by the application.
   */
  @JavascriptInterface
  fun getCurrentAppOrientation(): String {
    // Produces for example {"orientation":"landscape", "locked": false}. Any configuration other
    // than ORIENTATION_LANDSCAPE is reported as portrait, and locked is always false.
    var rval = ""
    if (isActive) {
      val adViewManager = adManager
      val currentAppOrientation = if (adViewManager.context.resources.configuration.orientation ==
        android.content.res.Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait"
      rval = ("{\"orientation\":\"" + currentAppOrientation + "\", \"locked\": false}")
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR visxAdManager for mraid.getCurrentAppOrientation() is null"
      )
    }
    return rval
  }

  /**
   * JS 'mraid.getCurrentPosition()'
   *
   * Syntax: String mraidGetCurrentPosition(); {"x":9, "y":10, "width":300, "height":300}
   *
   * Description: Get the current position and dimensions of the ad.
   */
  @JavascriptInterface
  override fun getCurrentPosition(): String? {
    // Needs the web view and its container. Position and size come from separate DisplayUtils
    // calls (each one is made twice), giving for example { "x" : 9 , "y" : 10 , "width" : 300 ,
    // "height" : 300 }. In every other case the result is an empty string.
    if (isActive && adManager.adWebView != null && adManager.adViewContainer != null) {
      return "{ \"x\" : " + DisplayUtils.getAdPosition(
        adManager
      ).x + " , \"y\" : " + DisplayUtils.getAdPosition(
        adManager
      ).y + " , \"width\" : " + DisplayUtils.getAdSize(
        adManager
      ).getWidth() + " , \"height\" : " + DisplayUtils.getAdSize(
        adManager
      ).getHeight() + " }"
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.getCurrentPosition() are not valid"
      )
    }
    return ""
  }

  /**
   * JS 'mraid.getLocation()'
   *
   * Syntax: String mraidGetLocation();
   * Description: Get the current latitude and longitude, or -1 when no location is known.
   */
  @JavascriptInterface
  fun getLocation(): String? {
    if (isActive) {
      // Gives "-1" when no location is stored or when either coordinate equals -999.9. Otherwise
      // it returns a JSON object with lat, lon, type, accuracy and lastfix, and ipservice is
      // always -1.
      return if (LocationData.hasLocation && LocationData.latitude != -999.9 && LocationData.longitude != -999.9) {
        "{\"lat\":" + LocationData.latitude + ", \"lon\": " + LocationData.longitude + ", \"type\": \"" + LocationData.provider + "\", \"accuracy\": " + LocationData.accuracy + ", \"lastfix\": " + LocationData.lastFix + ", \"ipservice\": -1" + "}"
      } else "-1"
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active for mraid.getLocation()"
      )
    }
    return ""
  }

  /**
   * JS 'mraid.getMaxSize()'
   *
   * Syntax: String mraidGetMaxSize(); {"width": 300, "height": 300}
   * Description: Returns the max size of the current container.
   */
  @JavascriptInterface
  override fun getMaxSize(): String? {
    if (isActive) {
      // After the ad has loaded, the size fields on adManager are taken from aspectRatioWidth and
      // sizeFactor, the layout is reapplied, and those two values, converted to dp, become the
      // default placement size.
      if (adManager.adLoaded) {
        adManager.widthDp = adManager.aspectRatioWidth
        adManager.heightDp = adManager.sizeFactor
        PlacementLayout.applyLayout(adManager, false, false)
        defaultPlacementWidth =
          DisplayUtils.pxToDp(
            adManager.aspectRatioWidth, adManager.context
          )
        defaultPlacementHeight =
          DisplayUtils.pxToDp(
            adManager.sizeFactor, adManager.context
          )
        // Records in the JS environment that the placement size came from this raw API call.
        adManager.jsEnv.put(
          JSONEnv.Category.PLACEMENT,
          "actualSizeModifier", "API_RAW"
        )
        return "{\"width\":" + defaultPlacementWidth + ", \"height\": " + defaultPlacementHeight + "}"
      } else {
        //Getting max-size before ad is attached
        val maxSize =
          DisplayUtils.getMaxSize(adManager)
        defaultPlacementWidth =
          DisplayUtils.pxToDp(
            maxSize.width, adManager.context
          )
        // A lastKnownPosition of -1 means the converted max height is used; any other value is
        // used as the height directly, with no dp conversion.
        defaultPlacementHeight = if (adManager.lastKnownPosition == -1) DisplayUtils.pxToDp(
          maxSize.height,
          adManager.context
        ) else adManager.lastKnownPosition
        return "{\"width\":" + defaultPlacementWidth + ", \"height\": " + defaultPlacementHeight + "}"
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.getMaxSize() are not valid"
      )
    }
    return ""
  }

  /**
   * JS 'mraid.getScreenSize()'
   *
   * Syntax: String mraidGetScreenSize();
   * Description: Get the maximum expanded ad size which is the device screen size.
   */
  @JavascriptInterface
  override fun getScreenSize(): String? {
    if (isActive && adManager.activity != null) {
      // getRealSize fills the point with the full display size, including areas that system bars
      // cover. If no Display is found, the point stays at 0,0 and the result is {"width":0,
      // "height": 0}.
      val size = Point()
      val display: Display? = DisplayUtils.getDisplay(adManager.activity!!)
      display?.getRealSize(size)
      size.x = DisplayUtils.pxToDp(size.x, adManager.context)
      size.y = DisplayUtils.pxToDp(size.y, adManager.context)
      return "{\"width\":" + size.x + ", \"height\": " + size.y + "}"
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR Provided Activity via Context is null"
      )
    }
    return ""
  }

  /**
   * Null until setLandingPageURLs has received a non-empty string.
   */
  fun getPlacementLandingUrls(): List<String>? {
    return landingUrls
  }

  fun getPlacementHeight(): Int {
    return defaultPlacementHeight
  }

  @JavascriptInterface
  fun initAudioVolumeChange() {
    /**
     * initAudioVolumeChange
     * Description: Initialize audio change listeners.
     * Sends the current volume to the Ad.
     */
    if (isActive) {
      // Does nothing without a web view. Otherwise the volume info is put straight into the
      // evaluated script text as the argument of mraid.audioVolumeChange.
      adManager.adWebView?.let {
        val initValues = MediaVolumeHelper.getVolumeInfo(it.context, adManager)
        it.evaluateJS("mraid.audioVolumeChange($initValues);")
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active for mraid.initAudioVolumeChangeEvent()"
      )
    }
  }

  fun getPlacementWidth(): Int {
    return defaultPlacementWidth
  }

  /**
   * JS 'mraidLog(msg)'
   */
  @JavascriptInterface
  fun logMessage(message: String?) {
    if (isActive) {
      // Goes only to the Android log at verbose level; nothing is sent to the remote logger.
      android.util.Log.v("JavaScriptBridge", "HAGANQ = $message")
    } else {
      android.util.Log.v(
        "JavaScriptBridge",
        "JavaScriptBridge is not active for mraid.logMessage()"
      )
    }
  }

  @JavascriptInterface
  fun open(url: String?) {
    if (isActive) {
      // Same path as mraid.openInBrowser, so any exit alert and click tracking apply here too.
      openInBrowser(url)
    } else {
      VisxLogger.log(
        LogType.CONSOLE_REMOTE_LOGGING,
        "JavaScriptBridge", "MraidOpenFailed  Additional info:  JavaScriptBridge is not active",
        VisxLogLevel.DEBUG,
        "open()",
        adManager
      )
    }
  }

  /**
   * JS 'mraid.openInAppView()'
   *
   * Description: Open the provided URL in the in-app browser view.
   */
  @JavascriptInterface
  override fun openInAppView(urlToInAppView: String?) {
    // Null becomes an empty string, which the isNotEmpty check then rejects.
    val finalUrl: String? = urlToInAppView ?: ""
    if (isActive && finalUrl!!.isNotEmpty()) {
      // The click is tracked, and an interstitial is closed, before the URL scheme is checked. A
      // URL that is later rejected still counts as a click and still closes the interstitial.
      adManager.actionTracker.onAdClicked()
      adManager.actionTrackerImpl.onAdClicked()
      if (adManager.interstitial) {
        adManager.actionTracker.onInterstitialWillBeClosed()
        adManager.actionTrackerImpl.onInterstitialWillBeClosed()
        closeAdView(adManager)
      }
      if (finalUrl.startsWith("https://") || finalUrl.startsWith("//")) {
        var url = finalUrl
        if (finalUrl.startsWith("//")) {
          // prepend protocol
          url = "https:" + url
        }
        val context: Context = adManager.context
        try {
          val intent = Intent(context, VisxLandingPageModal::class.java)
          intent.putExtra("url_key", url)
          // The context may not be an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK to
          // start an activity from a context that is not an Activity.
          intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
          context.startActivity(intent)
        } catch (exception: Exception) {
          android.util.Log.d("VISX_SDK --->", "VisxLandingPageModal start failed. ", exception)
        }
        adManager.actionTracker.onLandingPageOpened(false)
        adManager.actionTrackerImpl.onLandingPageOpened(false)

        // Restore the view position on the UI thread
        if (adManager.activity != null) {
          // Resetting the modal view's layout changes views, so it is posted to the UI thread, and
          // it is skipped when no activity is known.
          adManager.activity?.runOnUiThread { resetViewPosition(this) }
        }
      } else {
        VisxLogger.debug("Provided url does not start with https:// or // -> $finalUrl")
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.openInAppView() are not valid"
      )
    }
  }

  /**
   * JS 'mraid.openInBrowser()'
   * JS "open"
   *
   * Description: Open the provided URL in the system browser, after the exit alert if one is set.
   */
  @JavascriptInterface
  override fun openInBrowser(urlToBrowser: String?) {
    // Rejects null or empty URLs. On success, both trackers record the click and actionTrackerImpl
    // also records a close, all before any exit alert is shown.
    if (isActive && !urlToBrowser.isNullOrEmpty()) {
      val exitAlert = exitAlertData
      val url: String = urlToBrowser ?: ""
      adManager.actionTracker.onAdClicked()
      adManager.actionTrackerImpl.onAdClicked()
      adManager.actionTrackerImpl.onAdClosed()
      // Reads the field once into a local, so the null check and the dialog use the same alert
      // data.
      if (exitAlert != null) {
        ExternalLinkDialog.showConfirmDialog(adManager, exitAlert, url, true)
      } else {
        ExternalLinkDialog.openLink(adManager, url, true)
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.openInBrowser() are not valid"
      )
    }
  }

  /**
   * JS 'mraid.playVideo()'
   *
   * Syntax: void mraidPlayVideo(String url)
   * Description: Plays the video at the given url.
   */
  @JavascriptInterface
  override fun playVideo(videoUrl: String?) {
    if (isActive) {
      // The URL is passed through as given, null included; PlayVideoHandler handles it from here.
      PlayVideoHandler.playVideo(adManager, videoUrl)
    } else {
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge",
        "MraidPlayVideoFailed : JavaScriptBridge is not active OR visxAdManager for mraid.playVideo() is null",
        VisxLogLevel.INFO,
        "createCalendarEvent",
        adManager
      )
    }
  }

  /**
   * JS 'mraid.resize()'
   *
   * Syntax: void mraidResize();
   * Description: Calls the calculateResize() function from Resize Handler class
   */
  @JavascriptInterface
  override fun resize() {
    // Universal, interstitial and sticky ads cannot resize. An inactive bridge also takes the else
    // branch and sends the same error text to the ad.
    if (isActive && !adManager.interstitial && !adManager.isUniversalAd &&
      !adManager.stickyEnabled
    ) {
      val resizeHandler = _resizeHandler
      // setResizeProperties must have succeeded before this call, because that is where the
      // handler is created.
      if (resizeHandler != null) {
        resizeHandler.calculateResize()
      } else {
        VisxLogger.log(
          LogType.REMOTE_LOGGING,
          "JavaScriptBridge",
          "{VisxLogEvent.MRAID_RESIZE_FAILED.message} Error: ResizeHandler not initialized. First use mraid.setResizeProperties, then call mraid.resize()",
          VisxLogLevel.NOTICE,
          "resize",
          adManager
        )
      }
    } else {
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge",
        "MraidResizeFailed Error: Resize is not possible, Ad is Interstitial, Universal or Sticky",
        VisxLogLevel.NOTICE,
        "resize",
        adManager,
      )
      adManager.adWebView?.reportError(
        "Resize is not possible, Ad is Interstitial, Universal or Sticky",
        "mraid.resize()"
      )
    }
  }

  @JavascriptInterface
  override fun setCloseButtonPosition(position: String?) {
    // Updating the close region touches views, so the work is posted to the activity's UI thread.
    // Without an activity, nothing is posted.
    if (isActive && adManager.activity != null) {
      adManager.activity?.runOnUiThread { updateCloseButtonPosition(this) }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.setCloseButtonPosition() are not valid"
      )
    }
  }

  /**
   * JS 'mraidSetExitApplicationAlertData()'
   * Sets a custom exit alert that openInBrowser() shows before opening a link.
   *
   * @param enabled "true" or "1" to enable, anything else to disable an exit alert.
   * @param title Custom exit alert title.
   * @param message Custom exit alert message.
   * @param buttonExit Custom label for exit 'OK' button.
   * @param buttonCancel Custom label for cancel button.
   */
  @JavascriptInterface
  override fun setExitApplicationAlertData(
    enabled: String?,
    title: String?,
    message: String?,
    buttonExit: String?, buttonCancel: String?
  ) {
    if (isActive) {
      // Only the exact strings "true" or "1" enable the alert, so "TRUE" or "yes" clear it. Null
      // texts become empty strings, and ExitAlertData receives the cancel label before the exit
      // label.
      exitAlertData = if (enabled != null && (enabled == "true" || enabled == "1")) {
        ExitAlertData(
          title ?: "", message ?: "",
          buttonCancel ?: "", buttonExit ?: ""
        )
      } else {
        null
      }
    } else {
      android.util.Log.w(
        VKXMtk.HNvCkLYi,
        "JavaScriptBridge is not active OR visxAdManager for mraid.setExitApplicationAlertData() is not valid"
      )
    }
  }

  @JavascriptInterface
  override fun setExpandProperties(
    widthVal: String?, heightVal: String?,
    customCloseField: String?
  ) {
    if (isActive) {
      // Width and height go through NumberParser.parse without any pattern check. customClose is
      // true only for "true" or "1".
      adManager.expandProperties =
        ExpandProperties(
          NumberParser.parse(
            widthVal
          ),
          NumberParser.parse(heightVal),
          customCloseField != null && (
            customCloseField == "true" ||
              customCloseField == "1"
            )
        )
      val expandProps = adManager.expandProperties
      // Keeps the bridge's own flag in step with the stored properties; updateCloseButtonPosition
      // reads it later.
      customCloseEnabled = expandProps != null &&
        expandProps.customClose
      // A missing or empty custom-close value is logged, but the properties are still stored, with
      // customClose set to false.
      if (customCloseField == null || customCloseField.isEmpty()) {
        VisxLogger.log(
          LogType.REMOTE_LOGGING,
          "JavaScriptBridge",
          "MraidCustomCloseFailed",
          VisxLogLevel.DEBUG,
          "setExpandProperties",
          adManager
        )
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.setExpandProperties() are not valid"
      )
    }
  }

  @JavascriptInterface
  fun setLandingPageURLs(urlList: String?) {
    if (isActive && !urlList.isNullOrEmpty()) {
      // The pipe is escaped because split receives a Regex, where a bare | would mean alternation.
      // "a|b||c" gives ["a", "b", "", "c"], so empty pieces are kept. Null or empty input, or an
      // inactive bridge, leaves the previous list in place without any log.
      landingUrls = urlList!!.split("\\|".toRegex()).toMutableList()
    }
  }

  /**
   * JS 'mraid.setOrientationProperties()'
   *
   * Syntax: void mraidSetOrientationProperties(boolean allowOrientationChangeField, String forceOrientationField);
   * Description: Sets whether the orientation may change and which orientation is forced.
   */
  @JavascriptInterface
  override fun setOrientationProperties(
    allowOrientationChange: String?,
    forceOrientation: String?
  ) {
    // The orientation settings live on adManager.refreshTimer, so the call is refused while that
    // object is null.
    if (!isActive || adManager.refreshTimer == null) {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.setOrientationProperties() are not valid"
      )
    } else {
      // Same rule as the other flags: only "true" or "1" allow orientation change.
      val flag = allowOrientationChange != null && (
        allowOrientationChange == "true" ||
          allowOrientationChange == "1"
        )
      adManager.refreshTimer?.let {
        it.allowOrientationChange = flag
        it.forceOrientation = forceOrientation
        // The settings are applied at once only if the orientation has already been applied;
        // otherwise they are just stored on the object.
        if (it.isApplied) {
          it.applyOrientation()
        }
      }
    }
  }

  /**
   * JS 'mraid.setResizeProperties()'
   */
  @JavascriptInterface
  override fun setResizeProperties(
    width: String?, height: String?,
    customClosePosition: String?,
    offsetX: String?,
    offsetY: String?,
    allowOffscreen: String?
  ) {
    var xx = width
    var yy = height
    var x_str = offsetX
    var y_str = offsetY
    var av = allowOffscreen
    // Missing numbers default to "0", and a missing allowOffscreen defaults to an empty string.
    if (xx == null) {
      xx = "0"
    }
    if (yy == null) {
      yy = "0"
    }
    if (x_str == null) {
      x_str = "0"
    }
    if (y_str == null) {
      y_str = "0"
    }
    if (av == null) {
      av = ""
    }
    val widthStr = xx
    val heightStr = yy
    val x_offset = x_str
    val y_offset = y_str
    // Every number has to match -?[0-9]\d*|0, which means an optional minus sign followed by
    // digits. "320", "-5" and "007" pass, while "1.5", "+3", " 12" and "" fail. One failing value
    // rejects the whole call and leaves the existing handler unchanged.
    if (!(!isActive || widthStr.isEmpty() ||
        !widthStr.matches("-?[0-9]\\d*|0".toRegex()) ||
        heightStr.isEmpty() || !heightStr.matches("-?[0-9]\\d*|0".toRegex()) ||
        x_offset.isEmpty() || !x_offset.matches("-?[0-9]\\d*|0".toRegex()) ||
        y_offset.isEmpty() || !y_offset.matches("-?[0-9]\\d*|0".toRegex()))
    ) {
      val inputWidth = NumberParser.parse(widthStr)
      val inputHeight = NumberParser.parse(heightStr)
      val offsetX = NumberParser.parse(x_offset)
      val offsetY = NumberParser.parse(y_offset)
      val allowOffscreen = av == "true" || av == "1"
      val resizeProperties =
        ResizeProperties(
          inputWidth, inputHeight, offsetX,
          offsetY
        )
      // The handler is created once; later calls only replace its properties, so everything else
      // the handler holds carries over from call to call.
      if (_resizeHandler == null) {
        _resizeHandler =
          ResizeHandler(adManager, resizeProperties)
      } else {
        _resizeHandler?.resizeProperties = resizeProperties
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.setResizeProperties() are not valid"
      )
    }
  }

  @JavascriptInterface
  override fun storePicture(urlToPict: String?) {
    if (isActive) {
      // The one-argument form delegates with no salt and no extra data.
      storePicture(urlToPict, null, null, null)
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active for mraid.storePicture()"
      )
    }
  }

  @JavascriptInterface
  override fun storePicture(
    urlToPict: String?, saltForStorePicture: String?,
    extraData1: String?, extraData2: String?
  ) {
    // Requires a web view. PictureStorage is created and not kept, and it receives the device's
    // support flag from FeatureSupport.
    if (isActive && adManager.adWebView != null) {
      PictureStorage(
        adManager, urlToPict, saltForStorePicture, extraData1, extraData2,
        FeatureSupport.isStorePictureSupported(adManager.context)
      )
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.storePicture() are not valid"
      )
    }
  }

  /**
   * JS 'unload()'
   *
   * Syntax: void unload()
   * Description: Unloads the ad
   */
  @JavascriptInterface
  fun unload() {
    if (isActive) {
      // The whole unload is done by UnloadHandler.
      UnloadHandler.unload(adManager)
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR visxAdManager for mraid.unload() is null"
      )
    }
  }

  @JavascriptInterface
  override fun useCustomClose() {
    // Only sends a warning to the ad; customCloseEnabled does not change.
    if (isActive && adManager.adWebView != null) {
      adManager.adWebView
        ?.reportWarning("useCustomClose() is not supported by VIS.X SDK",
          "useCustomClose"
        )
    }
  }

  // Deprecated, use mraid.unload()
  @JavascriptInterface
  @DeprecatedMarker
  fun visxClearPlacement() {
    // The deprecation error is sent before the active check, so an inactive bridge still reports
    // it.
    adManager.adWebView?.reportError("visxClearPlacement is deprecated use mraid.unload()",
      "mraid.visxClearPlacement()"
    )
    if (isActive) {
      // Delegates to unload(), which checks isActive again.
      unload()
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR visxAdManager for mraid.visxClearPlacement() is null"
      )
    }
  }

  // Deprecated, use mraid.close()
  @JavascriptInterface
  @DeprecatedMarker
  fun visxClosePlacement() {
    // As with visxClearPlacement, the deprecation error is reported even when the bridge is
    // inactive.
    adManager.adWebView?.reportError(
      "visxClosePlacement is deprecated use mraid.close()",
      "mraid.visxClosePlacement()"
    )
    if (isActive) {
      close()
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR visxAdManager for mraid.visxClosePlacement() is null"
      )
    }
  }

  @JavascriptInterface
  fun visxCloseSticky() {
    // Has no isActive check, so the sticky effect can be cleared even after disable(). Does
    // nothing if no sticky handler exists.
    adManager.stickyHandler?.clearStickyEffect()
  }

  @JavascriptInterface
  fun visxEnableOnScrollEvent() {
    if (isActive) {
      ReactiveScrollingHandler.initReactiveScrolling(adManager)
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.visxEnableOnScrollEvent() are not valid"
      )
    }
  }

  @JavascriptInterface
  fun visxHideBrandedTakeoverSticky(cb: String?, direction: String?) {
    if (isActive) {
      // Same guard as visxShowBrandedTakeoverSticky: resized, expanded, hidden, interstitial or
      // sticky ads return without doing anything.
      if (adManager.mraidState == MraidProperties.State.RESIZED ||
        adManager.mraidState == MraidProperties.State.EXPANDED ||
        adManager.mraidState == MraidProperties.State.HIDDEN || adManager.interstitial ||
        adManager.stickyEnabled
      ) {
        return
      }
      // Needs a companion created earlier by visxShowBrandedTakeoverSticky that is still closable;
      // a null direction becomes an empty string.
      if (companionHandler != null && companionHandler!!.closable) {
        val swipeDirection = direction ?: ""
        companionHandler?.animateSlide(swipeDirection)
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active for mraid.visxHideBrandedTakeoverSticky()"
      )
    }
  }

  @JavascriptInterface
  fun visxOnAdViewable() {
    if (isActive) {
      adManager.actionTracker.onAdViewable()
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active for mraid.visxOnAdViewable()"
      )
    }
  }

  @JavascriptInterface
  fun visxRefreshPlacement() {
    if (isActive) {
      // Mediation ad views refuse a refresh and report an error to the ad.
      if (!adManager.isMediationAdView) {

        // clear existing timer task
        adManager.cancelTimerTask()

        // clear sticky effect if any
        if (adManager.stickyHandler != null) {
          // An empty effect name counts as "none", and only the "sticky" effect is cleared here.
          val currentEffect = if (adManager.effect.isEmpty()) "none" else adManager.effect
          if (currentEffect == "sticky") {
            adManager.stickyHandler?.clearStickyEffect()
          }
        }
        // The original size is restored first and reported to actionTracker, before the effect is
        // reset and the next refresh is scheduled.
        adManager.widthDp = adManager.originalWidth
        adManager.heightDp = adManager.originalHeight
        adManager.actionTracker.onAdSizeChanged(
          adManager.originalWidth,
          adManager.originalHeight
        )
        adManager.applyEffect("none")
        adManager.scheduleRefresh()

        // make the branded takeover closable again
        if (companionHandler != null) {
          // Makes the branded takeover closable again, so a later show or hide is possible.
          companionHandler!!.closable = true
        }
      } else {
        android.util.Log.w("VISX_SDK --->", "visxRefreshPlacement not supported in mediation")
        adManager.adWebView?.reportError(
          "visxRefreshPlacement not supported in mediation",
          "mraid.visxRefreshPlacement()"
        )
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR visxAdManager for mraid.visxRefreshPlacement() is null"
      )
    }
  }

  /**
   * JS 'visxSetPlacementDimension()'
   */
  @JavascriptInterface
  fun visxSetPlacementDimension(
    scrollWidth: String?, scrollHeight: String?,
    width: String?, height: String?
  ) {
    if (isActive && adManager.adWebView != null) {
      val placementDims = placementDimensions
      var p_sw = scrollWidth
      var p_sh = scrollHeight
      var p_w = width
      var p_h = height
      // Missing values default to "0" and must then match the same integer pattern as in
      // setResizeProperties. One failure makes the whole call only send a warning.
      if (p_sw == null) {
        p_sw = "0"
      }
      if (p_sh == null) {
        p_sh = "0"
      }
      if (p_w == null) {
        p_w = "0"
      }
      if (p_h == null) {
        p_h = "0"
      }
      val sw = p_sw
      val sh = p_sh
      val w = p_w
      val h = p_h
      if (sw.isNotEmpty() && sw.matches("-?[0-9]\\d*|0".toRegex()) &&
        sh.isNotEmpty() && sh.matches("-?[0-9]\\d*|0".toRegex()) &&
        w.isNotEmpty() && w.matches("-?[0-9]\\d*|0".toRegex()) &&
        h.isNotEmpty() && h.matches("-?[0-9]\\d*|0".toRegex())
      ) {
        // After these four assignments, widthDp and heightDp hold the width and height values; the
        // scroll sizes only feed the max-size check below.
        adManager.widthDp = NumberParser.parse(sw)
        adManager.heightDp = NumberParser.parse(sh)
        adManager.heightDp = NumberParser.parse(h)
        adManager.widthDp = NumberParser.parse(w)

        // Both the placement size and the scroll size are checked against the max size
        if ((adManager.heightDp > getPlacementHeight() || NumberParser.parse(sh) > getPlacementHeight()) &&
          (adManager.widthDp > getPlacementWidth() || NumberParser.parse(sw) > getPlacementWidth())
        ) {
          VisxLogger.log(
            LogType.REMOTE_LOGGING, "VisxBridgeHandler",
            "VisxMaxSizeViolation",
            VisxLogLevel.NOTICE,
            "visxSetPlacementDimension",
            adManager
          )
        }
        // The placement is resized first; then the ad gets a success event; then the layout is
        // reapplied.
        AdPlacementState.resizePlacement(adManager, isActive)
        if (adManager.adWebView != null) {
          val params = HashMap<String, String>()
          params["action"] = "visxSetPlacementDimension"
          adManager.adWebView?.fireEvent("success", params)
        }

        PlacementLayout.applyLayout(adManager, false, false)
        val cur_w = NumberParser.parse(w)
        val cur_h = NumberParser.parse(h)

        // Notify only when the size of the placement has changed
        if (cur_w != placementDims.lastWidth || cur_h != placementDims.lastHeight) {
          placementDims.lastWidth = cur_w
          placementDims.lastHeight = cur_h
          adManager.actionTracker.onAdSizeChanged(
            NumberParser.parse(
              w
            ), NumberParser.parse(
              h
            )
          )
          adManager.actionTrackerImpl.onAdSizeChanged(
            NumberParser.parse(
              w
            ), NumberParser.parse(
              h
            )
          )
        } else {
          adManager.adWebView
            ?.reportError("Size values same as previous",
              "mraid.visxSetPlacementDimension()"
            )
        }
      } else {
        val message = "visxSetPlacementDimension Some or all of the parameters have null value"
        android.util.Log.e(
          "VisxBridgeHandler",
          message
        )
        adManager.adWebView?.reportWarning(
          "Some parameter data is null", "visxSetPlacementDimension"
        )
      }
    } else {
      android.util.Log.v(
        "JavaScriptBridge",
        "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementDimension() are not valid"
      )
    }
  }

  @JavascriptInterface
  fun visxSetPlacementEffect(
    type: String?, sd: String?,
    delay: String?, easing: String?, distance: String?
  ) {
    if (isActive && adManager.adWebView != null) {
      val placementDims = placementDimensions
      var effect_type = type
      var str_sd = sd
      var str_delay = delay
      var str_easing = easing
      var str_distance = distance
      // Every missing value, easing included, becomes "0"; checking these values is left to
      // applyPlacementEffect.
      if (effect_type == null) {
        effect_type = "0"
      }
      if (str_sd == null) {
        str_sd = "0"
      }
      if (str_delay == null) {
        str_delay = "0"
      }
      if (str_easing == null) {
        str_easing = "0"
      }
      if (str_distance == null) {
        str_distance = "0"
      }
      placementDims.applyPlacementEffect(
        adManager,
        effect_type, str_sd, str_delay, str_easing, str_distance
      )
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.visxSetPlacementEffect() are not valid"
      )
    }
  }

  @JavascriptInterface
  fun visxSetStickyProperties(
    width: String?, height: String?, xPos: String?,
    dock: String?, mode: String?
  ) {
    // Has no isActive check and does nothing while adManager.stickyHandler is null; visxToSticky
    // is one place that creates that handler. A missing dock defaults to "bottom" and a missing
    // mode to "auto".
    adManager.stickyHandler?.setStickyProperties(
      NumberParser.parse(width),
      NumberParser.parse(height),
      NumberParser.parse(xPos),
      dock ?: "bottom",
      mode ?: "auto"
    )
  }

  @JavascriptInterface
  fun visxShowAdvertisementMessageAbove(message: String?) {
    if (isActive) {
      // Null is ignored, but an empty string is passed through to setAdLabel.
      if (message != null) {
        adManager.setAdLabel(message)
      } else {
        android.util.Log.w(
          "VISX_SDK --->",
          "mraid.visxShowAdvertisementMessageAbove is empty or null"
        )
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageAbove() is null"
      )
    }
  }

  @JavascriptInterface
  fun visxShowAdvertisementMessageBelow(message: String?) {
    if (isActive) {
      // Null becomes an empty string; visxToSticky also passes an empty string here before it
      // shows the sticky effect.
      adManager.setBrandMarkup(
        message ?: ""
      )
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR visxAdManager for mraid.visxShowAdvertisementMessageBelow() is null"
      )
    }
  }

  @JavascriptInterface
  fun visxShowBrandedTakeoverSticky(
    html: String?,
    logoUrl: String?, clickUrl: String?, cb: String?, direction: String?
  ) {
    if (isActive) {
      // The takeover is only allowed for inline ads that are not resized, expanded or hidden.
      if (adManager.mraidState == MraidProperties.State.RESIZED ||
        adManager.mraidState == MraidProperties.State.EXPANDED ||
        adManager.mraidState == MraidProperties.State.HIDDEN || adManager.interstitial ||
        adManager.stickyEnabled
      ) {
        return
      }
      // The companion is built only once, so html, logoUrl and clickUrl are taken from the first
      // successful call and ignored afterwards.
      if (companionHandler == null) {
        companionHandler =
          CompanionHandler(adManager, html ?: "", logoUrl ?: "", clickUrl ?: "")
      }
      // A companion that is not closable does not show again until visxRefreshPlacement sets the
      // flag back.
      if (companionHandler != null && companionHandler!!.closable) {
        val callback = cb ?: ""
        val swipeDirection = direction ?: ""
        companionHandler?.showBrandedTakeover(
          callback,
          swipeDirection
        )
      }
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active for mraid.visxShowBrandedTakeoverSticky()"
      )
    }
  }

  @JavascriptInterface
  fun visxToSticky() {
    // Has no isActive check and creates the sticky handler on demand, even for ads that then turn
    // out not to be sticky.
    if (adManager.stickyHandler == null) {
      adManager.stickyHandler =
        StickyAdHandler(adManager)
    }
    adManager.stickyHandler?.let { handler ->
      // Sticky ads are docked at the bottom
      if (handler.manager.stickyEnabled) {
        handler.properties.position = "bottom"
      }
      handler.manager.let {
        // If the AdViewManager is used for initializing inline to sticky
        if (it.stickyEnabled || it.inlineToSticky) {

          // Interstitials leave the whole method at this point, before any tracking.
          if (it.interstitial) {
            return
          }
          // add ad sticky open tracker
          it.actionTracker.stickyAdOpened(it)
          // Cancel the refresh timer
          it.cancelTimerTask()

          // If the related webView or other parameters are null
          if (handler.webView == null || handler.adView == null ||
            handler.containerWrapper == null
          ) {
            // By the time this failure is logged, the sticky-open tracking and the timer cancel
            // have already happened.
            handler.logFailure(
              "Some or all parameters for initializing Inline to Sticky are null",
              "initInlineToSticky"
            )
          } else {
            // All fine
            it.setBrandMarkup("")
            it.setAdLabel("")
            handler.showStickyEffect()
          }
        }
      }
    }
  }

  @JavascriptInterface
  fun visxVideoFinished() {
    // Requires a device state receiver, even though this path only calls the trackers and the log.
    // Two remote events are written: video finished and loading finished.
    if (isActive && adManager.deviceStateReceiver != null) {
      adManager.actionTracker.onVideoFinished()
      adManager.actionTrackerImpl.onVideoFinished()
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge",
        "MraidPlayVideoFinished",
        VisxLogLevel.DEBUG,
        "visxVideoFinished",
        adManager
      )
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge",
        "AdLoadingFinished",
        VisxLogLevel.DEBUG,
        "visxVideoFinished",
        adManager
      )
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoFinished() are not valid"
      )
    }
  }

  /**
   * JS 'visxVideoWasCanceled()'
   * Syntax: void visxVideoWasCanceled()
   * Description: Method to handle video cancel.
   */
  @JavascriptInterface
  fun visxVideoWasCanceled() {
    if (isActive && adManager.deviceStateReceiver != null) {
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge", "VisxVideoCanceled",
        VisxLogLevel.DEBUG,
        "visxVideoWasCanceled",
        adManager
      )
      // A cancelled video mutes the device state receiver, just as an explicit mute does.
      adManager.deviceStateReceiver?.mute()
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasCanceled() are not valid"
      )
    }
  }

  /**
   * JS 'visxVideoWasMuted()'
   * Syntax: void visxVideoWasMuted()
   * Description: Method to handle video mute.
   */
  @JavascriptInterface
  fun visxVideoWasMuted() {
    if (isActive && adManager.deviceStateReceiver != null) {
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge", "VisxVideoMuted",
        VisxLogLevel.DEBUG,
        "visxVideoWasMuted",
        adManager
      )
      adManager.deviceStateReceiver?.mute()
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for mraid.visxVideoWasMuted() are not valid"
      )
    }
  }

  /**
   * JS 'visxVideoWasUnmuted()'
   * Syntax: void visxVideoWasUnmuted()
   * Description: Method to handle video unmute.
   */
  @JavascriptInterface
  fun visxVideoWasUnmuted() {
    if (isActive && adManager.deviceStateReceiver != null) {
      VisxLogger.log(
        LogType.REMOTE_LOGGING,
        "JavaScriptBridge",
        "VisxVideoUnmuted",
        VisxLogLevel.DEBUG,
        "visxVideoWasUnmuted",
        adManager
      )
      // The only video callback that unmutes.
      adManager.deviceStateReceiver?.unmute()
    } else {
      android.util.Log.w(
        "VISX_SDK --->",
        "JavaScriptBridge is not active OR some or all properties for " + "mraid.visxVideoWasUnmuted" +
          "() are not valid"
      )
    }
  }

  companion object {
    /**
     * This function will reset the ad to its default position.
     *
     * @param bridge The bridge implementation
     */
    fun resetViewPosition(bridge: JavaScriptBridge) {
      // Sets the modal view's layout parameters to 0,0 through AdLayoutHelper; callers run this on
      // the UI thread.
      AdLayoutHelper.updateLayoutParams(bridge.adManager.modalView, 0, 0)
    }

    fun updateCloseButtonPosition(bridge: JavaScriptBridge) {
      val adManager = bridge.adManager
      val closeButton = adManager.closeEventRegion
      val webView = adManager.adWebView
      // The close region is bound to the web view's id and the current density before its position
      // is recalculated. Without both views, only an error is logged.
      if (closeButton != null && webView != null) {
        val closeEventRegionId = webView.id
        val density = adManager.density
        closeButton.webViewId = closeEventRegionId
        closeButton.density = density
        closeButton.updatePosition()
      } else {
        VisxLogger.log(
          LogType.REMOTE_ERROR,
          "CloseHandler",
          "CloseButtonFailed : CloseEventRegion and/or VisxAdView is null. Close button position not set",
          VisxLogLevel.ERROR,
          "setCloseButtonPosition",
          adManager
        )
      }
      // Runs even after the failure branch. The close button is visible exactly when the ad has
      // not asked for custom close.
      CloseButtonController.setCloseButtonVisible(
        bridge.adManager, !bridge.customCloseEnabled
      )
    }

    fun closeAdView(adManager: AdViewManager) {
      // Reset view layout
      if (adManager.adWebView != null &&
        adManager.adViewContainer != null
      ) {
        // The layout reset is posted to the UI thread, so it can run after this method has
        // returned.
        adManager.runOnUiThread(Runnable { restoreLayout(adManager) })
      }
      // Ads that are not universal end here. Universal ads also get a success event for
      // visxClosePlacement.
      if (!adManager.isUniversalAd) return
      val adWebView = adManager.adWebView
      if (adWebView != null) {
        val params = HashMap<String, String>()
        params["action"] = "visxClosePlacement"
        adWebView.fireEvent("success", params)
      }
    }

    fun restoreLayout(adManager: AdViewManager) {
      // The container goes back to wrap_content and the web view's size to 0,0, and only then is
      // the manager told that the ad closed.
      AdLayoutHelper.updateLayoutParams(adManager.adViewContainer,
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
      )
      AdLayoutHelper.updateLayoutParams(adManager.adWebView, 0, 0)
      adManager.notifyAdClosed()
    }
  }
}
