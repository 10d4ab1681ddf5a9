package com.nornera.android.ads.private_;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nornera.android.core.private_.CancellableRequest;
import com.nornera.android.core.private_.ExecutionQueues;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.ResultListener;
import com.nornera.android.core.private_.UnhandledRequestException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Downloads an image on the background queue and decodes it no larger than needed for the
 * maximum size asked for.
 */
public final class ImageDownloader
{
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * @param tag     identifies the request in failure messages
     * @param headers extra request headers, or null
     * @param target  the view the image is meant for, or null
     * @param config  the bitmap configuration to decode into, or null for the default
     */
    public CancellableRequest download(final String url, final ResultListener<Bitmap> listener, final Object tag,
            final Map<String, String> headers, final ImageView target, final int maxWidth, final int maxHeight,
            final Bitmap.Config config)
    {
        final Future<?> future = ExecutionQueues.background().submit(new Runnable()
        {
            @Override
            public void run()
            {
                Bitmap bitmap;
                try
                {
                    bitmap = decode(fetch(url, headers), maxWidth, maxHeight, config);
                }
                catch (IOException e)
                {
                    listener.onFailure(new RequestException("Image download failed: " + tag, e));
                    return;
                }
                catch (Throwable t)
                {
                    listener.onFailure(new UnhandledRequestException("Image download failed: " + tag, t));
                    return;
                }
                if (bitmap == null)
                {
                    listener.onFailure(new RequestException("Not an image: " + tag));
                }
                else if (!Thread.currentThread().isInterrupted())
                {
                    listener.onSuccess(bitmap);
                }
            }
        });
        return new CancellableRequest()
        {
            @Override
            public void cancel()
            {
                future.cancel(true);
            }
        };
    }

    private static byte[] fetch(String url, Map<String, String> headers) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (headers != null)
            {
                for (Map.Entry<String, String> header : headers.entrySet())
                {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300)
            {
                throw new IOException("HTTP " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Decodes with the largest power-of-two subsampling that keeps the image at least as large as
     * the maximum size.
     */
    private static Bitmap decode(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config)
    {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        int sampleSize = 1;
        while (bounds.outWidth / (sampleSize * 2) >= maxWidth && bounds.outHeight / (sampleSize * 2) >= maxHeight)
        {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        if (config != null)
        {
            options.inPreferredConfig = config;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
