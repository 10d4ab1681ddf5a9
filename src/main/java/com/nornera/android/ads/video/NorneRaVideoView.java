/*
 * A FrameLayout that hosts a VideoView and a progress bar, loads a video and drives its playback:
 * play, pause, stop, restart, mute and unmute. loadVideo must run first, because it inflates the
 * layout and creates videoView, audioManager and eventReporter; pauseVideo, restart and play use
 * these without null checks. The source is either set directly as a URI or downloaded through the
 * ads request API, and VideoLoadCallback then sets the local path. Progress ticks from the
 * VideoEventReporter go through onProgress, which updates the bar, tracks the furthest position
 * and fires each quartile callback once. Every outcome is reported through the replaceable
 * VideoListener.
 */
package com.nornera.android.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdsRequestApi;
import com.nornera.android.ads.core.LogLevel;
import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.ErrorNotifier;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.CoreException;
import com.nornera.android.core.private_.ResultCallback;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

public class NorneRaVideoView extends FrameLayout
{

  private static final String TAG = LogUtils.createTag(NorneRaVideoView.class);
  /**
   * Timeout handed to downloadFile: one minute, or 60000 ms.
   */
  private static final long loadTimeoutMillis = TimeUnit.MINUTES.toMillis(1);
  /**
   * The default listener's methods are all empty, so callbacks do nothing until setVideoListener
   * installs a subclass.
   */
  public VideoListener listener = new VideoListener();
  private AdsRequestApi videoLoader;
  private ErrorNotifier logger;
  private boolean autoplaySoundEnabled;
  public VideoView videoView;
  public AudioManager audioManager;
  public ProgressBar progressBar;
  public VideoEventReporter eventReporter;
  /**
   * Position captured by pauseVideo; play seeks back to it when resuming after the first start.
   */
  public int savedPosition;
  public boolean started;
  public VideoEventReporter.ProgressListener progressListener;
  /**
   * Furthest position seen by onProgress. Seeking back does not lower it, and stopVideo reports
   * it.
   */
  public int maxPosition;
  /**
   * On the same scale as the positions passed to onProgress, since the quartile thresholds and the
   * bar maximum are derived from it.
   */
  public int duration;

  /**
   * Tracking
   */
  boolean firstQuartileReached;
  boolean midpointReached;
  boolean thirdQuartileReached;

  public NorneRaVideoView(Context context)
  {
    super(context);
  }

  public NorneRaVideoView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public NorneRaVideoView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  static String getLogTag()
  {
    return TAG;
  }

  /**
   * The duration is stored before initViews because initProgressBar uses it as the bar maximum. A
   * direct URL reports onLoaded right after setting the URI, without waiting for the player to
   * prepare. Any other source is downloaded asynchronously and reported through VideoLoadCallback.
   */
  public void loadVideo(String videoSource, int duration, boolean isDirectUrl)
  {
    this.duration = duration;
    // Must run before either branch, since videoView and videoLoader are only assigned inside it.
    initViews();
    if(isDirectUrl)
    {
      videoView.setVideoURI(Uri.parse(videoSource));
      listener.onLoaded();
    }else
    {
      DevLogger.i("Requesting video file from url: " + videoSource);
      videoLoader.downloadFile(videoSource, new VideoLoadCallback(), loadTimeoutMillis);
    }
  }

  private int getFirstQuartile()
  {
    return duration / 4;
  }

  private int getMidpoint()
  {
    return duration / 2;
  }

  /**
   * The multiplication comes before the integer division: for duration 10 this gives 30 / 4 = 7,
   * while 3 * (10 / 4) would give 6.
   */
  private int getThirdQuartile()
  {
    return 3 * duration / 4;
  }

  /**
   * The order matters: setUpListeners assigns videoView, which initEventReporter then receives,
   * and initProgressBar reads the duration set by loadVideo.
   */
  private void initViews()
  {
    addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ilm_video_view, null));

    audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context
                                                                                            .AUDIO_SERVICE);

    logger = AdsServices.getErrorNotifier();
    videoLoader = AdsServices.getRequestApi();

    setUpListeners();

    initProgressBar();

    initEventReporter(videoView, audioManager);
  }

  private void setUpListeners()
  {
    videoView = (VideoView) findViewById(R.id.videoview);

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(MediaPlayer mp)
      {
        try
        {
          // Detaching progressListener stops progress and quartile updates after completion;
          // restart adds it back. Any exception from the listener is turned into INTERNAL_ERROR
          // and logged.
          eventReporter.removeListener(progressListener);
          listener.onComplete();
        }
        catch (Throwable t)
        {
          listener.onError(AdError.INTERNAL_ERROR, t.getMessage());
          logger.notifyError(getLogTag(), t, LogLevel.ERROR);
        }
      }
    });

    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
    {
      @Override
      public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
      {
        listener.onError(AdError.INTERNAL_ERROR,
                         "MediaPlayer error. What: " + what + ", extra: " + extra);
        // Returning true marks the error as handled, so the MediaPlayer does not go on to call the
        // completion listener.
        return true;
      }
    });
  }

  private void initProgressBar()
  {
    progressBar = (ProgressBar) findViewById(R.id.progressbar);
    progressBar.setMax(duration);
  }

  /**
   * Abandons audio focus, stops the reporter and saves the position for play to resume from. It
   * needs loadVideo to have run, since videoView is not null-checked.
   */
  public void pauseVideo()
  {
    if(audioManager != null)
    {
      audioManager.abandonAudioFocus(null);
    }
    if(eventReporter != null)
    {
      eventReporter.stop();
    }
    videoView.pause();
    savedPosition = videoView.getCurrentPosition();
    listener.onPause();
  }

  /**
   * Each view and service step is null-checked, so this can run even if loadVideo never did.
   */
  public void stopVideo()
  {
    if(audioManager != null)
    {
      audioManager.abandonAudioFocus(null);
    }
    if(eventReporter != null)
    {
      eventReporter.stop();
    }
    if(videoView != null)
    {
      videoView.stopPlayback();
    }
    // When autoplay sound is disabled, the first play muted the shared music stream; this unmutes
    // it again.
    if(!autoplaySoundEnabled)
    {
      unmute();
    }
    listener.onStopped(maxPosition);
  }

  /**
   * Clearing the three flags lets each quartile fire again, and the progressListener removed on
   * completion is re-registered before playback restarts from 0.
   */
  public void restart()
  {
    firstQuartileReached = false;
    midpointReached = false;
    thirdQuartileReached = false;
    if(eventReporter != null)
    {
      eventReporter.start();
      eventReporter.addListener(progressListener);
    }
    videoView.seekTo(0);
    videoView.start();
    listener.onRestart();
  }

  public void mute()
  {
    if(audioManager == null)
    {
      return;
    }

    // Below API 23 the stream is muted with setStreamMute, and from 23 on with ADJUST_MUTE. Either
    // way the whole STREAM_MUSIC is affected, not just this player.
    if(Validator.isBelowAndroid23())
    {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
    }
    else
    {
      audioManager
          .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
    }
    listener.onMute();
  }

  public void unmute()
  {
    if(audioManager == null)
    {
      return;
    }
    if(Validator.isBelowAndroid23())
    {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }
    else
    {
      audioManager
          .adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
    }
    listener.onUnmute();
  }

  public int getDuration()
  {
    return duration;
  }

  /**
   * The first call mutes when autoplay sound is disabled and fires onPlay and then onStart. Later
   * calls seek to savedPosition and fire onResume. eventReporter is used unguarded, so loadVideo
   * must come first.
   */
  public void play()
  {
    if(audioManager != null)
    {
      audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                                     AudioManager.AUDIOFOCUS_GAIN);
    }
    if(started)
    {
      videoView.seekTo(savedPosition);
      videoView.start();
      listener.onResume();
    }
    else
    {
      if(!autoplaySoundEnabled)
      {
        mute();
      }
      videoView.start();
      started = true;
      listener.onPlay();
      listener.onStart();
    }
    eventReporter.start();
  }

  private void onProgress(int position)
  {
    if(position > maxPosition)
    {
      maxPosition = position;
    }
    progressBar.setProgress(position);

    // The else-if chain fires at most one quartile per tick. With duration 10000 and a first tick
    // at 8000, the first quartile fires now, the midpoint on the next tick and the third quartile
    // on the one after.
    if(!firstQuartileReached && position >= getFirstQuartile())
    {
      firstQuartileReached = true;
      listener.onFirstQuartile();
    }
    else if(!midpointReached && position >= getMidpoint())
    {
      midpointReached = true;
      listener.onMidpoint();
    }
    else if(!thirdQuartileReached && position >= getThirdQuartile())
    {
      thirdQuartileReached = true;
      listener.onThirdQuartile();
    }
    listener.onProgress(position);
  }

  private void initEventReporter(VideoView videoView, AudioManager audioManager)
  {
    eventReporter = new VideoEventReporter(videoView, audioManager);
    // The listener is kept in a field so that completion can remove, and restart re-add, the same
    // instance.
    progressListener = new VideoEventReporter.ProgressListener()
    {

      @Override
      public void onProgress(int position)
      {
        NorneRaVideoView.this.onProgress(position);
      }
    };
    eventReporter.addListener(progressListener);
  }

  public VideoEventReporter getVideoEventReporter()
  {
    return eventReporter;
  }

  public void setAutoplaySoundEnabled(boolean autoplaySoundEnabled)
  {
    this.autoplaySoundEnabled = autoplaySoundEnabled;
  }

  public void setVideoListener(VideoListener listener)
  {
    this.listener = listener;
  }

  /**
   * A base class whose methods all do nothing; callers override only the events they need.
   */
  public static class VideoListener
  {
    public void onLoaded()
    {
    }

    public void onProgress(int pos)
    {
    }

    public void onError(AdError errorType, String errorMessage)
    {
    }

    public void onPlay()
    {
    }

    public void onStopped(int pos)
    {
    }

    public void onStart()
    {
    }

    public void onResume()
    {
    }

    public void onPause()
    {
    }

    public void onRestart()
    {
    }

    public void onFirstQuartile()
    {
    }

    public void onMidpoint()
    {
    }

    public void onThirdQuartile()
    {
    }

    public void onComplete()
    {
    }

    public void onMute()
    {
    }

    public void onUnmute()
    {
    }
  }

  /**
   * Receives the downloaded file's path. A failure in setVideoPath or in the listener is reported
   * as INTERNAL_ERROR and logged, while download failures are mapped through
   * AdError.fromThrowable.
   */
  private class VideoLoadCallback implements ResultCallback<String>
  {

    @Override
    public void onSuccess(String filePath)
    {
      try
      {
        videoView.setVideoPath(filePath);
        listener.onLoaded();
      }
      catch (Throwable t)
      {
        listener.onError(AdError.INTERNAL_ERROR, t.getMessage());
        logger.notifyError(getLogTag(), t, LogLevel.ERROR);
      }
    }

    @Override
    public void onFailure(CoreException e)
    {
      listener.onError(AdError.fromThrowable(e), e.getErrorMessage());
    }
  }
}
