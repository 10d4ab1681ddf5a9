/*
 * Holds one process-wide set of ad SDK collaborators and hands them out through getters. Most
 * collaborators are built as soon as the instance is built. The requester, renderer, occlusion
 * source, bitmap capturer and screenshot encoder are built on first request and cached in nullable
 * backing fields. getRenderer is where the parts meet: its first call also builds the requester
 * and wires in the same placement state, bridges, screen registry and capturers, so every later
 * caller shares those objects. getInstance creates the single shared instance on first use.
 */
package app.quanorel.core

import kr.EventSink
import kr.EventSinkImpl

import lr.Renderer
import lr.RendererImpl

import pr.PixelCopyCapturer

import rr.EventDispatcher
import rr.AdRequester
import rr.AdRequesterImpl
import rr.AdTrackerRegistry
import rr.AdTrackerRegistryImpl

import vr.BridgeDelegate
import vr.MraidBridge
import vr.MraidBridgeImpl
import vr.SessionTracker
import vr.SessionTrackerImpl
import vr.WebViewBridge
import vr.WebViewBridgeImpl

import screenshot.BitmapCapturer
import screenshot.ScreenshotCapturer

import jr.LogRecorder
import jr.LogRecorderImpl

import app.keyboard.KeyRenderer
import app.keyboard.KeyboardLabelRenderer

import screen.occlusion.OcclusionList
import screen.occlusion.OcclusionSource
import screen.occlusion.ScreenRegistry
import screen.occlusion.ScreenRegistryImpl

import sr.PlacementState
import sr.PlacementStateImpl

import ur.ScreenSizeProvider
import ur.ScreenDensity

import lr.ScreenshotEncoder

class VisxSdk {

    /**
     * Passed only to the ad requester built in getAdRequester; no getter exposes it.
     */
    private val screenshotCapture: com.uxcam.screenshot.legacyscreenshot.a_2 =
        com.uxcam.screenshot.legacyscreenshot.b_2()
    /**
     * Like the field above, used only as a constructor argument of the ad requester.
     */
    private val viewabilityBridge: PixelCopyCapturer = com.uxcam.screenshot.pixelcopyscreenshot.a_2()

    private val eventSink: EventSink = EventSinkImpl()
    private val sessionTracker: SessionTracker = SessionTrackerImpl()
    private val webViewBridge: WebViewBridge = WebViewBridgeImpl()
    /**
     * The same bridge is returned by getMraidBridge and passed to the renderer, so callers and
     * renderer act on one object.
     */
    private val mraidBridge: MraidBridge = MraidBridgeImpl(BridgeDelegate())
    private val metricsCollector: KeyRenderer = KeyboardLabelRenderer()
    private val logRecorder: LogRecorder = LogRecorderImpl()
    private val adTrackerRegistry: AdTrackerRegistry = AdTrackerRegistryImpl()
    /**
     * Shared by the requester, the renderer and getPlacementState, so a change made through any of
     * them is seen by the others.
     */
    private val placementState: PlacementState = PlacementStateImpl()
    /**
     * getAdStore returns this registry, not the adStore field below; the renderer gets this same
     * instance.
     */
    private val screenRegistry: ScreenRegistry = ScreenRegistryImpl()
    /**
     * Passed only to the ad requester; nothing else here reads it.
     */
    private val adStore: EventDispatcher = EventDispatcher()

    /**
     * Remains null until getRenderer first calls getAdRequester.
     */
    private var requester: AdRequester? = null
    private var renderer: Renderer? = null
    private var adCache: OcclusionSource? = null

    private var storage: BitmapCapturer? = null
    /**
     * Builds a ScreenshotCapturer from the shared screen size provider on first read and keeps it
     * in storage; the non-null assertion holds because the field was just filled.
     */
    private val storage2: BitmapCapturer
        get() {
            if (storage == null) {
                val displayMetrics = ScreenSizeProvider.getInstance()
                this.storage =
                    ScreenshotCapturer(displayMetrics)
            }
            return storage!!
        }

    private var screenshotEncoder: ScreenshotEncoder? = null
    /**
     * Same lazy pattern as storage2, but public, so outside callers and the renderer share one
     * encoder.
     */
    val screenshotCapture2: ScreenshotEncoder
        get() {
            if (this.screenshotEncoder == null) {
                this.screenshotEncoder =
                    ScreenshotEncoder()
            }
            return this.screenshotEncoder!!
        }

    /**
     * Creates an OcclusionList on first call and returns that same list afterwards; the renderer
     * receives it too.
     */
    fun getAdCache(): OcclusionSource {
        if (this.adCache == null) {
            this.adCache =
                OcclusionList()
        }
        return this.adCache!!
    }

    fun getAdStore(): ScreenRegistry {
        return screenRegistry
    }

    /**
     * The first call builds RendererImpl and caches it; later calls return that object. Building
     * it may also create the requester, the occlusion list, the capturer and the encoder as side
     * effects. ScreenDensity.isEnabled is read once here, so a later change is not seen by the
     * cached renderer.
     */
    fun getRenderer(): Renderer {
        val r = renderer
        if (r != null) return r
        else {
            val renderer: Renderer = RendererImpl(
                placementState,
                getAdRequester(),
                mraidBridge,
                metricsCollector,
                logRecorder,
                eventSink,
                webViewBridge,
                sessionTracker,
                ScreenSizeProvider.getInstance(), getAdCache(),
                screenRegistry, storage2,
                ScreenDensity.isEnabled,
                screenshotCapture2
            )
            this.renderer = renderer
            return renderer
        }
    }

    fun getPlacementState(): PlacementState {
        return placementState
    }

    /**
     * Reached only through getRenderer. The elvis operator builds the requester when none exists
     * and also stores it, so repeated calls return one instance.
     */
    private fun getAdRequester(): AdRequester {
        return requester ?: AdRequesterImpl(
            viewabilityBridge,
            screenshotCapture,
            adTrackerRegistry,
            placementState,
            adStore
        ).also {
            requester = it
        }
    }

    fun getMraidBridge(): MraidBridge {
        return mraidBridge
    }

    companion object {
        private var instance: VisxSdk? = null

        // Lazily creates the shared instance on first access.
        @JvmStatic
        fun getInstance(): VisxSdk {
            if (instance == null) {
                instance = VisxSdk()
            }
            return instance!!
        }
    }
}
