/*
 * Builds AdMob AdRequest objects from a stored request config. buildRequest and
 * buildRequestWithAdString both start from createBuilder; the second also sets an ad string before
 * building.
 */
package app.admob;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdMobRequestBuilder {
    private adconfig.AdRequestConfig requestConfig;

    public AdMobRequestBuilder(adconfig.AdRequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    public AdRequest buildRequest() {
        return createBuilder().build();
    }

    public AdRequest buildRequestWithAdString(String advert) {
        return createBuilder().setAdString(advert).build();
    }

    /*
     * Methods that provide access to customized creation
     */
    public AdRequest.Builder createBuilder() {
        // Every builder gets the config's request agent and its AdMob network-extras bundle, and
        // callers may add more before build.
        AdRequest.Builder builder = new AdRequest.Builder()
            .setRequestAgent(requestConfig.getRequestAgent())
            .addNetworkExtrasBundle(AdMobAdapter.class, requestConfig.getNetworkExtras());

        return builder;
    }
}
