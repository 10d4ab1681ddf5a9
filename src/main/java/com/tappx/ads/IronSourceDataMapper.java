package com.tappx.ads;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.tappx.sdk.android.AdRequest;

/**
 * Reads the ironSource ad data and applies it to the tappx request
 */
public class IronSourceDataMapper {

    /**
     * Gets the key from the adData for this mediator to be used on any ad
     *
     * @param adData the adData specific to a slot
     * @return string with the key
     */
    public String getTappxKey(AdData adData) {
        return adData.getString("tappxkey");
    }

    /**
     * Set the different configurations params to the request
     *
     * @param adData the adData specific to a slot
     * @param request the instance of the AdRequest of any ad
     */
    public void configureRequest(AdData adData, AdRequest request) {
        // Set first, so these values stay on the request even if reading adData fails below.
        request.sdkType("native").mediator("ironsource");

        try {
            String test = adData.getString("test");
            // Test ads are enabled only for the exact strings "1" or "true". Matching is
            // case-sensitive, so "TRUE" is ignored.
            if ("1".equals(test) || "true".equals(test)) {
                request.useTestAds(true);
            }
            String endpoint = adData.getString("endpoint");
            // An endpoint of three characters or fewer is ignored.
            if (endpoint != null && endpoint.length() > 3) {
                request.setEndpoint(endpoint);
            }
        } catch (Exception e) {
            // Any failure is printed, and the request keeps whatever was set up to that point.
            e.printStackTrace();
        }
    }

}
