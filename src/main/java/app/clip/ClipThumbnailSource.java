package app.clip;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Source of clip item thumbnails.
 */
public interface ClipThumbnailSource {
    /**
     * Requests thumbnails of an item asynchronously; the result is delivered to the listener.
     *
     * @param index      index of item
     * @param countFrame total frame count take from this item
     * @param trimmed    true to take frames from the trimmed range of a video item
     */
    void requestThumbnails(int index, int countFrame, boolean trimmed);


    /**
     * Start loading the frame at this position, cancelling the previous request.
     *
     * @param timeMs   position (in milliseconds)
     * @param accurate true to load a small thumbnail, false to load a frame scaled to the display
     */
    void seekTo(long timeMs, boolean accurate);


    /**
     * @param index index of item in list
     * @return duration of this item
     */
    long getFrameTime(int index);

    /**
     * @return total duration of all items in list
     */
    long getDuration();

    /**
     * Number of clip items. Valid indices for requestThumbnails and getFrameTime run from 0 to
     * count - 1.
     */
    int getItemCount();

    /**
     * Receives the results of requestThumbnails.
     */
    void setListener(ThumbnailListener listener);

    /**
     * Thumbnail listener to handle new list of Thumbnails
     */
    interface ThumbnailListener {

        /**
         * Called with the requested item's index and its thumbnails in frame order.
         */
        void onThumbnailsReady(int index, List<Bitmap> bitmap);
    }
}
