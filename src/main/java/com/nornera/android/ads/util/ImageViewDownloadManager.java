/*
 * Loads images from URLs into ImageViews, using a shared memory cache and downloader from
 * AdsServices and keeping per-view state in ImageView tags. downloadAndSet drives each request. It
 * skips a URL already tagged on the view, then clears the view and optionally shows a placeholder
 * on the main queue. It cancels any earlier download for that view and records the new URL and
 * user listener. Finally it either sets a large enough cached bitmap at once or starts a download
 * whose BitmapRequestListener applies the result. A result is applied only while the view's URL
 * tag still equals its URL, so a reused view ignores older downloads. Views are shown and hidden
 * through alpha.
 */
package com.nornera.android.ads.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import com.nornera.android.ads.private_.AdsServices;
import com.nornera.android.core.R;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.log.LogUtils;
import com.nornera.android.core.private_.CancellableRequest;
import com.nornera.android.core.private_.ErrorHandler;
import com.nornera.android.core.private_.ExecutionQueues;
import com.nornera.android.core.private_.RequestException;
import com.nornera.android.core.private_.ResultListener;
import com.nornera.android.core.private_.Task;
import com.nornera.android.core.private_.TaskExecutor;
import com.nornera.android.core.private_.UnhandledRequestException;
import com.nornera.android.core.reporting.ErrorSeverity;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@ApiAccess
public final class ImageViewDownloadManager
{
    private static final String TAG = LogUtils.getTag(ImageViewDownloadManager.class);

    /**
     * Resource ids used as tag keys, so the state for each request is stored on its own ImageView.
     */
    private static final int TAG_KEY_URL = R.id.ilm_private_id_url;
    private static final int TAG_KEY_IS_RECYCLED = R.id.ilm_private_id_recycled;
    private static final int TAG_KEY_PLACEHOLDER = R.id.ilm_private_id_placeholder;
    private static final int TAG_KEY_REQUEST = R.id.ilm_private_id_request;
    private static final int TAG_KEY_BITMAP_REQUEST_LISTENER = R.id.ilm_private_id_request_listener;
    private static final int TAG_KEY_USER_LISTENER = R.id.ilm_private_id_user_listener;

    /**
     * Stops whatever the view last started: the stored downloader request is cancelled on the
     * background queue, and the stored listener is flagged so that a late result is dropped. Any
     * Throwable is swallowed, such as a ClassCastException from an unexpected tag, so the new load
     * still proceeds.
     */
    private static void cancelPotentialDownload(final ImageView imageView)
    {
        try
        {
            final CancellableRequest request = (CancellableRequest)imageView.getTag(TAG_KEY_REQUEST);

            if (request != null)
            {
                TaskExecutor.create().withQueue(ExecutionQueues.background()).withTask(new Task()
                {
                    @Override
                    public void run() throws Throwable
                    {
                        request.cancel();
                    }
                }).execute();
            }

            BitmapRequestListener listener = (BitmapRequestListener)imageView.getTag(TAG_KEY_BITMAP_REQUEST_LISTENER);

            if (listener != null)
            {
                listener.cancel();
            }
        }
        catch (Throwable t)
        {

        }
    }

    public static void clearMemoryCache()
    {
        AdsServices.getImageMemoryCache().clear();
    }

    /**
     * Runs on the main queue. It shows the error drawable when the request enables it and
     * otherwise makes the view fully transparent. If setting the drawable throws, the view is
     * hidden instead.
     */
    private static void displayErrorPlaceholderIfExists(final ImageRequest request)
    {
        TaskExecutor.create().withQueue(ExecutionQueues.main()).withTask(new Task()
        {
            @Override
            public void run() throws Throwable
            {
                ImageView imageView = request.getImageView();

                if (request.hasErrorImage())
                {
                    imageView.setImageDrawable(request.getErrorDrawable());
                    showImageView(imageView, false);
                }
                else
                {
                    hideImageView(imageView, false);
                }
            }
        }).onError(new ErrorHandler()
        {
            @Override
            public void onError(Throwable t) throws Throwable
            {
                hideImageView(request.getImageView(), false);
            }
        }).execute();
    }

    /**
     * Runs on the main queue; if setting the placeholder throws, the view is hidden rather than
     * left showing its old content.
     */
    private static void displayInProgressPlaceholder(final ImageView imageView, final Drawable placeholderDrawable)
    {
        TaskExecutor.create().withQueue(ExecutionQueues.main()).withTask(new Task()
        {
            @Override
            public void run() throws Throwable
            {
                imageView.setImageDrawable(placeholderDrawable);
                showImageView(imageView, false);
            }
        }).onError(new ErrorHandler()
        {
            @Override
            public void onError(Throwable t) throws Throwable
            {
                hideImageView(imageView, false);
            }
        }).execute();
    }

    static boolean downloadAndSet(final ImageRequest request)
    {
        try
        {
            final ImageView imageView = request.getImageView();
            final String url = request.getUrl();
            final ResultListener<Void> userListener = request.getListener();

            // The URL tag is cleared when a download ends but not after a cache hit, so a match
            // means that URL is still pending or was already served from the cache, and nothing is
            // restarted.
            if (url.equals(imageView.getTag(TAG_KEY_URL)))
            {
                return false;
            }

            // Queued on the main queue rather than run here. measure(0, 0) asks for the view's
            // unconstrained size, which the cache check below reads.
            TaskExecutor.create().withQueue(ExecutionQueues.main()).withTask(new Task()
            {
                @Override
                public void run() throws Throwable
                {
                    imageView.setImageDrawable(null);
                    imageView.measure(0, 0);

                    if (request.hasPlaceholderImage())
                    {
                        displayInProgressPlaceholder(imageView, request.getPlaceholderDrawable());
                    }
                }
            }).execute();

            // Cancel before the tags are overwritten, because cancelPotentialDownload finds the
            // previous request and listener through those same tags.
            cancelPotentialDownload(imageView);
            saveUrl(imageView, url);
            saveUserListener(imageView, userListener);
            savePlaceholderIfNecessary(imageView);

            final Bitmap memoryCacheBitmap;

            if (request.isMemoryCacheEnabled())
            {
                memoryCacheBitmap = AdsServices.getImageMemoryCache().get(url);
            }
            else
            {
                memoryCacheBitmap = null;
            }

            // A cached bitmap is used only if it covers the view's measured size in both
            // dimensions. For example, a 200x100 bitmap serves a view measured at 150x100, but not
            // one at 150x120, which triggers a fresh download.
            if (memoryCacheBitmap != null &&
                    memoryCacheBitmap.getWidth() >= imageView.getMeasuredWidth() &&
                    memoryCacheBitmap.getHeight() >= imageView.getMeasuredHeight())
            {
                imageView.setImageBitmap(memoryCacheBitmap);
                showImageView(imageView, false);
                // On a cache hit the user listener is called directly instead of through the main
                // queue, and false is returned because no download was started.
                if (userListener != null)
                {
                    userListener.onSuccess(null);
                }
                return false;
            }
            else
            {
                // The listener is stored on the view before the download begins, so that a later
                // request for this view can flag it as cancelled.
                final BitmapRequestListener bitmapRequestListener = new BitmapRequestListener(request, url);
                imageView.setTag(TAG_KEY_BITMAP_REQUEST_LISTENER, bitmapRequestListener);

                // The returned handle is kept in the view tag so that the next request for the
                // same view can cancel it.
                CancellableRequest mediaRequest = AdsServices.getImageDownloader()
                        .download(url,
                                bitmapRequestListener,
                                url,
                                null,
                                request.getImageView(),
                                request.getMaxWidth(),
                                request.getMaxHeight(),
                                null);

                imageView.setTag(TAG_KEY_REQUEST, mediaRequest);
            }

            return true;
        }
        catch (Throwable t)
        {
            AdsServices.getErrorReporter().report(TAG, t, ErrorSeverity.DEFAULT);
            return false;
        }
    }

    private static void hideImageView(ImageView imageView, boolean animate)
    {
        // Pending animations are cancelled first so an earlier fade cannot override this one;
        // every caller in this class passes false.
        if (animate)
        {
            ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();
            animator.alpha(0).start();
        }
        else
        {
            imageView.setAlpha(0);
        }
    }

    private static void notifyRequestFailure(final ImageView view, final RequestException failure)
    {
        // Reads the listener from the view tag when the task runs, so whichever listener was saved
        // last for the view is the one notified.
        TaskExecutor.create().withQueue(ExecutionQueues.main()).withTask(new Task()
        {
            @Override
            public void run() throws Throwable
            {
                ResultListener userListener = (ResultListener)view.getTag(TAG_KEY_USER_LISTENER);
                if (userListener != null)
                {
                    userListener.onFailure(failure);
                }
            }
        }).execute();
    }

    private static void notifyRequestFinished(final ImageView view)
    {
        // Like notifyRequestFailure, it notifies the listener saved last on the view, calling
        // onSuccess with null because the result type is Void.
        TaskExecutor.create().withQueue(ExecutionQueues.main()).withTask(new Task()
        {
            @Override
            public void run() throws Throwable
            {
                ResultListener userListener = (ResultListener)view.getTag(TAG_KEY_USER_LISTENER);
                if (userListener != null)
                {
                    userListener.onSuccess(null);
                }
            }
        }).execute();
    }

    private static void savePlaceholderIfNecessary(ImageView imageView)
    {
        try
        {
            // Se ja foi recicilado, os placeholders ja foi salvo.
            if (imageView.getTag(TAG_KEY_IS_RECYCLED) == null)
            {
                imageView.setTag(TAG_KEY_IS_RECYCLED, true);

                Drawable placeholder = imageView.getDrawable();
                if (placeholder != null)
                {
                    imageView.setTag(TAG_KEY_PLACEHOLDER, placeholder.getConstantState());
                }
            }
        }
        catch (Throwable t)
        {
        }
    }

    private static void saveUrl(ImageView imageView, String url)
    {
        imageView.setTag(TAG_KEY_URL, url);
    }

    private static void saveUserListener(ImageView imageView, ResultListener<Void> userListener)
    {
        imageView.setTag(TAG_KEY_USER_LISTENER, userListener);
    }

    public static void setMaxMemoryCacheSize(int size)
    {
        // The size goes straight to the shared cache, which defines its unit and limits.
        AdsServices.getImageMemoryCache().setMaxSize(size);
    }

    private static void showImageView(ImageView imageView, boolean animate)
    {
        if (animate)
        {
            ViewPropertyAnimator animator = imageView.animate();
            animator.cancel();
            imageView.setAlpha(0);
            animator.alpha(1).start();
        }
        else
        {
            imageView.setAlpha(1);
        }
    }

    public static ImageRequest with(Context context)
    {
        return new ImageRequest(context);
    }

    /**
     * Receives the downloaded bitmap for one request and URL. The cancelled flag lets a newer
     * request for the same view discard this result without waiting for the download to stop.
     */
    private static class BitmapRequestListener implements ResultListener<Bitmap>
    {
        private final ImageRequest request;
        private final String url;
        private boolean cancelled;

        BitmapRequestListener(ImageRequest request, String url)
        {
            this.request = request;
            this.url = url;
            cancelled = false;
        }

        @Override
        public void onSuccess(final Bitmap value)
        {
            // Checked again inside the main-queue task, because cancellation can happen before
            // that task runs.
            if (cancelled)
            {
                return;
            }

            try
            {
                final ImageView view = request.getImageView();
                // The bitmap is applied only if the view still carries this listener's URL.
                // Clearing the tag afterwards lets the same URL be loaded again later.
                if (view != null && view.getTag(TAG_KEY_URL) != null && view.getTag(TAG_KEY_URL).equals(url))
                {
                    view.setTag(TAG_KEY_URL, null);

                    // The cache is filled before the main-queue task, so the bitmap is there for
                    // later requests even if setting it on the view fails.
                    if (request.isMemoryCacheEnabled())
                    {
                        AdsServices.getImageMemoryCache().put(url, value);
                    }

                    TaskExecutor.create().withQueue(ExecutionQueues.main()).withTask(new Task()
                    {
                        @Override
                        public void run()
                        {
                            if (!cancelled)
                            {
                                view.setImageBitmap(value);
                                showImageView(view, false);
                            }
                            else
                            {
                                return;
                            }

                            notifyRequestFinished(view);
                        }
                    }).onError(new ErrorHandler()
                    {
                        @Override
                        public void onError(Throwable t)
                        {
                            Log.w(TAG, "Cannot set bitmap. MainQueue.execute() has failed: " + RequestException.describe(t));
                            displayErrorPlaceholderIfExists(request);
                            notifyRequestFinished(view);
                        }
                    }).execute();
                }
            }
            catch (Throwable t)
            {
                // Errors while handling the result go to the error reporter and to the user
                // listener's onFailure, wrapped in a RequestException.
                ImageView view = request.getImageView();
                if (view != null)
                {
                    displayErrorPlaceholderIfExists(request);
                    notifyRequestFailure(view, new RequestException("Unhandled error in ImageView loading", t));
                    AdsServices.getErrorReporter().report(TAG, t, ErrorSeverity.DEFAULT);
                }
            }
        }

        @Override
        public void onFailure(RequestException failure)
        {
            if (cancelled)
            {
                return;
            }

            // Only UnhandledRequestException failures go to the error reporter; every failure
            // still reaches the view and the user listener.
            if (failure instanceof UnhandledRequestException && request != null)
            {
                AdsServices.getErrorReporter().report(TAG, failure, ErrorSeverity.DEFAULT);
            }
            if (request != null)
            {
                ImageView view = request.getImageView();
                // The URL tag is cleared only if it still matches, so a newer request's tag on a
                // reused view is left in place.
                if (view != null && url.equals(view.getTag(TAG_KEY_URL)))
                {
                    view.setTag(TAG_KEY_URL, null);
                }
                displayErrorPlaceholderIfExists(request);
                notifyRequestFailure(request.getImageView(), failure);
            }
        }

        /**
         * Only sets the flag; the download itself is cancelled separately through the stored
         * CancellableRequest.
         */
        private void cancel()
        {
            cancelled = true;
        }
    }
}
