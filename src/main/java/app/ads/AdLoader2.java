/*
 * Loads display and native ads over OkHttp and enforces a client-side timeout. Each load builds
 * the request with UrlBuilder, records it through remoteLogger.g, and enqueues it with an
 * AdCallback or NativeAdCallback subclass. It then schedules a task on the shared Timer that fires
 * after the configured timeout. Only the most recent call is kept in call. Every access to it,
 * whether in the public methods, the callbacks or the timer task, happens while holding this
 * object's monitor. So whichever of completion, cancellation or timeout runs first decides the
 * outcome, and the others find a changed or cancelled call.
 */
package app.ads;

import android.content.Context;
import android.util.Pair;

import com.smartadserver.android.library.components.remotelogger.a_2;
import com.smartadserver.android.library.coresdkdisplay.util.n_2;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASNativeAdManager;
import com.smartadserver.android.library.model.c_2;
import com.smartadserver.android.library.ui.SASAdView;

import app.logging.SdkLog;
import app.sas.SmartAdConfiguration;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdLoader2 {
    private static final String TAG;
    private UrlBuilder urlBuilder;
    /**
     * Most recent in-flight call; set to null by cancelAdCall or when its own callback finishes,
     * and overwritten by a newer load.
     */
    private Call call;
    private OkHttpClient client;
    /**
     * One Timer thread runs every timeout task for this loader.
     */
    private Timer timer = new Timer();
    private a_2 remoteLogger = new a_2();
    private Context context;

    public AdLoader2(Context context) {
        this.context = context;
        this.urlBuilder = new UrlBuilder(context);
    }

    /**
     * Cancelling makes AdCallback skip listener delivery through its isCanceled check, and nulling
     * the field makes the pending timer task drop, so the listener hears nothing for this request.
     */
    public synchronized void cancelAdCall() {
        if (this.call != null) {
            this.call.cancel();
            this.call = null;
        }

    }

    public long getTimeout() {
        return this.urlBuilder.getTimeout();
    }

    public synchronized void loadAd(final c_2 adRequest, final SASAdView.i0_2 listener, SASFormatType formatType) {
        Pair<Request, String> pair = this.urlBuilder.buildRequest(adRequest);
        final Request request = (Request)pair.first;
        SdkLog.getInstance().e("Will load ad from URL: " + request.k().t());

        // The client field is used when set; otherwise n_2.f() supplies the OkHttpClient.
        OkHttpClient currentClient = this.client;
        if (currentClient == null) {
            currentClient = n_2.f();
        }

        this.remoteLogger.g(adRequest.a(), adRequest.e(), "" + request.k().t(), (String)pair.second, adRequest.i());
        this.call = currentClient.newCall(request);
        // The callback's deadline is now plus the configured timeout, e.g. 8000 ms ahead for an
        // 8000 ms setting, matching the delay given to the timer below.
        AdCallback callback = new AdCallback(this.context, listener, System.currentTimeMillis() + SmartAdConfiguration.getInstance().getTimeoutMillis(), this.remoteLogger, formatType) {
            // Each override takes the loader's lock before delegating, so it cannot interleave
            // with the timer task or a new load. It clears call only while that field still refers
            // to this request, which leaves a newer load's call alone.
            @Override
            public void onFailure(Call call, IOException exception) {
                synchronized(AdLoader2.this) {
                    super.onFailure(call, exception);
                    if (AdLoader2.this.call == call) {
                        AdLoader2.this.call = null;
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized(AdLoader2.this) {
                    super.onResponse(call, response);
                    if (AdLoader2.this.call == call) {
                        AdLoader2.this.call = null;
                    }
                }
            }
        };

        // The call is enqueued and the timer scheduled while loadAd still holds the lock, so even
        // a fast callback must wait for loadAd to return before it can clear the field.
        this.call.enqueue(callback);
        final long timeoutMillis = SmartAdConfiguration.getInstance().getTimeoutMillis();
        // Captured so the timer can tell whether call still refers to this request or has been
        // cleared or replaced in the meantime.
        final Call pending = this.call;
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized(AdLoader2.this) {
                    // The timeout acts only while this request is still the tracked, uncancelled
                    // call. It then cancels the call, reports a SASAdTimeoutException to
                    // listener.b and logs it through remoteLogger.j. Because it cancels first, the
                    // later onFailure is suppressed by AdCallback's isCanceled check.
                    if (pending == AdLoader2.this.call && !AdLoader2.this.call.isCanceled()) {
                        SdkLog.getInstance().c(AdLoader2.TAG, "Cancelling ad call");
                        AdLoader2.this.call.cancel();
                        SASAdTimeoutException timeoutException = new SASAdTimeoutException("Ad request timeout (" + timeoutMillis + " ms)");
                        listener.b(timeoutException);
                        AdLoader2.this.remoteLogger.j(timeoutException, adRequest.a(), adRequest.e());
                    } else {
                        SdkLog.getInstance().c(AdLoader2.TAG, "Cancel timer dropped");
                    }
                }

            }
        }, timeoutMillis);
    }

    /**
     * Same flow as loadAd, except remoteLogger.g receives false in place of adRequest.i(), no
     * format type is passed, and a timeout is reported through onNativeAdFailedToLoad.
     */
    public synchronized void loadNativeAd(final c_2 adRequest, final SASNativeAdManager.NativeAdListener listener) {
        Pair<Request, String> pair = this.urlBuilder.buildRequest(adRequest);
        final Request request = (Request)pair.first;
        SdkLog.getInstance().e("Will load native ad from URL: " + request.k().t());
        this.remoteLogger.g(adRequest.a(), adRequest.e(), "" + request.k().t(), (String)pair.second, false);

        OkHttpClient currentClient = this.client;
        if (currentClient == null) {
            currentClient = n_2.f();
        }
        this.call = currentClient.newCall(request);
        NativeAdCallback callback = new NativeAdCallback(this.context, listener, System.currentTimeMillis() + SmartAdConfiguration.getInstance().getTimeoutMillis(), this.remoteLogger) {
            @Override
            public void onFailure(Call call, IOException exception) {
                synchronized(AdLoader2.this) {
                    super.onFailure(call, exception);
                    if (AdLoader2.this.call == call) {
                        AdLoader2.this.call = null;
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                synchronized(AdLoader2.this) {
                    super.onResponse(call, response);
                    if (AdLoader2.this.call == call) {
                        AdLoader2.this.call = null;
                    }
                }
            }
        };
        this.call.enqueue(callback);
        final long timeoutMillis = SmartAdConfiguration.getInstance().getTimeoutMillis();
        final Call pending = this.call;
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized(AdLoader2.this) {
                    if (pending == AdLoader2.this.call && !AdLoader2.this.call.isCanceled()) {
                        SdkLog.getInstance().c(AdLoader2.TAG, "Cancelling ad call");
                        AdLoader2.this.call.cancel();
                        SASAdTimeoutException timeoutException = new SASAdTimeoutException("Ad request timeout (" + timeoutMillis + " ms)");
                        listener.onNativeAdFailedToLoad(timeoutException);
                        AdLoader2.this.remoteLogger.j(timeoutException, adRequest.a(), adRequest.e());
                    } else {
                        SdkLog.getInstance().c(AdLoader2.TAG, "Cancel timer dropped");
                    }
                }

            }
        }, timeoutMillis);
    }

    static {
        TAG = "c";
    }
}
