/*
 * Shows a VAST ad inside a web view. start picks a VPAID or standard web view from the ad config's
 * API framework, connects its error, load, click-out and VAST event callbacks, reports the ad
 * request if sampled, loads the config and attaches the view to the current renderer container.
 * Load and error callbacks are posted through the player. After loading, the renderer drives
 * playback controls, duration and position. release tears down both the web view and the renderer,
 * and error handling calls it before reporting.
 */
package com.zalnenor.android.min;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class VastAdController extends AdPresenter {
    /**
     * Created by start and set back to null by release.
     */
    public AdWebView webView;
    /**
     * Null until the web view reports it has loaded. Until then, playback calls do nothing and
     * duration and position fall back to defaults.
     */
    public VastRenderer renderer;
    public final Holder<RendererHolder> rendererHolder;
    public final Consumer2<ColorUtils> eventSink;
    public final Runnable onVideoRendererStarted;
    public final Runnable onShowFallback;
    public final MessageBridge messageBridge;
    public final Consumer2<Boolean> onVendorsWrittenToVideo;

    public VastAdController(Context context, BaseOptionsFragment2 config, MessageBridge messageBridge, RendererConfig options, Holder renderer, Consumer2 onAdFailed, Consumer2 onAdRequestEvent, Consumer2 onTextureInfoAvailable, Consumer2 eventSink, Consumer2 onVendorsWrittenToVideo, Provider2 textureHolder, Runnable onVideoRendererStarted, Runnable onShowFallback, String sessionId) {
        super(context, options, config, textureHolder, sessionId, onAdFailed, onAdRequestEvent, onTextureInfoAvailable);
        this.rendererHolder = renderer;
        this.eventSink = eventSink;
        this.onVideoRendererStarted = onVideoRendererStarted;
        this.onShowFallback = onShowFallback;
        this.messageBridge = messageBridge;
        this.onVendorsWrittenToVideo = onVendorsWrittenToVideo;
    }

    /**
     * Moves an existing web view into the given container, first detaching it from any previous
     * parent.
     */
    @Override
    public final void attachToContainer(RendererHolder container) {
        // This presenter always hides the container's volume control.
        container.setForceHideVolumeControl(true);
        ViewGroup videoContainer = container.getRendererContainer();
        // Nothing happens if start has not yet created a view.
        if (this.webView != null) {
            ViewParent parent = this.webView.getParent();
            if (parent instanceof ViewGroup) {
                try {
                    ((ViewGroup) parent).removeView(this.webView);
                } catch (Throwable e) {
                    // If removeView throws but the view ended up detached, attaching continues. A
                    // view that still has a parent is reported and the attach is abandoned,
                    // because Android rejects adding a child that already has a parent.
                    if (this.webView.getParent() != null) {
                        this.errorListener.accept(new RequestException("could not detach webview from parent", e, this.requestIdProvider.get(), this.sessionId));
                        return;
                    }
                }
            }
            videoContainer.addView(this.webView);
            ViewGroup.LayoutParams layoutParams = this.webView.getLayoutParams();

            // Centering applies only to FrameLayout params. Other layouts keep their own
            // placement.
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                frameLayoutParams.gravity = Gravity.CENTER;
                this.webView.setLayoutParams(frameLayoutParams);
            }

            // Raises the web view above the container's other children.
            this.webView.bringToFront();
        }

    }

    @Override
    public final void onPlayerEvent(MessageBridge.PlayerEvent playerEvent) {
        // Player events that arrive before the renderer is ready are dropped.
        if (this.renderer != null) {
            this.renderer.onPlayerEvent(playerEvent);
        }
    }

    @Override
    public final void start(AdPlayer.Callback player, Runnable onAdComplete, Consumer2 onAdSkip) {

        TextRenderer.getInstance();
        // The ad URI string identifies this load in any error raised by its callbacks.
        String uniqueAdTagIdentifier = adConfig.getUri().toString();
        // An exact, case-sensitive match. A null or different framework selects the standard web
        // view.
        if ("VPAID".equals(this.adConfig.getApiFramework())) {
            this.webView = new VpaidWebView(this.context, this.options, this.rendererListener, this.requestIdProvider, this.sessionId, this.onShowFallback, this.messageBridge, this.onVendorsWrittenToVideo);
        } else {
            this.webView = new StandardWebView(this.context, this.options, this.rendererListener, this.onShowFallback);
        }

        // The callbacks keep the player, onAdComplete and onAdSkip, so later load or error results
        // reach this start call's listeners.
        this.webView.setOnErrorListener((adException) -> {
            postError(player, uniqueAdTagIdentifier, onAdSkip, adException);
        });
        this.webView.setOnLoadedListener((mediationHook) -> {
            postRendererReady(player, onAdComplete, mediationHook);
        });
        this.webView.setOnClickOutListener(this.onVideoRendererStarted);
        this.webView.setOnVastEventListener((event) -> {
            VastAdController.this.sendVastEvent(event);
        });
        Map<String, String> headers = this.options.getTagResponse().getTag().getConfig().getHeaderOverridesMap();
        // The ad request event is sent only when the tag response asks for sampled reporting.
        if (options.getTagResponse().getReportingShouldSample()) {
            eventSink.accept(new AdRequestEvent(requestIdProvider.get(), sessionId, options.getTagResponse(), headers, adConfig));
        }
        BaseOptionsFragment2 config = this.adConfig;
        webView.adConfig = config;
        // The ad's width and height are converted with Dimensions.toPixels. The screen size comes
        // from the system display metrics.
        webView.environment = new PlayerEnvironment(Dimensions.toPixels(config.getWidth()), Dimensions.toPixels(config.getHeight()), config.getViewMode(), config.getBitrate(),
                Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels);
        // Loading starts before the view is attached to any container.
        webView.load(config);
        RendererHolder container = this.rendererHolder.get();
        // When no container is held yet, the view is only loaded, and attachToContainer can place
        // it later.
        if (container != null) {
            ViewGroup videoContainer = container.getRendererContainer();
            if (this.webView != null) {
                ViewParent parent = this.webView.getParent();
                if (parent instanceof ViewGroup) {
                    try {
                        ((ViewGroup) parent).removeView(this.webView);
                    } catch (Throwable e) {
                        if (this.webView.getParent() != null) {
                            this.errorListener.accept(new RequestException("could not detach webview from parent", e, this.requestIdProvider.get(), this.sessionId));
                            return;
                        }
                    }
                }
                videoContainer.addView(this.webView);
                ViewGroup.LayoutParams layoutParams = this.webView.getLayoutParams();

                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.gravity = Gravity.CENTER;
                    this.webView.setLayoutParams(frameLayoutParams);
                }

                this.webView.bringToFront();
            }
        }
    }

    /**
     * Tears down a web view: detaches it from its parent, then destroys it.
     */
    private void detachWebView(AdWebView webView) {
        ViewParent exception = webView.getParent();
        if (exception instanceof ViewGroup) {
            try {
                ((ViewGroup) exception).removeView(webView);
            } catch (Throwable e) {
                if (webView.getParent() != null) {
                    this.errorListener.accept(new RequestException("could not detach webview from parent", e, this.requestIdProvider.get(), this.sessionId));
                }
            }
        }

        // destroy runs even when detaching failed, because unlike attaching there is no early
        // return here.
        webView.destroy();
    }

    private void postRendererReady(final UiThreadRunner player, final Runnable onAdComplete, final VastRenderer renderer) {
        // The renderer is stored and completion signalled inside the runnable handed to
        // player.post, not on the load callback's own call.
        player.post(() -> onRendererReady(renderer, onAdComplete));
    }

    private void postError(final UiThreadRunner player, final String uniqueAdTag, final Consumer2 onAdError, final Exception error) {
        player.post(() -> {
            handleError(error, uniqueAdTag, onAdError);
        });
    }

    private void sendVastEvent(EventType eventType) {
        // Each VAST event becomes an AdEvent holding a snapshot of the current position and
        // duration.
        eventSink.accept(new AdEvent(requestIdProvider.get(), sessionId, options.getTagResponse(), eventType, options.ad, adConfig, getPosition(), getDuration(), false));
    }

    private void handleError(Exception error, String uniqueAdTagIdentifier, Consumer2 onSkip) {
        TextRenderer.getInstance();
        // Releases first, so the web view and renderer are gone before the error is reported or
        // passed on.
        release();

        AdException exception;
        // Any exception that is not an AdException is wrapped in an ErrorAdEvent with code 405 and
        // the ad's error tracker URLs. An existing AdException is passed through unchanged.
        if (!(error instanceof AdException)) {
            Collection<String> vastErrorTrackers = Preconditions2.mapOrDefault(options.ad.getTrackers().get(EventType.error), VastAdController::getUrls, Collections.emptyList());
            exception = new ErrorAdEvent(error, uniqueAdTagIdentifier, requestIdProvider.get(), sessionId, options.getTagResponse(), vastErrorTrackers, 405);
        } else {
            exception = (AdException) error;
        }

        if (options.getTagResponse().getReportingShouldSample()) {
            eventSink.accept(new VastAssetFailedEvent(requestIdProvider.get(), sessionId, options.getTagResponse(), adConfig, exception, exception.getErrorReason()));
        }

        // In start, this callback is the onAdSkip passed by the caller.
        onSkip.accept(exception);
    }

    private void onRendererReady(VastRenderer renderer, Runnable onAdComplete) {
        // The renderer is stored before the loading flag clears and onAdComplete runs, so playback
        // controls work inside that callback.
        this.renderer = renderer;
        loadingListener.accept(false);
        TextRenderer.getInstance();
        onAdComplete.run();
    }

    @Override
    public final int getDuration() {
        // Before the renderer is ready, the duration comes from the ad metadata, cast to int.
        return renderer != null ? renderer.getDuration() : (int) options.ad.getDuration();
    }

    @Override
    public final int getPosition() {
        // Reports position 0 until the renderer exists.
        return renderer != null ? renderer.getCurrentPosition() : 0;
    }

    @Override
    public final void onSkip(SkipEvent event) {

    }

    /**
     * pause, resume and stop do nothing while the renderer is null.
     */
    @Override
    public final void pause() {
        Preconditions2.ifPresent(VastRenderer::pause, renderer);
    }

    @Override
    public final void resume() {
        Preconditions2.ifPresent(VastRenderer::start, renderer);
    }

    @Override
    public final void stop() {
        Preconditions2.ifPresent(VastRenderer::stop, renderer);
    }

    @Override
    public final void release() {
        // Both fields are cleared, so a second release does nothing more.
        Preconditions2.ifPresent(this::detachWebView, webView);
        webView = null;
        Preconditions2.ifPresent(VastRenderer::release, renderer);
        renderer = null;
    }

    public static List<String> getUrls(List<Tracker> t) {
        return CollectionMapper.of(t).map(Tracker::getUrl).items;
    }
}
