/*
 * Handles the OkHttp result of one display ad request. Transport failures and the caught parsing
 * errors go through remoteLogger and then to listener.b. A non-empty body is parsed by
 * AdElementParser within the time left before the deadline, tagged with a remote-logger channel,
 * and passed to listener.a. Cancelled calls never reach the listener from either callback, so
 * whoever cancelled the call owns the outcome. AdLoader2 subclasses this class so that its pending
 * call is cleared under its lock.
 */
package app.ads;

import android.content.Context;

import com.smartadserver.android.library.components.remotelogger.SASRemoteLogger;
import com.smartadserver.android.library.components.remotelogger.a_2;
import com.smartadserver.android.library.exception.SASAdTimeoutException;
import com.smartadserver.android.library.exception.SASInvalidFormatTypeException;
import com.smartadserver.android.library.exception.SASInvalidJSONException;
import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.exception.SASVASTParsingException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASFormatType;
import com.smartadserver.android.library.ui.SASAdView;

import app.logging.SdkLog;
import app.parser.AdElementParser;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;

class AdCallback implements Callback {
    private static final String TAG;
    private Context context;
    private SASAdView.i0_2 listener;
    /**
     * Absolute wall-clock time in milliseconds by which parsing must finish; onResponse turns it
     * into the remaining budget.
     */
    private long deadline;
    private a_2 remoteLogger;
    private SASFormatType formatType;

    public AdCallback(Context context, SASAdView.i0_2 listener, long deadline, a_2 remoteLogger, SASFormatType formatType) {
        this.context = context;
        this.listener = listener;
        this.deadline = deadline;
        this.remoteLogger = remoteLogger;
        this.formatType = formatType;
    }

    /**
     * Logs the exception and passes it to listener.b; every error branch ends here except the
     * no-ad case, which calls listener.b directly.
     */
    private void notifyFailure(Exception exception) {
        SdkLog.getInstance().d("Ad call failed with exception: " + exception.toString());
        listener.b(exception);
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        // Cancelled calls are skipped, so a call that AdLoader2's timer has already cancelled and
        // reported does not reach the listener a second time.
        if (!call.isCanceled()) {
            // Socket timeouts go to remoteLogger.j, the same method used for
            // SASAdTimeoutException, and all other I/O errors go to remoteLogger.i.
            if (exception instanceof SocketTimeoutException) {
                remoteLogger.j(exception, null, null);
            } else {
                remoteLogger.i(exception, null, null);
            }

            notifyFailure(exception);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String content = null;

        try {
            if (call.isCanceled()) {
                return;
            }

            // Budget handed to the parser, e.g. a deadline of 10000 with the clock at 7500 gives
            // 2500 ms; it goes negative once the deadline has passed.
            long remainingTime = deadline - System.currentTimeMillis();
            ResponseBody responseBody = response.a();
            // A missing body counts as empty, which skips parsing and falls through to the no-ad
            // branch.
            if (responseBody != null) {
                content = responseBody.string();
            } else {
                content = "";
            }

            SASAdElement element = null;
            if (content.length() > 0) {
                SdkLog.getInstance().c(TAG, "onSuccess:\n" + content);
                SdkLog.getInstance().c(TAG, "remainingTime:" + remainingTime);
                element = AdElementParser.parse(content, remainingTime, this.remoteLogger, formatType);
                // When the parsed insertion id is negative, the value looked up for X-SMRT-I on
                // the response is tried instead; a missing or non-numeric value makes parseInt
                // throw NumberFormatException, which is ignored and leaves the id unchanged.
                if (element.getInsertionId() < 0) {
                    String value = response.m().b("X-SMRT-I");

                    try {
                        element.setInsertionId(Integer.parseInt(value));
                    } catch (NumberFormatException e) {
                    }
                }
            }

            if (element != null) {
                SdkLog.getInstance().e("Ad call succeeded with response: " + content);
                // The channel starts as DIRECT and becomes MEDIATION when at least one candidate
                // mediation ad exists. RTB wins over both whenever the extra parameters hold a
                // non-null rtb entry, e.g. mediation candidates plus an rtb key log as RTB.
                int channelType = SASRemoteLogger.ChannelType.DIRECT.getValue();
                if (element.getCandidateMediationAds() != null && element.getCandidateMediationAds().length > 0) {
                    channelType = SASRemoteLogger.ChannelType.MEDIATION.getValue();
                }

                if (element.getExtraParameters() != null) {
                    if (element.getExtraParameters().get("rtb") != null) {
                        channelType = SASRemoteLogger.ChannelType.RTB.getValue();
                    }
                }

                // The size passed is the byte count of content in the platform default charset,
                // which exceeds length() for multibyte text.
                remoteLogger.f(element, content.getBytes().length, SASRemoteLogger.ChannelType.channelTypeForValue(channelType));
                listener.a(element);
            } else {
                SdkLog.getInstance().f("There is no ad to deliver on this placement. Please check tha ad request parameters (in the loadAd method) and the ad programming on the manage interface.");
                // Reached only when content is empty, because a parsed element is dereferenced
                // above, so this logs a size of 0 under the NOAD channel.
                remoteLogger.f(null, content.getBytes().length, SASRemoteLogger.ChannelType.NOAD);
                listener.b(new SASNoAdToDeliverException("No ad to deliver or invalid ad request parameters"));
            }
        } catch (SASAdTimeoutException exception) {
            remoteLogger.j(exception, null, null);
            notifyFailure(exception);
        } catch (JSONException exception) {
            // Wraps the parse error with its original message and logs it together with the raw
            // content under the UNKNOWN channel before delivering it.
            SASInvalidJSONException jsonException = new SASInvalidJSONException("An error occurred when parsing JSON ad content. " + exception.getMessage());
            remoteLogger.f(null, content.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            remoteLogger.r(jsonException, null, null, null, content);
            notifyFailure(jsonException);
        } catch (SASInvalidFormatTypeException exception) {
            remoteLogger.f(null, content.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            remoteLogger.q(exception, formatType, null, SASRemoteLogger.ChannelType.UNKNOWN, content);
            notifyFailure(exception);
        } catch (SASVASTParsingException exception) {
            remoteLogger.f(null, content.getBytes().length, SASRemoteLogger.ChannelType.UNKNOWN);
            notifyFailure(exception);
        } catch (IOException exception) {
            onFailure(call, exception);
        } finally {
            // The response is closed on every path, including the early return for a cancelled
            // call, and any exception from close is swallowed.
            try {
                response.close();
            } catch (Exception exception) {
            }
        }
    }

    static {
        TAG = "b";
    }
}
