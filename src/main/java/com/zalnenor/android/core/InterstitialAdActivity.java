/*
 * Hosts a stand-alone ad as an interstitial screen for a request ID passed in the launching
 * intent. onCreate looks the ID up in StandalonePresenter.presenters, finishes at once if the ID
 * or presenter is missing, registers itself under the same ID in StandalonePresenter.activities
 * and adds the presenter's ad view to the layout. The view reports playback back to this activity,
 * which closes on error, skip or completion and forwards each callback to the presenter's playback
 * listener. onDestroy undoes the registration, reports the dismissal to the presenter and restores
 * the screen orientation.
 */
package com.zalnenor.android.core;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.zalnenor.android.FeedAdError;
import com.zalnenor.android.FeedAdOptions;
import com.zalnenor.android.InterstitialAdPlaybackListener;
import com.zalnenor.android.StandaloneAdPlaybackListener;
import com.zalnenor.android.min.OrientationHelper;
import com.zalnenor.android.min.StandalonePresenter;
import com.zalnenor.android.min.Strings;

import java.lang.ref.WeakReference;

/**
 * Sets preventPlayback on FeedAdOptions; FeedAd.requestAd defers a feed request when the current
 * FeedAdOptions carry that flag.
 */
@FeedAdOptions(preventPlayback = true)
public class InterstitialAdActivity extends AppCompatActivity implements StandaloneAdPlaybackListener {
  /**
   * Key shared by the presenters and activities maps; it stays null when the intent has no
   * "requestId" extra, and onDestroy then skips the map removal.
   */
  public String requestId;

  public StandalonePresenter<?> presenter;
  public InterstitialAdPlaybackListener playbackListener;

  /**
   * Value returned by lockOrientation, which onDestroy hands back to restoreOrientation.
   */
  public int orientationLock;

  /**
   * Set only by an allowed back press and passed to presenter.onDismissed.
   */
  public boolean canceled;

  @Override
  public final void onBackPressed() {
    // avoid back navi while interstitial is shown
    if (presenter != null && !presenter.isCancelable()) {
      // A presenter that is not cancelable swallows the back press; with no presenter the press
      // goes through.
      return;
    }

    canceled = true;
    if (playbackListener != null) {
      playbackListener.onCanceled();
    }

    super.onBackPressed();
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    canceled = false;
    // Locking happens before the request checks, so even an activity that finishes early has its
    // orientation restored in onDestroy.
    orientationLock = OrientationHelper.lockOrientation(this);

    requestId = getIntent().getStringExtra("requestId");

    if (requestId == null) {
      Log.w("InterstitialAdActivity", "no request ID found. Do not start this activity manually.");
      finish();
      return;
    }

    presenter = (StandalonePresenter<?>) StandalonePresenter.presenters.get(requestId);

    if (presenter == null) {
      Log.w("InterstitialAdActivity", Strings.builder("no presenter found for request ID ")
          .append(requestId)
          .append(". Do not start this activity manually.")
          .toString()
      );

      finish();
      return;
    }

    playbackListener = presenter.getPlaybackListener();

    // A weak reference keeps the map entry from holding the activity in memory after it is
    // destroyed.
    StandalonePresenter.activities.put(requestId, new WeakReference<>(this));

    setContentView(com.zalnenor.android.R.layout.feedad_interstitial_dialog);

    final FrameLayout content = findViewById(com.zalnenor.android.R.id.ad_container);

    // Passing this as the playback listener routes the view's callbacks into onError, onOpened,
    // onSkipped and onPlacementComplete below.
    final View view = presenter.getAd().createStandaloneAdView(this, this);

    final FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

    view.setLayoutParams(fp);
    content.addView(view);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    if (requestId != null) {
      StandalonePresenter.activities.remove(requestId);
    }

    if (presenter != null) {
      presenter.onDismissed(canceled);
    }

    OrientationHelper.restoreOrientation(this, orientationLock);
  }

  @Override
  public final void onError(FeedAdError error) {
    // The activity closes before the listener hears of the error; onOpened is the only callback
    // that leaves it open.
    finish();

    InterstitialAdPlaybackListener interstitialAdPlaybackListener = playbackListener;
    if (interstitialAdPlaybackListener != null) {
      interstitialAdPlaybackListener.onError(error);
    }
  }

  @Override
  public final void onOpened() {
    InterstitialAdPlaybackListener interstitialAdPlaybackListener = playbackListener;
    if (interstitialAdPlaybackListener != null) {
      interstitialAdPlaybackListener.onOpened();
    }
  }

  @Override
  public final void onPlacementComplete() {
    finish();

    InterstitialAdPlaybackListener interstitialAdPlaybackListener = playbackListener;
    if (interstitialAdPlaybackListener != null) {
      interstitialAdPlaybackListener.onPlacementComplete();
    }
  }

  @Override
  public final void onSkipped() {
    finish();

    InterstitialAdPlaybackListener interstitialAdPlaybackListener = playbackListener;
    if (interstitialAdPlaybackListener != null) {
      interstitialAdPlaybackListener.onSkipped();
    }
  }

}
