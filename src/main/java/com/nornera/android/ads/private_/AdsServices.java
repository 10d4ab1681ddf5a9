package com.nornera.android.ads.private_;

/**
 * The shared services of the ads SDK, made on first use.
 */
public final class AdsServices
{
    private static ImageMemoryCache imageMemoryCache;
    private static ImageDownloader imageDownloader;
    private static ErrorReporter errorReporter;

    private AdsServices()
    {
    }

    public static synchronized ImageMemoryCache getImageMemoryCache()
    {
        if (imageMemoryCache == null)
        {
            imageMemoryCache = new ImageMemoryCache();
        }
        return imageMemoryCache;
    }

    public static synchronized ImageDownloader getImageDownloader()
    {
        if (imageDownloader == null)
        {
            imageDownloader = new ImageDownloader();
        }
        return imageDownloader;
    }

    public static synchronized ErrorReporter getErrorReporter()
    {
        if (errorReporter == null)
        {
            errorReporter = new ErrorReporter();
        }
        return errorReporter;
    }
}
