/*
 * Receives the URL of a banner resource once it can be read from BannerCache.
 */
package app.banner

public interface ResourceCallback {
    public fun onResourceReady(url: String)
}
