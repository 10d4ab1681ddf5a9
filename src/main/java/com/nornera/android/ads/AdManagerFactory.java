package com.nornera.android.ads;

import com.nornera.android.ads.nativeads.NativeAdViewManagerBuilder;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.core.annotations.ApiAccess;

/**
 * Factory for creating {@link AdManager} for each type.
 */
@ApiAccess
public class AdManagerFactory
{
  /**
   * Creates an {@link AdManager} with the provided requirements to mange a {@link
   * AdType#NATIVE} ad content.
   *
   * @param nativeViewBinder               this adapter will be used to convert abstract data into
   *                                       a concrete implementation to be used with the XML
   * @param type                           the ad type for which the view should be built
   * @param listener                       the listener to handle AdManagerEvents
   * @param viewabilityTracker             the {@link ViewabilityTracker} that will be used to
   *                                       signal when the ad is visually displayed. It is optional
   *
   * @return an {@link AdManager} instance built from the provided requirements
   */
  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder,
                                                AdType type,
                                                AdManagerListener listener,
                                                ViewabilityTracker viewabilityTracker)
  {
    // Every overload ends here. The binder tells the builder how native ad data maps onto the
    // app's views.
    NativeAdViewManagerBuilder nativeViewManager =
        new NativeAdViewManagerBuilder().setViewBinder(nativeViewBinder);
    // The factory takes the listener before the tracker, but the constructor takes the tracker
    // first. A null tracker makes AdManager create its own.
    return new AdManager(nativeViewManager, type, viewabilityTracker, listener);
  }

  /**
   * Creates an {@link AdManager} with the provided requirements to mange a {@link
   * AdType#NATIVE} ad content.
   *
   * @param nativeViewBinder this adapter will be used to convert abstract data into a concrete
   *                         implementation to be used with the XML
   * @param type             the ad type for which the view should be built
   * @param listener         the listener to handle AdManagerEvents
   *
   * @return an {@link AdManager} instance built from the provided requirements
   */
  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder,
                                                AdType type,
                                                AdManagerListener listener)
  {
    // No tracker: AdManager falls back to a default ViewabilityTracker.
    return createNativeAdManager(nativeViewBinder, type, listener, null);
  }

  /**
   * Creates an {@link AdManager} with the provided requirements to mange a {@link
   * AdType#NATIVE} ad content.
   *
   * @param nativeViewBinder               this adapter will be used to convert abstract data into
   *                                       a concrete implementation to be used with the XML
   * @param type                           the ad type for which the view should be built
   * @param viewabilityTracker             the {@link ViewabilityTracker} that will be used to
   *                                       signal when the ad is visually displayed. It is optional
   *
   * @return an {@link AdManager} instance built from the provided requirements
   */
  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder,
                                                AdType type,
                                                ViewabilityTracker viewabilityTracker)
  {
    // No listener: events are not delivered until setAdManagerListener is called.
    return createNativeAdManager(nativeViewBinder, type, null, viewabilityTracker);
  }

  /**
   * Creates an {@link AdManager} with the provided requirements to mange a {@link
   * AdType#NATIVE} ad content with default parameters.
   *
   * @param nativeViewBinder this adapter will be used to convert abstract data into a concrete
   *                         implementation to be used with the XML
   * @param type             the ad type for which the view should be built
   *
   * @return an {@link AdManager} instance built from the provided requirements
   */
  public static AdManager createNativeAdManager(NativeViewBinder nativeViewBinder,
                                                AdType type)
  {
    // Neither listener nor tracker is set. A default tracker is created and events go nowhere
    // until a listener is set.
    return createNativeAdManager(nativeViewBinder, type, null, null);
  }
}
