/*
 * Draws the timeline onto a texture view from a dedicated looper thread, driven by messages posted
 * through DrawHandler. run prepares the looper, creates the handler and sets ready, so getHandler
 * returns null until the thread is running. A start message fixes a start time on the
 * elapsed-realtime clock and begins a loop in which each frame posts the next draw until the
 * provider's duration has passed, then posts a stop. A draw-at message paints a single frame.
 * Surface callbacks and drawing synchronize on this object to share the cached size and visible
 * rect.
 */
package app.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.ixlevia.clipstudio.ui.views.clip.RenderTextureView;

import java.text.SimpleDateFormat;

import app.clip.ClipModel;

public class RenderThread extends Thread implements RenderTextureView.RenderSurfaceListener {
    private Context context;
    private int width;
    private int height;

    private ClipModel timeline;
    /**
     * run sets ready under this lock and notifies it.
     */
    private Object lock = new Object();
    private boolean ready = false;
    private DrawHandler handler;

    public DrawHandler getHandler() {
        return handler;
    }

    /**
     * Area of the surface the timeline draws into, filled by timeline.fitToRect from the full
     * surface size.
     */
    private Rect visibleRect = new Rect();

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("mm:ss SSS");

    /**
     * Elapsed-realtime millis minus the start position, or -1 after a stop. A draw message
     * arriving while it is -1 does nothing, which is how a stop ends the frame loop.
     */
    private long startTime;

    private Paint textPaint = new Paint();
    private Paint overlayPaint = new Paint();

    private RenderTextureView textureView;

    public RenderThread(Context context, ClipModel timeline, RenderTextureView textureView) {
        super("Async Handler");
        this.context = context;
        this.timeline = timeline;
        this.textureView = textureView;
        // Registering as surface listener keeps width, height and the visible rect in step with
        // the view.
        setPriority(MAX_PRIORITY);
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(50f);

        textureView.addListener(this);
    }

    /**
     * Extra milliseconds the loop keeps drawing past the provider's duration; zero here.
     */
    private int delayOffset = 0;

    private synchronized void updateVisibleRect() {
        Rect rect = new Rect(0, 0, width, height);
        timeline.fitToRect(rect, visibleRect);
    }

    private void doDraw() {
        if (!ready || startTime == -1) {
            Log.d(LOG_TAG, "doDraw: canceled");
            return;
        }
        Canvas canvas = null;
        try {
            canvas = textureView.lockCanvas(null);
            if (canvas != null) {
                onDraw(canvas);
            }
        } finally {
            // The canvas is posted even if drawing throws, so the surface is not left locked.
            if (canvas != null) {
                textureView.unlockCanvasAndPost(canvas);
            }
        }
        // Продолжаем рисовать кадры, пока не истекла длительность клипа
        if (timeline.getProvider().getDuration() + delayOffset > SystemClock.elapsedRealtime() - startTime) {
            handler.requestDraw();
        } else {
            handler.requestStop();
        }
    }

    /**
     * Paints one frame at a fixed position. Unlike doDraw, it ignores startTime and schedules
     * nothing after, so it works while stopped.
     */
    private void doDrawAt(int idx) {
        if (!ready) {
            Log.d(LOG_TAG, "doDraw(" + idx + "): canceled");
            return;
        }
        Canvas canvas = null;
        try {
            canvas = textureView.lockCanvas(null);
            if (canvas != null) {
                onDrawAt(idx, canvas);
            }
        } finally {
            if (canvas != null) {
                textureView.unlockCanvasAndPost(canvas);
            }
        }
    }

    private void doPrepareToDraw() {
        Log.d(LOG_TAG, "doPrepareToDraw: ");
        timeline.getOverlay();
    }

    private void doStart(int position) {
        if (!ready) {
            return;
        }
        Log.d(LOG_TAG, "doStart: offset = " + position);
        // Предварительный расчет
        doPrepareToDraw();

        startTime = SystemClock.elapsedRealtime() - position;
        doDraw();
    }

    private void doStop() {
        Log.d(LOG_TAG, "doStop: ");
        startTime = -1;
    }

    private void onDraw(Canvas canvas) {
        // Position is the time since startTime, truncated to int.
        onDrawAt((int) (SystemClock.elapsedRealtime() - startTime), canvas);
    }

    /**
     * Synchronized with the surface callbacks, so width, height and visibleRect cannot change
     * midway through a frame.
     */
    private synchronized void onDrawAt(int position, Canvas canvas) {
        long started = SystemClock.elapsedRealtime();
        // The visible rect is recomputed when either the width or the height differs from the
        // cached values.
        if (canvas.getWidth() != width || canvas.getHeight() != height) {
            width = canvas.getWidth();
            height = canvas.getHeight();

            updateVisibleRect();
        }
        // Просто очищаем canvas и рисуем таймлайн в прямоугольник
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        timeline.getOverlay().draw(position, visibleRect, canvas);
        Log.d(LOG_TAG, "onDraw: timeout " + (SystemClock.elapsedRealtime() - started));
    }

    public void onExit() {

    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        Log.d(LOG_TAG, "run: prepare " + thread.getName() + " " + thread.getId());
        // Looper.prepare must come before the handler, since the no-argument Handler constructor
        // binds to the calling thread's looper and throws without one.
        Looper.prepare();
        Log.d(LOG_TAG, "run: init handler");
        handler = new DrawHandler();
        Log.d(LOG_TAG, "run: notify");
        // ready is published only after the handler exists, so once ready is true, queued messages
        // can be handled.
        synchronized (lock) {
            ready = true;
            lock.notify();
        }
        Log.d(LOG_TAG, "run: Looper.loop()");
        // Blocks, dispatching messages, until the looper quits.
        Looper.loop();
        Log.d(LOG_TAG, "run: release");
        onExit();
        synchronized (lock) {
            ready = false;
        }
    }

    /**
     * Reached through MSG_QUIT on this thread, so myLooper returns the render thread's looper;
     * ready drops first so later messages draw nothing.
     */
    protected void quitLooper() {
        ready = false;
        Looper.myLooper().quit();
    }

    /**
     * Both size callbacks store the new size and recompute the visible rect while holding the same
     * lock as onDrawAt.
     */
    @Override
    public synchronized void onSurfaceAvailable(RenderTextureView textureView, int width, int height) {
        this.width = width;
        this.height = height;
        updateVisibleRect();
    }

    @Override
    public synchronized void onSurfaceSizeChanged(RenderTextureView textureView, int width, int height) {
        this.width = width;
        this.height = height;
        updateVisibleRect();
    }

    @Override
    public void onSurfaceDestroyed(RenderTextureView textureView) {

    }

    private static final String LOG_TAG = "ClipRenderThread::::";

    /**
     * Message codes that handleMessage dispatches on; arg1 carries the position for start, draw-at
     * and redraw.
     */
    private static final int MSG_DRAW = 0xca;
    private static final int MSG_DRAW_AT = 0xcc;
    private static final int MSG_START = 0xc8;
    private static final int MSG_STOP = 0xc9;
    private static final int MSG_REDRAW = 0xcd;
    private static final int MSG_QUIT = 0xcb;

    /**
     * Created inside run, so its messages are handled on the render thread in the order posted.
     */
    public class DrawHandler extends Handler {

        public void requestDraw() {
            sendMessage(obtainMessage(MSG_DRAW));
        }

        public void requestDrawAt(int position) {
            sendMessage(obtainMessage(MSG_DRAW_AT, position, 0, null));
        }

        public void requestStart(int position) {
            // Присваиваем текущий offset
            sendMessage(obtainMessage(MSG_START, position, 0, null));
        }

        public void requestStop() {
            sendMessage(obtainMessage(MSG_STOP));
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DRAW:
                    doDraw();
                    break;
                case MSG_STOP:
                    doStop();
                    break;
                case MSG_START:
                    doStart(msg.arg1);
                    break;
                case MSG_DRAW_AT:
                    doDrawAt(msg.arg1);
                    break;
                case MSG_REDRAW:
                    updateVisibleRect();
                    doDrawAt(msg.arg1);
                    break;
                case MSG_QUIT:
                    quitLooper();
                    break;
                default:
                    break;
            }
        }
    }
}
