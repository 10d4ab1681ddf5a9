/*
 * Handles the HTTP reply to a native ad call and reports each outcome to both the ad listener and
 * the remote logger. onFailure covers transport errors. onResponse reads the body, parses it into
 * a native ad element using the time left before the deadline, picks a channel type, and reports
 * either a loaded ad or no ad. Parse errors caught in onResponse also become listener failures.
 * Cancelled calls reach neither the listener nor the logger, and the response is closed whatever
 * the outcome.
 */
package app.ads;

import android.content.Context;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.model.SASNativeAdElement;
import com.smartadserver.android.library.model.SASNativeAdManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import logging.LibraryLogger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

import parsing.NativeAdParser;

class NativeAdCallback implements Callback {

    /**
     * Absolute wall-clock time in milliseconds: onResponse subtracts System.currentTimeMillis()
     * from it to get the time still left for parsing.
     */
    private final long deadlineMillis;
    private final Context context;
    private final static String logTag = "d";

    private final SASNativeAdManager.NativeAdListener listener;
    private final com.smartadserver.android.library.components.remotelogger.a_2 remoteLogger;

    public NativeAdCallback(Context context, SASNativeAdManager.NativeAdListener nativeAdListener, long deadlineMillis,
                            com.smartadserver.android.library.components.remotelogger.a_2 remoteLogger) {
        this.context = context;
        this.listener = nativeAdListener;
        this.deadlineMillis = deadlineMillis;
        this.remoteLogger = remoteLogger;
    }

    /**
     * Logs the exception text, then passes the exception to the listener. onFailure and every
     * catch block in onResponse use it, but the no-ad path calls the listener directly, without
     * this log line.
     */
    private void notifyFailure(Exception exc) {
        LibraryLogger.getSharedInstance().d("Ad call failed with exception:" + exc.toString());
        this.listener.onNativeAdFailedToLoad(exc);
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        if (!call.isCanceled()){
            // Socket timeouts are reported through j and all other I/O errors through i.
            if (iOException instanceof SocketTimeoutException)
                this.remoteLogger.j(iOException, null, null);
            else
                this.remoteLogger.i(iOException, null, null);

            notifyFailure(iOException);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Starts empty so the catch blocks can always take str.getBytes().length, even when
        // parsing fails. A null body leaves it empty, which leads to the no-ad path.
        String str = "";
        try {
            if (!call.isCanceled()) {
                // Example: a deadline 5000 ms after the request and a reply 1200 ms in leave 3800.
                // A late reply gives a negative value, which is passed to the parser unchanged.
                long currentTimeMillis = this.deadlineMillis - System.currentTimeMillis();
                ResponseBody body = response.body();
                if (body != null) {
                    // Reads the whole body. An IOException here is not caught below, so it leaves
                    // onResponse after the finally block closes the response.
                    str = body.string();
                }

                SASNativeAdElement element = null;
                if (str.length() > 0) {
                    LibraryLogger.getSharedInstance().c(logTag, "onSuccess:\n" + str);
                    LibraryLogger.getSharedInstance().c(logTag, "remainingTime:" + currentTimeMillis);
                    element = NativeAdParser.parse(this.context, str, currentTimeMillis, this.remoteLogger);
                    // A negative insertion id is replaced by the X-SMRT-I header value parsed as
                    // an int. When that value is missing or not numeric, e.g. "abc", parseInt
                    // throws and the negative id stays.
                    if (element.getInsertionId() < 0) {
                        String insertionIdHeader = response.m().b("X-SMRT-I");
                        try {
                            element.setInsertionId(Integer.parseInt(insertionIdHeader));
                        } catch (NumberFormatException unused) {
                        }
                    }
                }

                if (element != null) {
                    LibraryLogger.getSharedInstance().e("Ad call succeeded with response: " + str);
                    // DIRECT is the default. MEDIATION applies when candidate mediation ads exist.
                    // RTB applies when an "rtb" extra parameter exists, and since it is checked
                    // last it wins: two mediation candidates plus an rtb extra report RTB.
                    int value = SASRemoteLogger.ChannelType.DIRECT.getValue();
                    if (element.getCandidateMediationAds() != null && element.getCandidateMediationAds().length > 0) {
                        value = SASRemoteLogger.ChannelType.MEDIATION.getValue();
                    }

                    if (element.getExtraParameters() != null && element.getExtraParameters().get("rtb") != null) {
                        value = SASRemoteLogger.ChannelType.RTB.getValue();
                    }

                    // The reported size is the body's byte length in the platform default charset.
                    // The return keeps the no-ad reporting below from also running.
                    this.remoteLogger.f(element, str.getBytes().length, SASRemoteLogger.ChannelType.channelTypeForValue(value));
                    this.listener.onNativeAdLoaded(element);
                    this.remoteLogger.u(SASFormatType.NATIVE, element);
                    return;
                }

                // Reached only when the body was missing or empty.
                LibraryLogger.getSharedInstance().f("There is no native ad to deliver on this placement. Please check the ad request parameters (in the loadAd method) and the ad programming on the manage interface.");
                this.remoteLogger.f(null, str.getBytes().length, SASRemoteLogger.ChannelType.NOAD);
                this.listener.onNativeAdFailedToLoad(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));
            }
        } catch (SASAdTimeoutException e) {
            this.remoteLogger.j(e, null, SASFormatType.NATIVE);
            notifyFailure(e);
        } catch (JSONException e2) {
            StringBuilder sb = new StringBuilder();
            sb.append("The ad received is not a native ad. Check that your placement is correct and that your template is up to date. Error message: ");
            sb.append(e2.getMessage());
            SASException sASException = new SASException(sb.toString());
            this.remoteLogger.f(null, str.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            this.remoteLogger.r(sASException, null, SASFormatType.NATIVE, null, str);
            notifyFailure(sASException);
        } catch (SASVASTParsingException e3) {
            this.remoteLogger.f(null, str.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            notifyFailure(e3);
        } catch (SASInvalidFormatTypeException e4) {
            this.remoteLogger.f(null, str.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            this.remoteLogger.q(e4, SASFormatType.NATIVE, null, SASRemoteLogger.ChannelType.UNKNOWN, str);
            notifyFailure(e4);
        } finally {
            // Errors while closing are swallowed so they cannot replace the outcome already
            // reported.
            try {
                response.close();
            } catch (Exception unused2) {
            }
        }
    }
}
