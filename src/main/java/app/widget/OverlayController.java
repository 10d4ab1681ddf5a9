/*
 * Wraps an AnimationEngine built from the given config and listener, and forwards stop and volume
 * calls to it after a null check. destroy stops the engine before releasing it.
 */
package app.widget;

import bn.OverlayConfig;
import wm.AnimationEngine;
import wm.EngineOptions;

public class OverlayController {

  private AnimationEngine delegate;

  public OverlayController(OverlayConfig config, EngineOptions.Listener listener) {
    delegate = new AnimationEngine(config, listener);
  }

  public void destroy() {
    if (delegate != null) {
      delegate.stop();
      delegate.release();
    }
  }

  public void stop() {
    if (delegate != null) {
      delegate.stop();
    }
  }

  public void setVolume(float volume) {
    if (delegate != null) {
      delegate.setVolume(volume);
    }
  }
}
