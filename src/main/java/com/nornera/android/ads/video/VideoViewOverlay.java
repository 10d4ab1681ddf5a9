/*
 * An overlay above the video holding the countdown button, a mute toggle and an optional banner
 * with an icon, title, description and call-to-action. Tapping the overlay toggles it, and it also
 * reappears when the reporter signals a pause. Once shown it hides itself 3000 position units
 * later. setup must be called once: it inflates the layout, binds the banner, subscribes to the
 * reporter, builds the countdown and mute button, and creates the counters. Show and hide animate
 * each element for 500 ms. Every element's animation calls countDown on a TimedAction reset to
 * pendingActions, and that counter's onFinish runs markVisible or markHidden. onReady goes through
 * maybeNotifyReady under the overlay's lock, after setup and, when there is a banner, after its
 * icon has loaded.
 */
package com.nornera.android.ads.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.LogLevel;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.ads.private_.BannerData;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.ColorUtils;
import com.nornera.android.core.util.TimedAction;
import com.nornera.android.core.util.Validator;

public class VideoViewOverlay extends FrameLayout
{

  private static final String TAG = LogUtils.createTag(VideoViewOverlay.class);
  /**
   * Starts as the inverse of the autoplay-sound flag. The button toggles it, and reporter volume
   * changes also set it.
   */
  public boolean muted;
  public VideoEventReporter.ProgressListener progressListener;
  public VideoEventReporter eventReporter;
  public ImageView muteButton;
  public VideoCountdownButton countdownButton;
  public OverlayListener listener = new OverlayListener();
  public View banner;
  private boolean ready;
  private boolean imageLoaded;
  private ErrorNotifier logger;
  private boolean visible;
  /**
   * The last position reported by the event reporter; markVisible schedules the auto-hide 3000
   * past it.
   */
  private int position;
  private int autoHideAt;
  private BannerData bannerData;

  private TimedAction showCounter;
  private TimedAction hideCounter;
  /**
   * Counts the animated elements: the countdown, the mute button and the banner when present, so 2
   * or 3. All increments happen in setup before createCounters reads the value.
   */
  private int pendingActions;
  /**
   * Set by hideOverlay and cleared only by markHidden, which blocks repeated hides while one is in
   * progress.
   */
  private boolean hiding;

  public VideoViewOverlay(Context context)
  {
    super(context);
  }

  public VideoViewOverlay(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public VideoViewOverlay(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  private View getCurrentOrientationBanner()
  {
    // Both banner variants sit in the inflated overlay layout; the orientation decides which one
    // is used.
    int orientation = getResources().getConfiguration().orientation;
    if(orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
      return findViewById(R.id.ilm_video_banner_landscape);
    }
    else
    {
      return findViewById(R.id.ilm_video_banner_portrait);
    }
  }

  private int getMuteButtonResId()
  {
    return muted ? R.drawable.ilm_mute_button : R.drawable.ilm_volume_button;
  }

  static String getLogTag()
  {
    return TAG;
  }

  private void setMute(boolean isMuted)
  {
    this.muted = isMuted;
    muteButton.setImageResource(getMuteButtonResId());
  }

  /**
   * Must run after every pendingActions increment, since both counters are reset with its value
   * here and again in each onFinish.
   */
  private void createCounters()
  {
    showCounter = new TimedAction()
    {
      @Override
      protected void onFinish()
      {
        reset(pendingActions);
        markVisible();
      }
    };
    showCounter.reset(pendingActions);

    hideCounter = new TimedAction()
    {
      @Override
      protected void onFinish()
      {
        reset(pendingActions);
        markHidden();
      }
    };
    hideCounter.reset(pendingActions);
  }

  private void setupMuteButton()
  {
    muteButton = (ImageView) findViewById(R.id.ilm_video_overlay_mute_button);
    muteButton.setImageResource(getMuteButtonResId());

    muteButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          setMute(!muted);
          listener.onMuteChanged(muted);
        }
        catch (Throwable t)
        {
          logger.notifyError(getLogTag(), t, LogLevel.ERROR);
          listener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });
    pendingActions++;
  }

  private void maybeNotifyReady()
  {
    if(ready && isBannerReady())
    {
      listener.onReady();
    }
  }

  private boolean isBannerReady()
  {
    // True with no banner, because imageLoaded then stays false. With a banner it stays false
    // until the icon callback sets imageLoaded.
    return (banner != null) == imageLoaded;
  }

  /**
   * Hides the overlay first, then rebinds the banner view for the current orientation. bindBanner
   * leaves that view transparent and shifted down.
   */
  private void refreshBanner()
  {
    if(visible)
    {
      hideOverlay();
    }
    if(banner != null)
    {
      banner = getCurrentOrientationBanner();
      bindBanner(banner, bannerData);
    }
  }

  private void setupEventListener()
  {
    progressListener = new VideoEventReporter.ProgressListener()
    {
      @Override
      public void onProgress(int position)
      {
        VideoViewOverlay.this.position = position;
        // Auto-hide example: shown at position 4000, autoHideAt becomes 7000, and the first tick
        // at or past 7000 hides the overlay. onReset zeroes both values.
        if(visible && VideoViewOverlay.this.position >= autoHideAt)
        {
          hideOverlay();
        }
      }

      @Override
      public void onVolumeChanged(int volume)
      {
        // Only updates the icon; listener.onMuteChanged is not called for volume-driven changes.
        if(volume <= 0)
        {
          setMute(true);
        }
        else
        {
          setMute(false);
        }
      }

      @Override
      public void onReset()
      {
        VideoViewOverlay.this.position = 0;
        VideoViewOverlay.this.autoHideAt = 0;
      }

      @Override
      public void onPaused()
      {
        showOverlay();
      }
    };
    eventReporter.addListener(progressListener);
  }

  /**
   * visible becomes true only when the show counter's onFinish runs markVisible, not when this
   * returns. The banner slides back to translationY 0.
   */
  private void showOverlay()
  {
    if(visible)
    {
      return;
    }
    countdownButton.animate()
                   .setDuration(500)
                   .alpha(1)
                   .setListener(new AnimatorListenerAdapter()
                   {
                     @Override
                     public void onAnimationStart(Animator animation)
                     {
                       countdownButton.setVisibility(View.VISIBLE);
                       showCounter.countDown();
                     }
                   })
                   .start();

    muteButton.animate()
              .setDuration(500)
              .alpha(1)
              .setListener(new AnimatorListenerAdapter()
              {
                @Override
                public void onAnimationStart(Animator animation)
                {
                  muteButton.setVisibility(View.VISIBLE);
                  showCounter.countDown();
                }
              })
              .start();

    if(banner != null)
    {
      banner.animate()
            .setDuration(500)
            .translationY(0)
            .alpha(1)
            .setListener(new AnimatorListenerAdapter()
            {
              @Override
              public void onAnimationStart(Animator animation)
              {
                banner.setVisibility(View.VISIBLE);
                showCounter.countDown();
              }
            })
            .start();
    }
  }

  private void markVisible()
  {
    visible = true;
    autoHideAt = position + 3000;
  }

  private void markHidden()
  {
    hiding = false;
  }

  /**
   * The steps run in order: banner, reporter subscription, mute state, countdown, mute button, tap
   * toggle, counters, and then readiness.
   */
  public void setup(int skipAfter, boolean isAutoplaySound, int skipLayout,
                    BannerData bannerData, VideoEventReporter eventReporter,
                    OverlayListener listener)
  {
    addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ilm_video_overlay, null));

    if(bannerData != null)
    {
      this.bannerData = bannerData;
      banner = getCurrentOrientationBanner();
      bindBanner(banner, this.bannerData);
      pendingActions++;
    }

    this.listener = listener;
    this.eventReporter = eventReporter;

    logger = AdsServices.getErrorNotifier();

    setupEventListener();

    // Set before setupMuteButton so the first icon matches the autoplay-sound setting.
    muted = !isAutoplaySound;

    setupCountdown(skipAfter, this.eventReporter, skipLayout);

    setupMuteButton();

    setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          if(visible)
          {
            hideOverlay();
            // onHidden and onShown are reported at once, while the animations are still running.
            VideoViewOverlay.this.listener.onHidden();
          }
          else
          {
            showOverlay();
            VideoViewOverlay.this.listener.onShown();
          }
        }
        catch (Throwable t)
        {
          logger.notifyError(getLogTag(), t, LogLevel.ERROR);
          listener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });

    createCounters();

    // The icon success callback sets imageLoaded and calls maybeNotifyReady under the same lock,
    // so whichever of the two finishes last triggers onReady.
    synchronized (VideoViewOverlay.this)
    {
      ready = true;
      maybeNotifyReady();
    }
  }

  /**
   * Unlike showing, visible is cleared immediately, while hiding stays true until every hide
   * animation ends. The banner slides down by its own height.
   */
  public void hideOverlay()
  {
    if(hiding)
    {
      return;
    }
    hiding = true;
    countdownButton.animate()
                   .setDuration(500)
                   .alpha(0)
                   .setListener(new AnimatorListenerAdapter()
                   {
                     @Override
                     public void onAnimationEnd(Animator animation)
                     {
                       countdownButton.setVisibility(View.GONE);
                       hideCounter.countDown();
                     }
                   })
                   .start();

    muteButton.animate()
              .setDuration(500)
              .alpha(0)
              .setListener(new AnimatorListenerAdapter()
              {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                  muteButton.setVisibility(View.GONE);
                  hideCounter.countDown();
                }
              })
              .start();

    if(banner != null)
    {
      // The current banner is captured, so if refreshBanner swaps banner mid-animation, the view
      // that was animating is the one made invisible.
      final View hidingBanner = banner;
      banner.animate()
            .setDuration(500)
            .translationY(banner.getHeight())
            .alpha(0)
            .setListener(new AnimatorListenerAdapter()
            {
              @Override
              public void onAnimationEnd(Animator animation)
              {
                hidingBanner.setVisibility(View.INVISIBLE);
                hideCounter.countDown();
              }
            })
            .start();
    }
    visible = false;
  }

  /**
   * VideoCountdownButton keeps itself disabled until its countdown ends, so taps before then do
   * not reach onSkip.
   */
  private void setupCountdown(int skipAfter, VideoEventReporter eventReporter, int skipLayout)
  {
    countdownButton = (VideoCountdownButton) findViewById(R.id.ilm_video_countdown_button);
    countdownButton.setup(skipAfter, eventReporter, skipLayout);
    countdownButton.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          listener.onSkip();
        }
        catch (Throwable t)
        {
          logger.notifyError(getLogTag(), t, LogLevel.ERROR);
          listener.onError(AdError.INTERNAL_ERROR);
        }
      }
    });
    pendingActions++;
  }

  public void refresh()
  {
    refreshBanner();
  }

  /**
   * Fills the texts, wires touch and click on the call-to-action and starts the icon load. It then
   * leaves the banner transparent and shifted down by its height, ready for showOverlay.
   */
  public void bindBanner(final View banner, BannerData bannerData)
  {
    final TextView callToAction = (TextView) banner.findViewById(R.id.ilm_video_banner_call_to_action);
    callToAction.setText(bannerData.getCallToAction());
    callToAction.setEnabled(true);

    // Dims the button background while it is pressed
    callToAction.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        try
        {
          Drawable drawable = callToAction.getBackground();
          switch (event.getAction())
          {
            case MotionEvent.ACTION_DOWN:
            {
              if(Validator.isAboveOrEqualsToAndroid19())
              {
                // On press the background alpha is scaled to 60%, for example 255 to 153, and up
                // or cancel divides by 0.6 to undo it. Returning false leaves the event
                // unconsumed, so the click listener still runs.
                int alpha = drawable.getAlpha();
                drawable.setAlpha((int) (alpha * 0.6));
              }
              return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
              if(Validator.isAboveOrEqualsToAndroid19())
              {
                int alpha = drawable.getAlpha();
                drawable.setAlpha((int) (alpha / 0.6));
              }
              return false;
            }
            default:
              return false;
          }
        }
        catch (Throwable t)
        {
          logger.notifyError(getLogTag(), t, LogLevel.ERROR);
        }
        return false;
      }
    });

    callToAction.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        try
        {
          listener.onCallToAction("call_to_action");
        }
        catch (Throwable t)
        {
          logger.notifyError(getLogTag(), t, LogLevel.ERROR);
        }
      }
    });

    ImageView icon = (ImageView) banner.findViewById(R.id.ilm_video_banner_icon);
    loadBannerIcon(icon, callToAction, bannerData.getIconUrl());

    TextView title = (TextView) banner.findViewById(R.id.ilm_video_banner_title);
    title.setText(bannerData.getTitle());

    TextView description = (TextView) banner.findViewById(R.id.ilm_video_banner_description);
    description.setText(bannerData.getDescription());

    banner.setAlpha(0);
    // Before layout the height is 0, so the banner is measured unconstrained to find the natural
    // height to shift by.
    if(banner.getHeight() == 0)
    {
      banner.measure(0, 0);
      banner.setTranslationY(banner.getMeasuredHeight());
    }
    else
    {
      banner.setTranslationY(banner.getHeight());
    }
  }

  public void loadBannerIcon(ImageView icon, final TextView button, String iconUrl)
  {
    final ImageView innerIcon = icon;
    ImageViewDownloadManager.with(getContext())
                            .load(iconUrl)
                            .listener(new ResultCallback<Void>()
                            {
                              @Override
                              public void onFailure(CoreException e)
                              {
                                listener.onError(AdError.INVALID_RESOURCE);
                              }

                              @Override
                              public void onSuccess(Void result)
                              {
                                // On success the call-to-action is tinted with the icon's dominant
                                // colour and given a contrasting text colour before readiness is
                                // marked. On failure INVALID_RESOURCE is reported and imageLoaded
                                // stays false, so onReady does not come from this path.
                                BitmapDrawable iconDrawable =
                                    (BitmapDrawable) innerIcon.getDrawable();
                                int bgColor = ColorUtils.getDominantColor(iconDrawable.getBitmap());

                                Drawable drawable;
                                // From API 22 the drawable is tinted with setTint; older versions
                                // apply a SRC colour filter and the older background setter.
                                if(Validator.isAboveOrEqualsToAndroid22())
                                {
                                  drawable = getResources().getDrawable(R.drawable
                                                                            .rounded_rectangle_button,
                                                                        null);
                                  drawable.setTint(bgColor);
                                  button.setBackground(drawable);
                                }
                                else
                                {
                                  drawable = getResources().getDrawable(R.drawable
                                                                            .rounded_rectangle_button);
                                  drawable.setColorFilter(bgColor, PorterDuff.Mode.SRC);
                                  button.setBackgroundDrawable(drawable);
                                }

                                int textColor = ColorUtils.getContrastColor(bgColor);
                                button.setTextColor(textColor);

                                if(!imageLoaded)
                                {
                                  synchronized (VideoViewOverlay.this)
                                  {
                                    imageLoaded = true;
                                    maybeNotifyReady();
                                  }
                                }
                              }
                            })
                            .into(icon);
  }

  /**
   * A base class whose methods all do nothing; VideoViewOverlay calls these for skip, errors,
   * call-to-action, mute toggles, readiness and show or hide.
   */
  static class OverlayListener
  {
    void onSkip()
    {

    }

    void onError(AdError errorType)
    {
    }

    void onCallToAction(String act)
    {
    }

    void onMuteChanged(boolean isMuted)
    {
    }

    void onReady()
    {
    }

    void onShown()
    {
    }

    void onHidden()
    {
    }
  }
}
