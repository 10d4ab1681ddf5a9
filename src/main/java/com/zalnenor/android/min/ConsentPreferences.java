/*
 * Reads IAB TCF v2.0 values from SharedPreferences, which it fetches from the provider on each
 * use, to report a consent status and the TC string. Callers register Runnables with addListener;
 * the first one registers a single preferences listener, and removing the last one unregisters it.
 * A change to any of the four TCF keys runs every registered Runnable, but only once
 * isConsentRecorded holds.
 */
package com.zalnenor.android.min;

import android.content.SharedPreferences;

import com.ixlevia.ai.colorize.constants.ColorizeStringConstants;

import java.util.HashSet;

public final class ConsentPreferences implements ConsentSource {

  // TCF v2.0 keys
  private static final String iabtcfGdprAppliesKey = "IABTCF_gdprApplies";
  private static final String iabtcfVendorLegitimateInterestsKey = "IABTCF_VendorLegitimateInterests";
  private static final String iabtcfVendorConsentsKey = "IABTCF_VendorConsents";
  private static final String iabtcfTcStringKey = "IABTCF_TCString";

  public final Provider2<SharedPreferences> prefsProvider;
  public final boolean ignoreMissingConsent;

  public final HashSet<Runnable> listeners;
  /**
   * Stored in a field so the very same instance can be unregistered, and because SharedPreferences
   * keeps only a weak reference to its listeners.
   */
  public SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

  public ConsentPreferences(Provider2<SharedPreferences> prefsProvider, boolean ignoreMissingConsent) {
    this.prefsProvider = prefsProvider;
    this.ignoreMissingConsent = ignoreMissingConsent;

    this.listeners = new HashSet<>();
    this.prefsListener = null;
  }

  public void onPreferenceChanged(SharedPreferences prefs, String key) {
    if (!isConsentRecorded(prefs)) {
      return;
    }

    // A null key names no TCF entry, so it cannot match the switch.
    if (key == null) {
      return;
    }

    switch (key) {
      case iabtcfVendorLegitimateInterestsKey:
      case iabtcfGdprAppliesKey:
      case iabtcfTcStringKey:
      case iabtcfVendorConsentsKey:
        // Listeners run once per matching key, so a write of all four keys runs each listener four
        // times.
        for (Runnable listener : listeners) {
          listener.run();
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void addListener(Runnable onReady) {
    listeners.add(onReady);

    if (prefsListener == null) {
      prefsListener = this::onPreferenceChanged;

      prefsProvider.get().registerOnSharedPreferenceChangeListener(prefsListener);
    }
  }

  @Override
  public void removeListener(Runnable asyncTask) {
    listeners.remove(asyncTask);

    if (listeners.isEmpty() && prefsListener != null) {
      prefsProvider.get().unregisterOnSharedPreferenceChangeListener(prefsListener);
      prefsListener = null;
    }
  }

  public static boolean isConsentRecorded(SharedPreferences prefs) {
    final int gdprApplies = prefs.getInt(iabtcfGdprAppliesKey, -1);

    // gdprApplies 0 counts as recorded with no strings needed; -1 means the key is absent; any
    // other value, such as 1, also needs the vendor consents, legitimate interests and TC string
    // present.
    if (gdprApplies == 0) {
      return true;
    }

    if (gdprApplies == -1) {
      return false;
    }

    return prefs.getString(iabtcfVendorConsentsKey, null) != null
        && prefs.getString(iabtcfVendorLegitimateInterestsKey, null) != null
        && prefs.getString(iabtcfTcStringKey, null) != null;
  }

  @Override
  public ConsentData getConsent() {
    final String str = prefsProvider.get().getString(iabtcfTcStringKey, null);

    // An absent gdprApplies falls back to 0, so the consent is built with the flag false; with no
    // TC string the result is null.
    return (str != null) ? new TcfConsent(str, prefsProvider.get().getInt(iabtcfGdprAppliesKey, 0) == 1) : null;
  }

  /**
   * Returns 1 if ads may be served, 2 if consent is missing for a recorded decision and 3 if no
   * decision is recorded yet and the SDK waits for one.
   */
  @Override
  public int getConsentStatus() {
    SharedPreferences prefs = prefsProvider.get();

    if (!isConsentRecorded(prefs)) {
      // With nothing recorded the result depends only on ignoreMissingConsent: true gives 3, false
      // gives 1.
      return ignoreMissingConsent ? 3 : 1;
    }

    final boolean requiresConsent = isConsentRecorded(prefs)
        && prefs.getInt(ColorizeStringConstants.CONSENT_FLAG_KEY, -1) == 1;

    if (!requiresConsent) {
      return 1;
    }

    // test for tcf v2.0
    int status;

    String vendorConsents = prefs.getString(iabtcfVendorConsentsKey, null);

    // Needs a '1' at index 780, the 781st character; a string of length 780 is too short and falls
    // through to the legitimate interests check, which applies the same test.
    if (vendorConsents != null && vendorConsents.length() >= 781 && "1".equals(vendorConsents.substring(780, 781))) {
      status = 1;
    } else {
      String vendorLegitimateInterests = prefs.getString(iabtcfVendorLegitimateInterestsKey, null);

      if (vendorLegitimateInterests != null && vendorLegitimateInterests.length() >= 781 && "1".equals(vendorLegitimateInterests.substring(780, 781))) {
        status = 1;
      } else {
        status = 2;
      }
    }

    return status;
  }

}
