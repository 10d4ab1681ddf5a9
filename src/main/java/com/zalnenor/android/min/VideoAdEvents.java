/*
 * Wraps OMID AdEvents and MediaEvents for one video ad. The impression, loaded, start, quartile,
 * complete and skipped events are each handed to their own EventQueue as a deferred call. Pause,
 * resume, volume and user interaction events go straight to MediaEvents.
 */
package com.zalnenor.android.min;

import com.iab.omid.library.feedad.adsession.AdEvents;
import com.iab.omid.library.feedad.adsession.media.InteractionType;
import com.iab.omid.library.feedad.adsession.media.MediaEvents;
import com.iab.omid.library.feedad.adsession.media.VastProperties;

public class VideoAdEvents {

  public final AdEvents adEvents;
  public final MediaEvents mediaEvents;

  /**
   * Each milestone has its own queue instance, so posting one kind of event touches no other
   * queue.
   */
  public final EventQueue impressionQueue;
  public final EventQueue startQueue;
  public final EventQueue loadedQueue;
  public final EventQueue firstQuartileQueue;
  public final EventQueue midpointQueue;
  public final EventQueue thirdQuartileQueue;
  public final EventQueue completeQueue;
  public final EventQueue skippedQueue;

  public VideoAdEvents(AdEvents adEvents, MediaEvents mediaEvents) {
    this.adEvents = adEvents;
    this.mediaEvents = mediaEvents;

    impressionQueue = new EventQueue();
    startQueue = new EventQueue();
    loadedQueue = new EventQueue();
    firstQuartileQueue = new EventQueue();
    midpointQueue = new EventQueue();
    thirdQuartileQueue = new EventQueue();
    completeQueue = new EventQueue();
    skippedQueue = new EventQueue();
  }

  public void complete() {
    completeQueue.post(mediaEvents::complete);
  }

  public void userInteraction(InteractionType interactionType) {
    mediaEvents.adUserInteraction(interactionType);
  }

  public void volumeChanged(boolean muted, float volume) {
    // Muting reports a volume of 0 whatever the player level is; muted with 0.8 reports 0, while
    // unmuted with 0.8 reports 0.8.
    mediaEvents.volumeChange(muted ? 0f : volume);
  }

  public void firstQuartile() {
    firstQuartileQueue.post(mediaEvents::firstQuartile);
  }

  public void startMedia(float duration, float volume) {
    // The lambda captures duration and volume as they are when posted, so the later start call
    // uses those values.
    startQueue.post(() -> start(duration, volume));
  }

  private void start(float duration, float volume) {
    mediaEvents.start(duration, volume);
  }

  public void loaded(VastProperties vastProperties) {
    // The properties object is captured now and passed to adEvents.loaded when the queued call
    // runs.
    loadedQueue.post(() -> loadAd(vastProperties));
  }

  private void loadAd(VastProperties vastProperties) {
    adEvents.loaded(vastProperties);
  }

  public void impression() {
    impressionQueue.post(adEvents::impressionOccurred);
  }

  public void midpoint() {
    midpointQueue.post(mediaEvents::midpoint);
  }

  public void pause() {
    mediaEvents.pause();
  }

  public void resume() {
    mediaEvents.resume();
  }

  public void skipped() {
    skippedQueue.post(mediaEvents::skipped);
  }

  public void thirdQuartile() {
    thirdQuartileQueue.post(mediaEvents::thirdQuartile);
  }
}
