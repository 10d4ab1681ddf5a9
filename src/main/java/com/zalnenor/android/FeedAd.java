package com.zalnenor.android;

import android.content.Context;
import android.util.Log;

import com.zalnenor.android.core.FeedAdService;
import com.zalnenor.android.core.SdkState;
import com.zalnenor.android.min.AdErrorResult;
import com.zalnenor.android.min.AdServiceSession;
import com.zalnenor.android.min.ConfigException;
import com.zalnenor.android.min.ConsentFactory;
import com.zalnenor.android.min.ConsentPreferences;
import com.zalnenor.android.min.Logger2;
import com.zalnenor.android.min.PackObserver;
import com.zalnenor.android.min.PresentationState;
import com.zalnenor.android.min.Preconditions2;
import com.zalnenor.android.min.RequestException;
import com.zalnenor.android.min.SdkConfig;
import com.zalnenor.android.min.StateUtil;
import com.zalnenor.android.min.UserGender;
import com.zalnenor.android.min.UserInfo;

import java.util.HashSet;
import java.util.regex.Pattern;

/**
 * The FeedAd entry point.
 *
 * <p>Never instantiate this class directly. Initialize FeedAd by calling one of the static
 * <code>init()</code> methods and register your {@link FeedAdListener} via
 * {@link #addListener(FeedAdListener)}.
 *
 */
public final class FeedAd {

  public static final String VERSION = "1.6.0";
  public static final String TAG = "FeedAd";

  /**
   * Placement IDs are lowercase letters and digits, each run optionally followed by one '-' or
   * '_'. For example "home-feed_1" and "feed-" match, but "a--b", "-a" and "Feed" do not.
   */
  private static final Pattern PLACEMENT_ID_PATTERN =
      Pattern.compile("^[a-z0-9]+([-_][a-z0-9]+)*[-_]?$");

  private FeedAd() {}

  /* Public API */


  /**
   * Initializes FeedAd using the given publisher ID.
   *
   * @param context Android application or activity context.
   * @param publisherId Your FeedAd publisher id.
   */
  @Deprecated
  public static void init(final Context context, final String publisherId) {
    init(context, publisherId, null);
  }

  /**
   * Initializes FeedAd using the given publisher ID.
   *
   * @param context Android application or activity context.
   * @param publisherId Your FeedAd publisher id.
   * @param enableLogging Enables or disables debug log messages.
   */
  @Deprecated
  public static void init(
      final Context context,
      final String publisherId,
      boolean enableLogging) {
    init(context, publisherId, FeedAdSdkOptions.newBuilder()
        .setEnableLogging(enableLogging)
        .build()
    );
  }

  /**
   * Initializes FeedAd using the given publisher ID.
   *
   * @param context Android application or activity context.
   * @param publisherId Your FeedAd publisher id.
   * @param enableLogging Enables or disables debug log messages.
   * @param requestConsentIfAvailable Whether the SDK waits for consent.
   */
  @Deprecated
  public static void init(
      final Context context,
      final String publisherId,
      final boolean enableLogging,
      final boolean requestConsentIfAvailable) {
    init(context, publisherId, FeedAdSdkOptions.newBuilder()
        .setEnableLogging(enableLogging)
        .setWaitForConsent(requestConsentIfAvailable)
        .build()
    );
  }

  /**
   * Initializes the SDK once per process. A null options argument falls back to default options.
   * Every step runs under the SdkState lock, so concurrent calls see either a finished init or
   * none.
   */
  public static void init(
      final Context context,
      final String publisherId,
      final FeedAdSdkOptions options) {
    final SdkState sdk = SdkState.getInstance();

    final Context appCtx = context.getApplicationContext();
    final FeedAdSdkOptions sdkOptions = options == null ? FeedAdSdkOptions.newBuilder().build() : options;

    synchronized (sdk) {
      // Without the registered provider, init returns here and leaves the SDK uninitialized.
      if (!sdk.providerRegistered) {
        Log.w("FeedAdALC", "Illegal State: FeedAd provider was not registered before initialization. Did you remove the Content Provider?");
        return;
      }

      if (sdk.initialized) {
        // we initialize only once
        return;
      }

      // Set before anything else logs, so all later messages in init obey the flag.
      Logger2.enabled = sdkOptions.enableLogging;

      if (!FeedAd.isSupported()) {
        Logger2.warn("FeedAdALC", "FeedAd can only play ads on Android API level 18+");
      }

      try {
        // A bad publisher ID is reported to listeners with a null placement. Because initialized
        // is still false, a later init call can try again.
        sdk.sdkConfig = new SdkConfig(publisherId);
      } catch (ConfigException e) {
        sdk.listenerChain.onError(null, new AdErrorResult(e));
        return;
      }

      sdk.sdkOptions = sdkOptions;

      UserInfo user;
      // UserInfo is created lazily under its class lock and shared with setConfig. Whichever of
      // the two runs first creates it.
      synchronized (UserInfo.class) {
        if (UserInfo.instance == null) {
          UserInfo.instance = new UserInfo();
        }
        user = UserInfo.instance;
      }

      sdk.sessionHolder.session = new AdServiceSession(appCtx, sdk.serviceBinder, sdk.sdkConfig, user);

      ConsentPreferences consent = ConsentFactory.create(appCtx, sdkOptions.waitForConsent);

      sdk.consentHolder.source = consent;

      // move all pending tasks over to the ConsentSource
      for (Runnable task : (HashSet<Runnable>) sdk.consentHolder.pendingTasks) {
        consent.addListener(task);
      }
      sdk.consentHolder.pendingTasks.clear();

      // Set last, so any early return above leaves the SDK uninitialized.
      sdk.initialized = true;

      Logger2.info(TAG, "FeedAd " + FeedAd.VERSION + " initialized");
    }
  }

  /**
   * Adds the given {@link FeedAdListener} listener to the current chain.
   *
   * @param listener Listener to be added.
   */
  public static synchronized void addListener(FeedAdListener listener) {
    // Holds the FeedAd class lock, as removeListener does, not the SdkState lock used by init.
    SdkState sdk = SdkState.getInstance();
    sdk.listenerChain.listeners.add(listener);
  }

  /**
   * Indicates whether an ad may currently be requested for the given placement.
   *
   * @return Returns <code>true</code> if an ad may be requested.
   */
  public static boolean canRequestAd(String placementId) {
    SdkState sdk = SdkState.getInstance();
    return !sdk.requestGuard.isBlocked(placementId);
  }

  public static CustomParameters customParameters() {
    return SdkState.getInstance().customParameters;
  }

  /**
   * True only when the service is bound, the pack observer knows the placement and the current
   * presentation is WAITING or PLAYING.
   */
  public static boolean isActive(final String placementId) {
    final SdkState sdk = SdkState.getInstance();
    final FeedAdService service = sdk.service;
    if (service == null || !service.bound) {
      return false;
    }

    final PackObserver playit = service.packObserver;

    if (playit == null) {
      return false;
    }

    if (!playit.hasPlacement(placementId)) {
      return false;
    }

    return service.placements.current.get() != null
        && StateUtil.isAnyOf(service.placements.current.get().getState(),
        new PresentationState[]{PresentationState.WAITING, PresentationState.PLAYING});
  }

  /**
   * Indicates whether FeedAd is currently requesting an ad for the given placement.
   *
   * @return Returns <code>true</code> if waiting for an ad to be delivered
   */
  public static boolean isRequesting(String placementId) {
    SdkState sdk = SdkState.getInstance();
    return sdk.isRequesting(placementId);
  }

  /**
   * Checks if FeedAd can be used on the current device.
   *
   * @return Always true
   */
  public static boolean isSupported() {
    return true;
  }

  /**
   * Removes a {@link FeedAdListener} listener previously added to the current chain.
   *
   * <p>Nothing will happen if the given listener is unknown.
   *
   * @param listener Listener to be removed.
   */
  public static synchronized void removeListener(FeedAdListener listener) {
    SdkState sdk = SdkState.getInstance();
    sdk.listenerChain.listeners.remove(listener);
  }

  /**
   * Requests a new ad to play.
   *
   * @param placementId The targeted placement ID.
   */
  public static void requestAd(String placementId) {
    requestAd(placementId, null);
  }

  /**
   * Requests a new ad to play.
   *
   * @param placementId The targeted placement ID.
   * @param options Optional request options.
   */
  public static void requestAd(String placementId, RequestOptions options) {
    Logger2.debug(TAG, "manual ad request: " + placementId);

    SdkState sdk = SdkState.getInstance();

    if (!sdk.initialized) {
      Logger2.warn("FeedAdALC", "Not initialized! Call FeedAd.init(...) to initialize the SDK");
    }

    if (!sdk.initialized) {
      return;
    }

    // Only the options at the top of the stack, the most recently pushed, are consulted.
    final SdkState.OptionsHolder options2 = sdk.optionsStack.isEmpty()
        ? null
        : (SdkState.OptionsHolder) sdk.optionsStack.get(sdk.optionsStack.size() - 1);
    final FeedAdOptions options3 = options2 == null ? null : options2.options;

    final FeedAdService service = sdk.service;
    // An unbound service and options that prevent playback are treated the same way. The request
    // fails or is deferred rather than sent.
    if (service == null || !service.bound || (options3 != null && options3.preventPlayback())) {
      if (sdk.bindFailed) {
        // only deliver an error if the service failed to bind
        sdk.listenerChain.onError(placementId, new AdErrorResult(
            new RequestException("could not bind FeedAd service", null, placementId, "")));
      } else {
        // if the service is not ready yet, defer until it boots
        sdk.pendingRequest.set(new SdkState.PendingRequest(placementId, options));
      }

      return;
    }

    sdk.service.requestAd(placementId, options);
  }

  public static InterstitialAd requestInterstitialAd(final Context context,
                                                     final String placementId,
                                                     final InterstitialAdRequestListener listener) {
    return requestInterstitialAd(context, placementId, listener, null);
  }

  public static InterstitialAd requestInterstitialAd(final Context context,
                                                     final String placementId,
                                                     final InterstitialAdRequestListener listener,
                                                     final RequestOptions options) {
    return SdkState.getInstance().requestAd(context, placementId, listener, options);
  }

  public static StandaloneAd requestStandaloneAd(final Context context,
                                                 final String placementId,
                                                 final StandaloneAdRequestListener listener) {
    return requestStandaloneAd(context, placementId, listener, null);
  }

  public static StandaloneAd requestStandaloneAd(final Context context,
                                                 final String placementId,
                                                 final StandaloneAdRequestListener listener,
                                                 final RequestOptions options) {
    return SdkState.getInstance().requestAd(context, placementId, listener, options);
  }

  /**
   * Sends a custom event to the FeedAd backend.
   *
   * <p>If the service is not bound yet, the event is queued.
   *
   * @param event The event, which must not be null.
   */
  public static void sendCustomEvent(CustomEvent event) {
    SdkState sdk = SdkState.getInstance();
    // A null event is rejected here, before anything is queued or sent.
    event = Preconditions2.checkNotNull(event, "argument is null");
    FeedAdService requester = sdk.service;
    if (requester != null && requester.bound) {
      requester.sendCustomEvent(event);
    } else {
      // While the service is unbound, events are kept in pendingEvents instead of being dropped.
      sdk.pendingEvents.add(event);
    }
  }

  /**
   * A null config is replaced by a default one. User ID, gender and age are copied into the shared
   * UserInfo.
   */
  public static void setConfig(FeedAdConfig config) {
    SdkState sdk = SdkState.getInstance();

    if (config == null) {
      config = FeedAdConfig.newBuilder().build();
    }

    sdk.config = config;

    UserInfo user;
    synchronized (UserInfo.class) {
      if (UserInfo.instance == null) {
        UserInfo.instance = new UserInfo();
      }
      user = UserInfo.instance;
    }

    user.userId.set(sdk.config.getUserId());

    switch (sdk.config.getUserGender()) {
      case Male:
        user.userGender.set(UserGender.UserGenderMale);
        break;
      case Female:
        user.userGender.set(UserGender.UserGenderFemale);
        break;
      case Unknown:
        user.userGender.set(UserGender.UserGenderUnknown);
        break;
      // Any other gender value leaves the previously stored gender unchanged.
      default:
        break;
    }

    user.userAge.set(sdk.config.getUserAge());

    final FeedAdService service = sdk.service;
    // The session is invalidated only when the service is bound and a session exists, so the new
    // user data reaches the next session. When unbound, the values are only stored.
    if (service != null && service.bound) {
      final AdServiceSession session = SdkState.getInstance().sessionHolder.session;
      if (session != null) {
        session.sessionProvider.invalidate();
      }
    }
  }

  /**
   * Stops the FeedAd service if it is bound.
   */
  public static void stop() {
    SdkState sdk = SdkState.getInstance();
    FeedAdService requester = sdk.service;
    if (requester != null && requester.bound) {
      requester.stop();
    }
  }

  public static boolean validatePlacementId(String placementId) {
    // Null, empty and over-256-character IDs are rejected before the pattern runs.
    return placementId != null
        && !placementId.isEmpty()
        && placementId.length() <= 256
        && PLACEMENT_ID_PATTERN.matcher(placementId).matches();
  }
}
