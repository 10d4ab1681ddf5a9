/*
 * Initializes the Vungle SDK once per process with the app part of a colon-separated id and hands
 * the placement part to a LoadListener. The result arrives through the listener, immediately when
 * already initialized or later from the init callback. The static appId ties every later request
 * to the first app id and is cleared if initialization fails. Before each success, the network's
 * consent state is pushed to the SDK when consent is required.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.ad.Ad;
import com.taltator.addapptr.module.Logger;
import com.vungle.warren.InitCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleHelper {
    /**
     * App id of the first request; it stays null until a request reaches initialization and goes
     * back to null on init failure.
     */
    private static String appId;

    public static boolean makeRequest(Ad ad, Activity activity, String adId, final LoadListener listener) {
        // For example, "app1:placeA" gives app id "app1" and placement "placeA"; "app1" alone has
        // one part and fails at once.
        final String[] idParts = adId.split(":");
        if (idParts.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(ad, "not enough arguments for Vungle config! Check your network key configuration.");
            }
            listener.onFailed("adId doesn't have two required parts");
            return false;
        }
        if (appId == null || idParts[0].equals(appId)) {
            if (appId == null) {
                // Recorded before init completes, so a request with a different app id is refused
                // from this point on.
                appId = idParts[0];
                Vungle.init(appId, activity.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        // Consent is updated only when required: OBTAINED maps to opted in,
                        // WITHHELD to opted out, and any other state leaves the SDK's status
                        // unchanged.
                        if (ConsentHelper.isConsentRequired()) {
                            if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.OBTAINED) {
                                Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                            } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.WITHHELD) {
                                Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                            }
                        }
                        listener.onSucceeded(idParts[1]);
                    }

                    @Override
                    public void onError(VungleException exception) {
                        // Cleared so a later call initializes again instead of reporting success.
                        appId = null;
                        listener.onFailed("Failed to initialize: " + exception.getLocalizedMessage());
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placementId) {
                    }
                });
            } else {
                // The already-initialized path applies the same consent mapping and succeeds
                // straight away with the placement part.
                if (ConsentHelper.isConsentRequired()) {
                    if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.OBTAINED) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == NonIABConsent.WITHHELD) {
                        Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    }
                }
                listener.onSucceeded(idParts[1]);
            }
        } else {
            listener.onFailed("Vungle ad is already initialized with different appId.");
            return false;
        }
        // True means the listener has succeeded or will hear from the init callback; false is
        // returned only for the two synchronous failures, each of which has already called
        // onFailed.
        return true;
    }

    public interface LoadListener {
        public void onFailed(String reason);
        public void onSucceeded(String placementId);
    }
}
