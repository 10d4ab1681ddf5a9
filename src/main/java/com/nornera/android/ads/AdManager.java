/*
 * AdManager drives one ad slot from request to display and timed reload. loadAd checks the SDK and
 * the load state, then either sends an AdRequestTask through the request manager or, if the
 * refresh interval has not yet passed since the last completion, schedules a delayed reload. A
 * successful response goes to loadFrom, which reuses or rebuilds an AdViewManager and displays the
 * ad; the view-manager listener then records the view, starts viewability tracking and restarts
 * refresh. The int mLoadState and mIsAdViewable are shared with the nested RefreshScheduler, which
 * reads them to decide whether a reload may be scheduled and whether it may run when it fires.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import com.nornera.android.ads.core.AdRequestManager;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdViewManager;
import com.nornera.android.ads.core.AdsSdk;
import com.nornera.android.ads.core.RefreshConfig;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.models.Ad;
import com.nornera.android.ads.models.AdRequestData;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.RequestValidator;
import com.nornera.android.ads.private_.ViewabilityTracker;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.ads.util.AdLoadTimer;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.TaskExecutor;
import com.nornera.android.core.private_.TaskExecutor2;
import com.nornera.android.core.util.CancelableTask;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.core.util.VisibilityChecker;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class for managing the relationship between an ad's {@link View} and the ad lifecycle.
 * <br/>
 * It is recommended to create an instance of this class for each of the ad formats your app needs
 * ({@link AdType}).
 */
@ApiAccess
public class AdManager
{

  public static final String TAG = LogUtils.getTag(AdManager.class);
  /**
   * Values held by mLoadState; every check compares them with ==, so they only need to be
   * distinct.
   */
  private static final int DESTROYED = 4;
  private static final int ON_AD_ERROR = 3;
  private static final int REFRESH_INTERVAL_DEFAULT = 30 * 1000; // the refresh interval in milliseconds
  /**
   * isRefreshEnabled compares against this value, so a server RefreshConfig interval of 0 also
   * disables refresh.
   */
  private static final int REFRESH_DISABLED = 0;
  private static final int DEFAULT = 2;
  private static final int LOADING = 1;
  private static final int UNLOADED = 0;
  /**
   * Read directly by RefreshScheduler, both when scheduling and when a scheduled reload fires.
   */
  private int mLoadState;
  /**
   * The scheduler keeps its own copy, refreshed only through updateRefreshInterval or
   * restartRefresh, so changing this field alone does not move a reload that is already pending.
   */
  private long mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
  private ViewabilityTracker mViewabilityTracker;
  private AdType mRequestedType;
  private AdManagerListener mAdManagerListener;
  private AdLoadTimer adLoadTimer;
  private AdViewManager mAdViewManager;
  private String mAdUnitId;
  private AdViewManagerBuilder mAdViewManagerBuilder;
  private Ad mCurrentAd;
  private View mAdView;
  private RefreshScheduler mAdRefresher;
  private long mRequestStartedTimestamp;
  /**
   * Set when a request ends in a displayed view or an error; loadAd measures the refresh interval
   * from it.
   */
  private long mRequestCompletedTimestamp;
  /**
   * Kept so a scheduled reload can resend the same request.
   */
  private AdRequest mAdRequest;
  private ErrorNotifier errorNotifier;
  private AdRequestManager adRequestManager;

  private AdViewManager.Listener mAdViewManagerInterface = new AdViewManager.Listener()
  {
    @Override
    public final void onAdViewReady(Ad ad, View adView)
    {
      mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
      // A different previous ad stops being tracked, so only the shown ad reports viewability.
      if (mCurrentAd != null && mCurrentAd != ad)
      {
        mViewabilityTracker.stopTracking(mCurrentAd);
      }
      // Reset until the tracker reports; since shouldRefresh requires it, the restartRefresh below
      // schedules nothing unless viewability was already reported true, and otherwise
      // onViewabilityChanged(true) resumes refresh later.
      mIsAdViewable = false;
      mAdView = adView;
      mCurrentAd = ad;
      mViewabilityTracker.startTracking(ad, adView, new ViewabilityTracker.Listener()
      {
        @Override
        public void onVisualizationRegistered()
        {
          AdManager.this.onVisualizationRegistered();
        }

        @Override
        public void onViewabilityChanged(boolean viewable)
        {
          mIsAdViewable = viewable;
          onVisibilityChanged(mAdView, mIsAdViewable);
        }
      });
      // DEFAULT is the only state isLoaded reports as loaded.
      mLoadState = DEFAULT;
      adLoadTimer.stop(ad, true);
      DevLogger.i("Ad view is ready");
      // Picks up any interval applied from the server's RefreshConfig in onSuccess before
      // restarting.
      mAdRefresher.updateRefreshInterval();
      mAdRefresher.restartRefresh();
      if (mAdManagerListener != null)
      {
        mAdManagerListener.onAdViewReady(AdManager.this);
      }
    }

    @Override
    public boolean isAdTracked(Ad ad)
    {
      return mViewabilityTracker.isTracking(ad);
    }

    @Override
    public void onAdLeftApplication()
    {
      if (mAdManagerListener != null)
      {
        mAdManagerListener.onAdLeftApplication(AdManager.this);
      }
    }
  };
  /**
   * Updated by the tracker callback; gates both shouldRefresh and, outside the error state,
   * isVisibleForRefresh.
   */
  private boolean mIsAdViewable;

  /**
   * Creates a new manager for the provided type and requirements.
   *
   * @param type                           the type of {@link Ad} to manage.
   * @param viewabilityTracker             the {@link ViewabilityTracker} that will be used to signal
   *                                       when the ad is visually displayed. It is optional
   */
  public AdManager(final AdViewManagerBuilder builder,
                   AdType type,
                   ViewabilityTracker viewabilityTracker,
                   AdManagerListener listener)
  {
    this.mViewabilityTracker =
        viewabilityTracker != null ? viewabilityTracker : new com.nornera.android.ads.private_.ViewabilityTracker();
    mIsAdViewable = false;
    mAdManagerListener = listener;
    mRequestedType = type;
    mAdViewManagerBuilder = builder;
    errorNotifier = AdsServices.getErrorNotifier();
    // The scheduler copies errorNotifier and the current interval when constructed, so both must
    // be assigned before this line.
    mAdRefresher = new RefreshScheduler(this);
    adRequestManager = AdsServices.getAdRequestManager();
    adLoadTimer = new AdLoadTimer();
    mLoadState = UNLOADED;
  }

  private long getRefreshInterval()
  {
    return mRefreshInterval;
  }

  /**
   * Checks run in order: SDK version, SDK state, destroyed, already loading, then
   * RequestValidator. Validation failures set ON_AD_ERROR and restart refresh so a retry can
   * follow; the destroyed case reports INVALID_REQUEST without changing state.
   */
  private boolean mustRequestNewAd()
  {

    if (!Validator.isValidSDKVersion())
    {
      onValidationError("loadAd() failed. Invalid SDK version.", AdError.INVALID_SDK_VERSION);
      return false;
    }

    if (!AdsSdk.INSTANCE.isValid())
    {
      onValidationError("loadAd() failed. The SDK is in a invalid state. Check the log for the error that caused it",
          AdError.INTERNAL_ERROR);
      return false;
    }
    if (mLoadState == DESTROYED)
    {
      DevLogger.w("loadAd() failed. Ad view already destroyed");
      notifyAdError(AdError.INVALID_REQUEST);

      return false;
    }
    else if (mLoadState == LOADING)
    {
      // A load already in flight is ignored silently: no listener callback and no state change.
      DevLogger.w("loadAd() was ignored. Ad view is already loading.");
      //already loading. cancel

      return false;

    }
    // invalid request. cancel
    try
    {
      RequestValidator.validate(this);
    }
    catch (AdvertisementException e)
    {
      onValidationError("loadAd() failed. Invalid request with error: " + e.getReason(), AdError.INVALID_REQUEST);
      return false;
    }
    return true;
  }

  private void notifyAdError(AdError adError)
  {
    DevLogger.w("AdManager error: (" + adError + ")");
    // Marks the timed load as failed for mCurrentAd, which may be null or the previously shown ad.
    adLoadTimer.stop(mCurrentAd, false);
    if (mAdManagerListener != null)
    {
      mAdManagerListener.onAdError(this, adError);
    }
  }

  private void onValidationError(String message, AdError adError)
  {
    mLoadState = ON_AD_ERROR;
    DevLogger.w(message);
    notifyAdError(adError);
    mAdRefresher.restartRefresh();
  }

  private void onVisibilityChanged(View view, boolean isVisible)
  {
    // isInEditMode is true inside the layout editor preview, where no refresh should be driven.
    if (view.isInEditMode() || !Validator.isValidSDKVersion())
    {
      return;
    }

    if (isVisible)
    {
      mAdRefresher.resumeRefresh();
    }
    else
    {
      mAdRefresher.pauseRefresh();
    }
  }

  private void requestAd(Context context, AdRequestData request)
  {
    // Set before the task runs so a second loadAd during the request is ignored by
    // mustRequestNewAd.
    mLoadState = LOADING;
    AdRequestTask<AdResponse> o =
        new AdRequestTask<AdResponse>(context, request, new AdResponseParser())
        {
          @Override
          public void onSuccess(AdResponse object)
          {
            // A response arriving after destroy is dropped, leaving the DESTROYED state intact.
            if (mLoadState == DESTROYED)
            {
              return;
            }
            Ad ad = object.getAd();
            RefreshConfig refreshConfig = object.getRefreshConfig();

            // Applied before the ad is loaded so the new interval is in place when onAdViewReady
            // calls updateRefreshInterval.
            if (refreshConfig != null)
            {
              applyRefreshConfig(refreshConfig);
            }

            if (ad != null)
            {
              loadResponseAd(ad);
            }
            else
            {
              // A response without an ad goes through the same error path as a failed request.
              onError(AdError.INTERNAL_ERROR);
            }
          }

          @Override
          public void onError(AdError error)
          {
            if (mLoadState == DESTROYED)
            {
              return;
            }
            mRequestCompletedTimestamp = SystemClock.elapsedRealtime();
            mLoadState = ON_AD_ERROR;
            notifyAdError(error);
            mAdRefresher.restartRefresh();
          }

          private void applyRefreshConfig(RefreshConfig refreshConfig)
          {
            setRefreshInterval(refreshConfig.getRefreshInterval());
          }

          private void loadResponseAd(Ad ad)
          {
            loadFrom(ad);
          }
        };
    adRequestManager.execute(o);
  }

  /**
   * Only the manager's field changes; the scheduler sees it at its next updateRefreshInterval or
   * restartRefresh.
   */
  private void setRefreshInterval(long refreshInterval)
  {
    this.mRefreshInterval = refreshInterval;
  }

  /**
   * Stops the refresh and the viewability tracking, disables the refresh and hides the ad view.
   */
  public void destroy()
  {
    if (!Validator.isValidSDKVersion())
    {
      return;
    }
    // Set first so in-flight request callbacks return early; with the interval then set to 0,
    // isRefreshEnabled is false and neither shouldRefresh nor isVisibleForRefresh can pass.
    mLoadState = DESTROYED;
    mAdRefresher.pauseRefresh();
    mViewabilityTracker.stopAll();
    if (mAdViewManager != null)
    {
      mAdViewManager.destroy();
      mAdViewManager = null;
    }
    this.setRefreshInterval(REFRESH_DISABLED);
    if (mAdView != null)
        mAdView.setVisibility(View.GONE);
  }

  /**
   * Returns the currently built {@link View} for displaying the ad.
   *
   * @return the ad view, or null if none was built yet
   */
  public View getAdView()
  {
    return mAdView;
  }

  /**
   * Returns the {@link AdType} for which this manager is responsible
   *
   * @return The type
   */
  public final AdType getType()
  {
    return mRequestedType;
  }

  /**
   * States whether the manager has an instance of an ad loaded and ready to be displayed.
   *
   * @return true if there is a current ad loaded, false otherwise
   */
  public final boolean isLoaded()
  {
    // After an error the state is ON_AD_ERROR, so this is false even if an older ad view is still
    // shown.
    return mLoadState == DEFAULT;
  }

  /**
   * States whether the ad refresh is enabled
   *
   * @return true if the refresh is enabled, false otherwise
   */
  public boolean isRefreshEnabled()
  {
    return mRefreshInterval != REFRESH_DISABLED;
  }

  /**
   * Begins the advertisement request with default options
   *
   * @param context the Android {@link Context}
   */
  public final void loadAd(Context context)
  {
    AdRequest adRequest = null;
    // Validity is checked before the two-argument overload calls init, so a null request can be
    // passed on; a null request also skips the ad unit id fill in that overload.
    if (AdsSdk.INSTANCE.isValid())
    {
      adRequest = new AdRequest();
      adRequest.setUserProfile(UserProfile.getSavedProfile(context));
    }
    loadAd(context, adRequest);
  }

  /**
   * Builds and displays an ad for the specified {@link Ad}.
   *
   * @param ad The advertisement to load, returned from the server
   */
  public void loadFrom(Ad ad)
  {
    try
    {
      AdViewManager viewManager;
      // An existing view manager is reused only when it supports the new ad's content type;
      // otherwise it is destroyed and a fresh one built from the builder.
      if (mAdViewManager == null)
      {
        viewManager = mAdViewManagerBuilder.setAd(ad).build();
      }
      else
      {
        if (!mAdViewManager.supportsContentType(ad.getAdContentType()))
        {
          mAdViewManager.destroy();
          viewManager = mAdViewManagerBuilder.setAd(ad).build();
        }
        else
        {
          viewManager = mAdViewManager;
        }
      }

      // Display reports back through mAdViewManagerInterface; mAdViewManager is replaced only
      // after this call returns normally.
      viewManager.display(ad, mAdViewManagerInterface);
      mAdViewManager = viewManager;
    }
    catch (Throwable e)
    {
      // Any failure while building or displaying becomes INTERNAL_ERROR. A pending load ends in
      // ON_AD_ERROR.
      errorNotifier.notifyError(TAG, e, AdsSdk.INSTANCE);
      if (mAdManagerListener != null)
      {
        mAdManagerListener.onAdError(this, AdError.INTERNAL_ERROR);
      }
      if (mLoadState == LOADING)
      {
        mLoadState = ON_AD_ERROR;
        mAdRefresher.restartRefresh();
      }
    }
  }

  /**
   * Inform a {@link AdViewManager} that the ad was registered with
   * a {@link ViewabilityTracker}.
   */
  public void onVisualizationRegistered()
  {
    if (mAdViewManager != null)
    {
      mAdViewManager.onVisualizationRegistered();
    }
  }

  /**
   * Cancels a pending reload and keeps the remaining delay for resume.
   */
  public void pause()
  {
    if (!Validator.isValidSDKVersion())
    {
      return;
    }
    mAdRefresher.pauseRefresh();
  }

  /**
   * Schedules the remaining delay saved by pause, but only when shouldRefresh holds.
   */
  public void resume()
  {
    if (!Validator.isValidSDKVersion())
    {
      return;
    }
    mAdRefresher.resumeRefresh();
  }

  public void setAdManagerListener(AdManagerListener adManagerListener)
  {
    this.mAdManagerListener = adManagerListener;
  }

  /**
   * Sets the advertisement unit id to be used in this object.
   *
   * @param adUnitId the advertisement unit id
   */
  public void setAdUnitId(String adUnitId)
  {
    // Used only for requests that reach loadAd without their own ad unit id.
    this.mAdUnitId = adUnitId;
  }

  /**
   * Sets the automatic refresh
   *
   * @param enabled true if the refresh is enabled, false otherwise
   */
  public void setRefreshEnabled(boolean enabled)
  {
    // A reload already pending still fires, but isVisibleForRefresh then sees refresh disabled and
    // skips the load.
    if (enabled)
    {
      mRefreshInterval = REFRESH_INTERVAL_DEFAULT;
    }
    else
    {
      mRefreshInterval = REFRESH_DISABLED;
    }
  }

  /**
   * Sets the {@link AdType} for this manager
   *
   * @param type the new adType
   */
  public final void setType(AdType type)
  {
    this.mRequestedType = type;
  }

  /**
   * Begins the advertisement request.
   *
   * @param context   the Android {@link Context}
   * @param adRequest contains the {@link UserProfile} and also an instance of the current advertisement
   */
  public final void loadAd(Context context, AdRequest adRequest)
  {
    // The timer starts before validation, so every early exit that calls notifyAdError stops it as
    // failed.
    adLoadTimer.start();
    AdsSdk.INSTANCE.init(context);
    // Re-fetched after init, replacing the references taken in the constructor; the scheduler
    // keeps its own earlier errorNotifier.
    errorNotifier = AdsServices.getErrorNotifier();
    adRequestManager = AdsServices.getAdRequestManager();
    mRequestStartedTimestamp = SystemClock.elapsedRealtime();
    DevLogger.i("Loading ad view" + (adRequest != null ? ". " + adRequest : ""));
    if (!mustRequestNewAd())
    {
      return;
    }
    // Cancels any pending reload so it cannot fire on top of this request.
    mAdRefresher.pauseRefresh();
    mAdRequest = adRequest;
    if (mAdRequest != null && mAdRequest.getAdUnitId() == null)
    {
      mAdRequest.setAdUnitId(mAdUnitId);
    }

    // Example: interval 30000 ms and last completion 12000 ms ago, so instead of a request a
    // reload is scheduled for 30000 - 12000 = 18000 ms, and only if shouldRefresh holds.
    if (TimeUtils.hasElapsed(mRequestCompletedTimestamp, SystemClock.elapsedRealtime(), mRefreshInterval))
    {
      requestAd(context, new AdRequestData(getType(), mAdRequest));
    }
    else
    {
      long elapsedSinceCompleted = SystemClock.elapsedRealtime() - mRequestCompletedTimestamp;
      mAdRefresher.startRefresh(mRefreshInterval - elapsedSinceCompleted);
    }

  }

  /**
   * Holds at most one pending delayed reload, guarded by refreshScheduled. Its refreshInterval is
   * the delay still to wait: shrunk by pauseRefresh, reused by resumeRefresh and reset by
   * startRefresh.
   */
  private static class RefreshScheduler
  {

    private AtomicBoolean refreshScheduled = new AtomicBoolean(false);
    private CancelableTask pendingTask;
    private long refreshInterval;
    private ErrorNotifier errorNotifier;
    private AdManager adManager;
    /**
     * When the pending task was last scheduled; pauseRefresh measures elapsed time from it.
     */
    private long scheduledTimestamp;
    private VisibilityChecker visibilityChecker;

    RefreshScheduler(AdManager adManager)
    {
      this.refreshInterval = adManager.getRefreshInterval();
      this.adManager = adManager;
      this.errorNotifier = adManager.errorNotifier;
      this.visibilityChecker = AdsServices.getVisibilityChecker();
    }

    /**
     * Returns true only when a task was actually scheduled, so a repeated pause does not shrink
     * the interval again.
     */
    private boolean cancelRefresh()
    {
      if (refreshScheduled.compareAndSet(true, false))
      {
        if (pendingTask != null)
        {
          pendingTask.cancel();
          pendingTask = null;
        }
        return true;
      }
      return false;
    }

    public void updateRefreshInterval()
    {
      this.refreshInterval = adManager.getRefreshInterval();
    }

    /**
     * Checked when the task fires; in ON_AD_ERROR it allows a retry without the ad being viewable,
     * and it also consults the global VisibilityChecker.
     */
    private boolean isVisibleForRefresh(AdManager adManager)
    {
      return adManager != null && adManager.mAdView != null && adManager.isRefreshEnabled() &&
          visibilityChecker.isVisible() &&
          (adManager.mIsAdViewable || adManager.mLoadState == ON_AD_ERROR);
    }

    /**
     * Example: 30000 ms scheduled and paused 12000 ms later leaves 18000 ms; if resumed and paused
     * again 5000 ms later, 13000 ms remain. The result is clamped at 0.
     */
    public boolean pauseRefresh()
    {
      boolean canceled = cancelRefresh();
      if (canceled)
      {
        long elapsedMillisSinceScheduled = SystemClock.elapsedRealtime() - scheduledTimestamp;
        this.refreshInterval = Math.max(0, this.refreshInterval - elapsedMillisSinceScheduled);
        DevLogger.i("Ad view refresh was paused " + refreshInterval + "ms before refreshing.");
      }
      return canceled;
    }

    /**
     * Checked when scheduling and, unlike isVisibleForRefresh, requires the ad to be viewable even
     * in the error state.
     */
    private boolean shouldRefresh(AdManager adManager)
    {
      return adManager != null &&
          adManager.mAdView != null &&
          adManager.isRefreshEnabled() &&
          adManager.mIsAdViewable &&
          (adManager.isLoaded() || adManager.mLoadState == ON_AD_ERROR);
    }

    public boolean resumeRefresh()
    {
      boolean resumed = scheduleRefresh(refreshInterval);
      if (resumed)
      {
        DevLogger.i("Ad view refresh was resumed. Will refresh in " + refreshInterval + "ms.");
      }
      return resumed;
    }

    private boolean scheduleRefresh(long delay)
    {

      if (!shouldRefresh(adManager))
      {
        return false;
      }

      // Only the caller that flips the flag from false to true creates a task, so concurrent calls
      // cannot stack reloads.
      boolean startNewRefresh = refreshScheduled.compareAndSet(false, true);
      if (startNewRefresh)
      {
        this.pendingTask = new CancelableTask()
        {
          @Override
          public void run()
          {
            // Cleared first so that loadAd's pauseRefresh finds nothing to cancel and later
            // scheduling can start a new task.
            refreshScheduled.set(false);
            try
            {
              if (isVisibleForRefresh(adManager))
              {
                // Resends the last request using the ad view's own context.
                adManager.loadAd(adManager.getAdView().getContext(), adManager.mAdRequest);
              }
              else
              {
                DevLogger.i("Ad view refresh was canceled. Ad view is not visible.");
              }
            }
            catch (Throwable throwable)
            {
              errorNotifier.notifyError(TAG, throwable, AdsSdk.INSTANCE);
            }
            // Only clears the field if a newer task has not replaced it meanwhile.
            if (pendingTask == this)
            {
              pendingTask = null;
            }
          }
        };
        TaskExecutor.builder().withExecutor(TaskExecutor2.getDefault()).withTask(pendingTask).withDelay(delay)
            .withSdk(AdsSdk.INSTANCE).schedule();
        scheduledTimestamp = SystemClock.elapsedRealtime();
      }

      return startNewRefresh;
    }

    /**
     * Uses the manager's full interval rather than the remaining delay.
     */
    public boolean restartRefresh()
    {
      AdManager adManager = this.adManager;
      return adManager != null && startRefresh(adManager.getRefreshInterval());

    }

    public boolean startRefresh(final long delay)
    {
      boolean started = scheduleRefresh(delay);
      if (started)
      {
        // The new delay becomes the baseline that a later pauseRefresh shrinks.
        this.refreshInterval = delay;
        DevLogger.i("Ad view refresh was started. Will refresh in " + delay + "ms.");
      }
      return started;
    }

  }

}
