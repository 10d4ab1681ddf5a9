/*
 * A FrameLayout that counts down to a playback position and then reveals an action button, from
 * either the close or the skip layout, and enables itself. setup inflates the chosen layout and
 * subscribes to a VideoEventReporter. Each progress tick refreshes the remaining seconds and the
 * bar until the position reaches the duration. At that point the button is revealed and the
 * listener is removed. A negative duration leaves the view empty and disabled.
 */
package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornera.android.ads.R;

@SuppressLint("AppCompatCustomView") public class VideoCountdownButton extends FrameLayout
{

  private int duration;
  private VideoEventReporter eventReporter;
  private VideoEventReporter.ProgressListener progressListener;
  private View actionButton;
  private ProgressBar countdownProgressBar;
  private TextView countdownText;

  public VideoCountdownButton(Context context)
  {
    super(context);
  }

  public VideoCountdownButton(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public VideoCountdownButton(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 0 selects the close layout and 1 the skip layout; any other value yields 0.
   */
  private int getLayoutResId(int skipResId)
  {
    switch (skipResId)
    {
      case 0:
        return R.layout.ilm_video_close_button;
      case 1:
        return R.layout.ilm_video_skip_button;
      default:
        return 0;
    }
  }

  public void setup(int duration, VideoEventReporter eventReporter, int skipLayout)
  {
    this.duration = duration;
    // Stays disabled until updateProgress reaches the duration. For a negative duration it returns
    // before inflating, so the child views and the reporter stay unset.
    setEnabled(false);
    if(this.duration < 0)
    {
      return;
    }
    addView(((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(getLayoutResId(skipLayout), null),
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                         ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

    actionButton = findViewById(R.id.ilm_video_action_button);
    countdownProgressBar = (ProgressBar) findViewById(R.id.ilm_cowntdown_button_progressbar);
    countdownText = (TextView) findViewById(R.id.ilm_countdown_button_progressbar_textview);

    this.eventReporter = eventReporter;
    this.progressListener = new VideoEventReporter.ProgressListener()
    {
      @Override
      public void onProgress(int position)
      {
        updateProgress(position);
      }
    };
    this.eventReporter.addListener(progressListener);
    // Draws the initial state at once. With duration 0, position 0 is not below it, so the action
    // button appears immediately.
    updateProgress(0);
  }

  public void updateProgress(int position)
  {
    if(position < duration)
    {
      // Whole seconds left, truncated: duration 5000 at position 1200 gives 3800 / 1000 = 3.
      countdownText.setText(String.valueOf((duration - position) / 1000));
      countdownProgressBar.setProgress(position);
    }
    else
    {
      // Once the duration is reached the listener is removed, so this branch runs for only one
      // tick.
      countdownProgressBar.setVisibility(View.GONE);
      countdownText.setVisibility(View.GONE);
      actionButton.setVisibility(View.VISIBLE);
      setEnabled(true);
      eventReporter.removeListener(progressListener);
    }
  }
}
