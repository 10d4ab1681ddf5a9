/*
 * Initializes the SDK once per process with the app part of a colon-separated id and returns the
 * ad-unit part. The static appIdInUse remembers which app id was used and refuses any other.
 * updateConsentSettings pushes the current consent decision once initialization has happened. The
 * lock keeps two first calls from both initializing.
 */
package com.taltator.addapptr.ad.networkhelpers;

import android.content.Context;
import android.util.Log;

import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.NonIABConsent;
import com.taltator.addapptr.module.Logger;

public class InLocoHelper {
    private static String appIdInUse;

    public static synchronized String initAndExtractAdUnit(String rawId, Context context) throws Exception {
        // For example, "abc:unit1" gives app id "abc" and ad unit "unit1"; parts after the second
        // are ignored, and "abc:" splits to one part, so it throws.
        String[] idParts = rawId.split(":");
        if (idParts.length < 2) {
            if (Logger.isLoggable(Log.WARN))
                Logger.w(InLocoHelper.class, "Not enough arguments for Inloco config! Check your network key configuration.");
            throw new Exception("AdId does not have two required parts");
        }
        String appId = idParts[0];
        String adUnit = idParts[1];
        // The first call initializes; later calls with the same app id only return the ad unit; a
        // different app id falls through to the exception.
        if (appIdInUse == null || appIdInUse.equals(appId)) {
            if (appIdInUse == null) {
                NorneRaOptions norneRaOptions = NorneRaOptions.getInstance(context);
                norneRaOptions.setAdsKey(appId);
                norneRaOptions.setRequiresUserPrivacyConsent(ConsentHelper.isConsentRequired());
                NorneRa.init(context, norneRaOptions);
                // Set before updateConsentSettings because that method does nothing while
                // appIdInUse is null.
                appIdInUse = appId;
                updateConsentSettings(context);
            }
            return adUnit;
        }
        if (Logger.isLoggable(Log.WARN))
            Logger.w(InLocoHelper.class, "Inloco already initialized with different appId. Check your network key configuration.");
        throw new Exception("Inloco already initialized with different appId.");
    }

    public static void updateConsentSettings(Context ctx) {
        if (appIdInUse != null) {
            // Consent is given when consent is not required at all, or when the network's consent
            // is OBTAINED; any other state withholds it.
            NorneRa.givePrivacyConsent(ctx, !ConsentHelper.isConsentRequired() || ConsentHelper.getConsentForNetwork(AdNetwork.INLOCO) == NonIABConsent.OBTAINED);
        }
    }
}
