/*
 * Configuration singleton built on SCSConfiguration. Loading the class logs a version banner once,
 * and the constructor seeds an "iabFrameworks" list. init either calls h(siteId) alone, when t()
 * is true, or passes the superclass a remote config manager and then starts the open measurement
 * manager. y hands any logger settings map to the remote logger before the superclass processes
 * the settings. Most other overrides forward unchanged or return fixed values.
 */
package app.sas;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.coresdkdisplay.components.openmeasurement.SCSOpenMeasurementManager;
import com.smartadserver.android.library.coresdkdisplay.components.remoteconfig.SCSRemoteConfig;
import com.smartadserver.android.library.coresdkdisplay.components.remoteconfig.SCSRemoteConfigManager;
import com.smartadserver.android.library.coresdkdisplay.util.SCSConfiguration;
import com.smartadserver.android.library.coresdkdisplay.util.logging.SCSLog;
import com.smartadserver.android.library.coresdkdisplay.util.n_2;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SmartAdConfiguration extends SCSConfiguration
    implements com.smartadserver.android.library.coresdkdisplay.util.logging.a_2, gp.a_2 {
  /**
   * Default timeout, in milliseconds
   */
  private int timeoutMillis = 10000;
  /**
   * Enabled by default
   */
  private boolean enabled = true;
  /**
   * instance
   */
  private static SmartAdConfiguration instance;

  /**
   * Package-private constructor, use getInstance()
   */
  /* pp */ SmartAdConfiguration() {
    // Arrays.asList returns a fixed-size list: entries can be replaced, but adding or removing
    // throws.
    List<Integer> iabFrameworks = Arrays.asList(1, 2, 3, 4, 5, 7);
    i.put("iabFrameworks", iabFrameworks);
  }

  static {
    // This runs once, when the class is initialized, before any instance exists. The placeholder
    // tokens are replaced with the display version, the display revision and the core revision.
    Log.d("SASLibrary", "[SmartAdServer] Smart-Display-SDK DISPLAY_VERSION (DISPLAY_REVISION) / Smart-Core-SDK (CORE_REVISION)"
                                                .replace("DISPLAY_VERSION",
                                                         SdkInfo.getInstance().getVersion())
                                                .replace("DISPLAY_REVISION",
                                                         SdkInfo.getInstance().getRevision())
                                                .replace("CORE_REVISION",
                                                         com.smartadserver.android.library.coresdkdisplay.util.h_2.c().b()));
  }

  /**
   * Return the instance
   *
   * @return the configuration
   */
  public synchronized static SmartAdConfiguration getInstance() {
    // Both methods are static synchronized and lock the class, so simultaneous first calls still
    // create a single instance.
    if (instance == null) {
      instance = new SmartAdConfiguration();
    }

    return instance;
  }

  /**
   * init locks the instance monitor, which is separate from the class lock held by getInstance.
   */
  public synchronized void init(@NonNull Context context,
                                final int siteId) throws ConfigurationException {

    // When t() is true, only h(siteId) runs, and the remote config manager and open measurement
    // setup are skipped.
    if (t()) {
      h(siteId);
    } else {
      // The config URL template holds placeholder tokens for version and site id. The same 3098
      // value is passed to super.z in y.
      super.g(context, siteId,
                      new SCSRemoteConfigManager(context, this,
                                                         "https://mobileconfig.sascdn.com/api/config/VERSIONID_PLACEHOLDER/SITEID_PLACEHOLDER", null,
                                                         3098));

      SCSOpenMeasurementManager.a().c(context, SdkInfo.getInstance().getVersion(), "Equativ");
    }
  }

  // Getters ---------------------------------------------------------------------------------------

  public int getTimeoutMillis() {
    // Nothing in this class writes timeoutMillis, so it is always 10000.
    return timeoutMillis;
  }

  public SCSRemoteConfig.CreativeFeedbackConfig getCreativeFeedbackConfig() {
    return l;
  }

  public ConfigOptions getConfigOptions() {
    // This always returns null.
    return null;
  }

  /**
   * Check if enabled or not
   *
   * @return true if enabled
   */
  public boolean isEnabled() {
    // enabled has no writer, so this is always true.
    return enabled;
  }

  @Override public boolean b(SCSLog.Level level) {
    // ERROR messages always pass. Other levels pass only while u() returns true.
    return u() || level == SCSLog.Level.ERROR;
  }

  @Override public Location c() {
    // This returns null whenever s() is false.
    return s() ? n_2.c() : null;
  }

  @Override public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof SmartAdConfiguration)) {
      return false;
    }
    // Objects of any other type are unequal before the superclass comparison runs.
    return super.equals(o);
  }

  @Override public Location f() {
    // Like the overrides below, this forwards to the superclass unchanged.
    return super.f();
  }

  @Override public int hashCode() {
    // This depends only on super.hashCode(), so it stays consistent with equals. For example, a
    // super hash of 5 gives 31 + 5 = 36.
    return Arrays.hashCode(new Object[] { super.hashCode() });
  }

  @Override public String m() {
    return super.m();
  }

  @Override public boolean s() {
    return super.s();
  }

  @Override public boolean u() {
    return super.u();
  }

  @Override public void w(boolean locationTrackingEnabled) {
    super.w(locationTrackingEnabled);
  }

  @Override public void x(boolean tcfProtection) {
    super.x(tcfProtection);
  }

  @Override
  protected void y(Map<String, Object> remoteConfigOverrides,
                        Map<String, Object> settings
  ) {

    if (settings != null) {
      // The instanceof check guards the unchecked cast. A missing key, a non-map value or null
      // settings skips logger setup.
      if (settings.containsKey("logger") && settings.get("logger") instanceof Map) {
        SASRemoteLogger.u().j((Map<String, Object>) settings.get("logger"));
      }
    }

    // This runs whether or not a logger map was found.
    super.z(remoteConfigOverrides,
                    settings, new com.smartadserver.android.library.components.remotelogger.a_2(), 3098);
  }
}
