/*
 * Plays a sequence of clip items in the view, crossfading from each item to the next, and reports
 * progress to a listener. prepareClips turns every item that ends after the requested position
 * into a ClipPlayback and adds its hidden view to the layout. A video item gets a paused ExoPlayer
 * in a PlayerView, and an image item gets an ImageView loaded by Glide with a crop transformation.
 * start runs the first start action. Each start action posts an end action that fades its view out
 * and runs the next holder's start action, or finishes playback. All scheduled runnables go
 * through one Handler and are recorded in the queue's task list so that stop2 can cancel them.
 */
package com.ixlevia.clipstudio.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.clip.ClipModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.clipstudio.coreclip.models.ClipImageItem;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.coreclip.models.ClipVideoItem;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MultiItemPreviewView extends TextureVideoLayout  {
    /**
     * Created on the constructing thread's looper, so every start, end and progress runnable runs
     * on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Set by prepareClips once at least one item is queued; start clears it after launching.
     */
    private boolean ready = false;
    private PlaybackQueue queue;
    /**
     * Stops progressTask at its next run; onPlaybackComplete sets it, and prepareClips clears it.
     */
    private boolean cancelled = false;
    /**
     * Elapsed-realtime base set so that (now - startTime) equals the playback position in
     * milliseconds.
     */
    private long startTime;
    private long duration;
    private PreviewListener listener;
    private ImageView previewImage;
    private int width, height;
    /**
     * Length of each fade; video end actions are also scheduled half a fade early so the next item
     * fades in while this one fades out.
     */
    private final int fadeDurationMs = 400;

    /**
     * Callbacks are made on the handler's thread: onStart from start, onProgress every 25 ms,
     * onComplete after the last item, and onCanceled from stop2 when a queue existed.
     */
    public interface PreviewListener {
        void onStart();
        void onComplete();
        void onProgress(long progress, long duration);
        void onCanceled();
    }

    /**
     * Holds one queued item's view, its player for video items, and the start action that shows it
     * and schedules its end.
     */
    class ClipPlayback {
        private Runnable startAction;
        private View view;
        private ExoPlayer player;
        private PlaybackQueue owner;
        private ClipItem clip;


        /**
         * Builds the end action and records it in the owner's task list so stop2 can cancel it
         * before it runs.
         */
        private Runnable createEndAction() {

            List<Runnable> tasks = owner.tasks;
            List<ClipPlayback> holders = owner.holders;
            final Runnable action = new Runnable() {
                @Override
                public void run() {

                    // The fade-out runs at the same time as the next item's start, so the two
                    // views overlap during the crossfade.
                    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
                    fadeOut.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The view is removed and the player released only when the fade ends,
                            // so the outgoing frame stays visible while it fades.
                            removeView(view);
                            if (player != null) {
                                player.release();
                            }
                        }
                    });
                    fadeOut.setDuration(fadeDurationMs);
                    fadeOut.start();
                    // The head of holders is always the next item, because each start action
                    // removes its own holder from the list.
                    if (!holders.isEmpty()) {
                        holders.get(0).startAction.run();
                    } else {
                        onPlaybackComplete();
                    }
                    // `this` is the end action itself, which is dropped from the cancellable tasks
                    // once it has run.
                    tasks.remove(this);
                }
            };
            tasks.add(action);
            return action;
        }

        /**
         * The constructor loads the media and registers the start action with the owner's tasks,
         * but does not add the holder; addHolder does that.
         */
        public ClipPlayback(PlaybackQueue owner, ClipItem clip, int playOffset, TextureVideoLayout layout) {
            this.clip = clip;
            this.owner = owner;
            // Offsets are milliseconds into the item; negative values are rejected before any
            // player is built.
            if (playOffset < 0) {
                throw new IllegalArgumentException("Play offset can't be negative: playOffset=" + playOffset);
            }
            if (clip instanceof ClipVideoItem) {
                player = new ExoPlayer.Builder(getContext()).build();
                PlayerView real = createPlayerView((ClipVideoItem) clip, player);
                player.setMediaItem(MediaItem.fromUri(clip.getUri()));
                player.prepare();
                // Prepared but paused, so the video buffers while hidden until its start action
                // sets play-when-ready.
                player.setPlayWhenReady(false);
                if (playOffset != 0) {
                    player.seekTo(playOffset);
                }
                this.view = real;
                // Starts playback, fades the view in, and schedules the end half a fade before the
                // remaining time runs out.
                this.startAction = new Runnable() {
                    @Override
                    public void run() {
                        player.setPlayWhenReady(true);
                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f);
                        fadeIn.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                real.setVisibility(VISIBLE);
                            }
                        });
                        fadeIn.setDuration(fadeDurationMs);
                        fadeIn.start();
                        // Removing the holder here lets the end action pick up the next item from
                        // index 0.
                        owner.holders.remove(ClipPlayback.this);
                        // For example, a 5000 ms video started at offset 1000 gets its end action
                        // after 5000 - 1000 - 200 = 3800 ms.
                        handler.postDelayed(createEndAction(), clip.getDuration() - playOffset - fadeDurationMs / 2);
                        owner.tasks.remove(this);
                    }
                };
            } else if (clip instanceof ClipImageItem) {
                // Disk caching is disabled, so each load decodes the photo again and applies the
                // crop transformation.
                final ImageView imageView = createImageView();
                RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        .transform(new CropRotateTransformation(((ClipImageItem) clip).getClipRect(), clip.getOrientation()));
                Glide.with(getContext()).load(clip.getPhotoPath().getPath())
                        .apply(options)
                        .into(imageView);
                this.view = imageView;
                // Images become visible at once, without a fade-in, and their end action is
                // scheduled after the full remaining time.
                this.startAction = new Runnable() {
                    @Override
                    public void run() {
                        view.setVisibility(VISIBLE);
                        owner.holders.remove(ClipPlayback.this);
                        handler.postDelayed(createEndAction(), clip.getDuration() - playOffset);
                        owner.tasks.remove(this);
                    }
                };
            }
            // Registered so stop2 can drop it even if it never ran; the first holder's action is
            // run directly by start, not posted.
            this.owner.tasks.add(startAction);
        }
    }
    /**
     * Posts itself every 25 ms while a queue exists and cancelled is false; no progress is
     * reported while duration is 0.
     */
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Re-run it after the update interval
            if (queue != null && !cancelled) {
                if (listener != null && duration != 0) {
                    listener.onProgress(SystemClock.elapsedRealtime() - startTime, duration);
                }
                handler.postDelayed(progressTask, 25);
            } else {
                handler.removeCallbacks(progressTask);
            }
        }
    };
    /**
     * tasks holds runnables that may still be pending on the handler; holders holds items that
     * have not started yet, in play order.
     */
    class PlaybackQueue {
        private List<Runnable> tasks = new ArrayList<>();
        private List<ClipPlayback> holders = new ArrayList<>();
        protected ClipPlayback addHolder(ClipItem clip, int playOffset, TextureVideoLayout layout) {
            ClipPlayback holder = new ClipPlayback(this, clip, playOffset, layout);
            holders.add(holder);
            return holder;
        }
    }

    public MultiItemPreviewView(Context context) {
        super(context);
        initView(context, null);
    }

    public MultiItemPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MultiItemPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * previewImage fills the view and shows a still frame while nothing is playing; start removes
     * it, and completion or reset adds it back.
     */
    private void initView(Context context, AttributeSet attrs) {
        previewImage = new ImageView(context);
        previewImage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(previewImage);

    }

    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    private PlayerView createPlayerView(ClipVideoItem clip, ExoPlayer player) {
        PlayerView playerView = new PlayerView(getContext(), null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        playerView.setLayoutParams(layoutParams);
        playerView.setPlayer(player);
        return playerView;
    }

    private void removeCallback(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Runs when the last item's end action finds no holder left; it clears everything and shows
     * the preview image again.
     */
    private void onPlaybackComplete() {
        cancelled = true;
        releasePlayers();
        removeAllViews();
        addView(previewImage);
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Stops and releases the player of each PlayerView still attached; views already faded out
     * released their player in the end action.
     */
    private void releasePlayers() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PlayerView) {
                ((PlayerView) view).getPlayer().stop();
                ((PlayerView) view).getPlayer().release();
            }
        }
    }

    /**
     * Does nothing beyond cancelling progress when no queue exists, so onCanceled fires only when
     * a playback was prepared.
     */
    public void stop2(boolean stopAllLayers) {
        handler.removeCallbacks(progressTask);
        if (queue != null) {
            // Pending start and end actions are taken off the handler; ones that have already run
            // were removed from tasks by themselves.
            queue.tasks.forEach(this::removeCallback);
            queue.holders.clear();
            queue = null;
            // The last child is the top layer; if it is an image its drawable is kept as the
            // preview so the screen does not go blank.
            if (stopAllLayers && getChildCount() > 0) {
                View view = getChildAt(getChildCount() - 1);
                if (view instanceof ImageView) {
                    previewImage.setImageDrawable(((ImageView)view).getDrawable());
                }
            }
            releasePlayers();
            // This also removes previewImage; reset and start decide whether it comes back.
            removeAllViews();
            if (listener != null) {
                listener.onCanceled();
            }
        }
    }

    /**
     * Unlike stop2 alone, this makes sure the preview image is attached afterwards.
     */
    public void reset() {
        stop2(true);
        if (indexOfChild(previewImage) == -1) {
            addView(previewImage);
        }
    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the still frame shown while not playing; it only shows if previewImage is currently
     * attached.
     */
    public void setPreview(Bitmap microPreview) {
        if (previewImage.getVisibility() != VISIBLE) {
            previewImage.setVisibility(VISIBLE);
        }
        previewImage.setImageBitmap(microPreview);
    }

    /**
     * progMillis is a position in milliseconds across the whole model; items that end at or before
     * it are skipped.
     */
    public void prepareClips(int progMillis, ClipModel model) {
        ready = false;
        // An empty model returns before stop2, so any earlier queue stays in place while ready
        // stays false.
        if (model.getItemCount() == 0) {
            return;
        }
        cancelled = false;
        // Any earlier playback is cancelled without keeping its top layer as the preview.
        stop2(false);
        queue = new PlaybackQueue();
        int index = 0;
        long accumDuration = 0;
        // queue every clip that ends after the requested position
        while (index < model.getItemCount()) {
            ClipItem item = model.getItem(index);
            accumDuration += item.getDuration();
            // Items ending at or before progMillis are skipped. For example, with durations 3000, 2000
            // and 4000 and progMillis 4000, the first is skipped, the second is queued at offset
            // 1000 and the third at 0.
            if (accumDuration > progMillis) {
                final ClipPlayback playback;
                // Only the item that contains progMillis gets a non-zero offset; every later item
                // starts from 0.
                long playOffset = (progMillis >= accumDuration - item.getDuration() && progMillis < accumDuration) ? progMillis - (accumDuration - item.getDuration()) : 0;
                // An offset equal to the item's length cannot occur here, so the else branch
                // covers only the zero case.
                if (playOffset != 0 && playOffset < item.getDuration()) {
                    playback = queue.addHolder(item, (int) playOffset, this);
                } else {
                    playback = queue.addHolder(item, 0, this);
                }
                // Hidden until its start action shows it.
                playback.view.setVisibility(INVISIBLE);
                // Inserted at index 0, below earlier items, so the first item to play ends up as
                // the topmost child.
                addView(playback.view, 0);
                ready = true;
            }
            index++;
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Does nothing if no item ends after progMillis; otherwise playback begins at once with the
     * first queued item.
     */
    public void start(int progMillis, ClipModel model) {
        prepareClips(progMillis, model);
        if (!ready) {
            Log.e("MultiItemPreviewView", "start: Clip is not ready ");
            return;
        }
        if (!queue.holders.isEmpty()) {
            // For example, progMillis 4000 puts startTime 4000 ms in the past, so the first
            // progress report is about 4000.
            startTime = SystemClock.elapsedRealtime() - progMillis;
            duration = model.getProvider().getDuration();
            handler.post(progressTask);
            if (listener != null) {
                listener.onStart();
            }
            previewImage.setImageDrawable(null);
            // The drawable is cleared and the still frame detached so the clip views underneath
            // become visible.
            removeView(previewImage);
            // Runs on the caller's thread directly; later starts are triggered from end actions on
            // the handler.
            queue.holders.get(0).startAction.run();
            ready = false;
        }
    }


    /**
     * Crops the loaded bitmap to cropRect, whose edges are fractions of the image size; for 90 and
     * 270 degrees the rect's axes are swapped onto the bitmap's axes. Only cropping happens here;
     * the pixels are not rotated.
     */
    public class CropRotateTransformation extends BitmapTransformation {

        private final String transformId = "com.bumptech.glide.transformations.RotateTransformation";

        private final byte[] idBytes = transformId.getBytes(Charset.forName("UTF-8"));
        private int rotation;
        private RectF cropRect;

        public CropRotateTransformation(RectF rect, int degrees) {
            this.rotation = degrees;
            this.cropRect = rect;
        }

        /**
         * The key bytes are the same for every instance, while equals and hashCode also depend on
         * rotation and crop rect.
         */
        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(idBytes);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // No rect means the bitmap is returned unchanged.
            if (cropRect == null) {
                return toTransform;
            }
            Bitmap bitmap;
            // for 90/270 degrees the crop rect is mapped onto the rotated axes
            if (rotation > 0 && rotation % 360 == 90 || rotation < 0 && Math.abs(rotation) % 360 == 270) {
                // For example, at 90 degrees with left 0.1, top 0.2, right 0.6, bottom 0.7 on a
                // 1000x800 bitmap, this crops x 300, y 320, width 500, height 400.
                bitmap = Bitmap.createBitmap(
                        toTransform,
                        (int) (toTransform.getWidth() * (1 - cropRect.bottom)),
                        (int) (toTransform.getHeight() * (1 - cropRect.right)),
                        (int) (toTransform.getWidth() * cropRect.height()),
                        (int) (toTransform.getHeight() * cropRect.width())
                );
            } else if (rotation > 0 && rotation % 360 == 270 || rotation < 0 && Math.abs(rotation) % 360 == 90) {
                // At 270 degrees, top maps to x and left maps to y; width and height are swapped
                // just as in the 90-degree case.
                bitmap = Bitmap.createBitmap(
                        toTransform,
                        (int) (toTransform.getWidth() * cropRect.top),
                        (int) (toTransform.getHeight() * cropRect.left),
                        (int) (toTransform.getWidth() * cropRect.height()),
                        (int) (toTransform.getHeight() * cropRect.width())
                );
            } else {
                // Used at 0 or 180 degrees and any other angle, where the rect applies directly:
                // for example, left 0.1 on a 1000-pixel-wide bitmap starts at x 100.
                bitmap = Bitmap.createBitmap(
                        toTransform,
                        (int) (toTransform.getWidth() * cropRect.left),
                        (int) (toTransform.getHeight() * cropRect.top),
                        (int) (toTransform.getWidth() * cropRect.width()),
                        (int) (toTransform.getHeight() * cropRect.height())
                );
            }

            return bitmap;
        }

        /**
         * Two instances with the same rotation and crop rect are equal, so Glide can treat them as
         * the same transformation.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof CropRotateTransformation)) {
                return false;
            }
            CropRotateTransformation other = (CropRotateTransformation) o;
            return rotation == other.rotation && Objects.equals(cropRect, other.cropRect);
        }

        @Override
        public int hashCode() {
            return Objects.hash(981390694, rotation, cropRect);
        }
    }

}
