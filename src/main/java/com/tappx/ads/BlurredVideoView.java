package com.tappx.ads;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * VideoView that keeps the video's aspect ratio and can show a blurred image of the last frame of the video
 */
public class BlurredVideoView extends VideoView {

    private BlurTask blurTask;
    private int videoWidth = 0;
    private int videoHeight = 0;
    private MediaMetadataRetriever retriever;

    /**
     * Creates a BlurredVideoView with its own MediaMetadataRetriever
     *
     * @param context - context
     */
    public BlurredVideoView(Context context) {
        super(context);
        retriever = new MediaMetadataRetriever();
    }

    /**
     * Cancels the blur of the video thumbnail
     */
    public void cancelBlur() {
        // Only an unfinished task is cancelled. Passing true allows a running task to be
        // interrupted.
        if(blurTask != null && blurTask.getStatus() != AsyncTask.Status.FINISHED) {
            blurTask.cancel(true);
        }
    }

    /**
     * Sets the size of the video, used by onMeasure to keep the aspect ratio
     *
     * @param x - width of video
     * @param y - height of video
     */
    public void setVideoSize(int x,int y){
        // If either dimension is zero, onMeasure skips aspect-ratio fitting.
        videoWidth=x;
        videoHeight=y;
    }

    /**
     * Gets the last frame of 'placementVideo' and displays that image with a blur effect
     *
     * @param blurImage - Blurred image view
     * @param placementVideo - Path to the video
     */
    public void blurLastFrame(ImageView blurImage, String placementVideo){
        if (retriever != null) {
            // The duration is read now, on the calling thread. Each call replaces blurTask, so
            // cancelBlur reaches only the latest task.
            blurTask = new BlurTask(retriever, blurImage, getDuration());
            try {
                TaskExecutor.execute(blurTask, placementVideo);
            } catch (Exception e) {
                // If the task cannot start, the failure is logged and the image view is left
                // unchanged.
                Logger2.logException("Failed to blur last video frame",e);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        // Shrinks one side so the video's ratio fits the given space, using cross-multiplication
        // instead of floats. For example, 1920x1080 in 1000x1000 gives 1920000 > 1080000, so
        // height becomes 1080000 / 1920 = 562.
        if (videoWidth > 0 && videoHeight > 0) {
            int widthWithAspectRatio = videoWidth * height;
            int heightWithAspectRatio = width * videoHeight;
            if (widthWithAspectRatio > heightWithAspectRatio) {
                height = heightWithAspectRatio / videoWidth;
            } else if (widthWithAspectRatio < heightWithAspectRatio) {
                width = widthWithAspectRatio / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

}
