/*
 * Connects ad views to the Open Measurement SDK. c activates the SDK and creates the partner in a
 * posted runnable, and until that has run e returns null. e keeps one AdViewSessionImpl per view
 * in the sessions map, creating it inline on the main thread or by posting it and waiting; b looks
 * it up. Each session wraps one AdSession: a WebView gets an HTML context, and any other view gets
 * a native context built from the OM SDK script and verification resources, plus a VideoEvents
 * object. The session's other methods forward impressions and playback milestones to the SDK, most
 * of them through posted runnables, and d removes the view's entry and finishes the AdSession.
 */
package com.smartadserver.android.library.util;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.smartadserver.Omid;
import com.iab.omid.library.smartadserver.adsession.AdEvents;
import com.iab.omid.library.smartadserver.adsession.AdSession;
import com.iab.omid.library.smartadserver.adsession.AdSessionConfiguration;
import com.iab.omid.library.smartadserver.adsession.AdSessionContext;
import com.iab.omid.library.smartadserver.adsession.Owner;
import com.iab.omid.library.smartadserver.adsession.Partner;
import com.iab.omid.library.smartadserver.adsession.VerificationScriptResource;
import com.iab.omid.library.smartadserver.adsession.video.PlayerState;
import com.iab.omid.library.smartadserver.adsession.video.Position;
import com.iab.omid.library.smartadserver.adsession.video.VastProperties;
import com.iab.omid.library.smartadserver.adsession.video.VideoEvents;
import com.smartadserver.android.coresdk.util.SCSFileUtil;
import com.smartadserver.android.coresdk.util.SCSUtil;
import com.smartadserver.android.coresdk.util.logging.SCSLog;
import com.smartadserver.android.library.components.remotelogger.SASRemoteLoggerManager;
import com.smartadserver.android.library.components.remotelogger.node.SASLogOpenMeasurementNode;

import app.sas.SdkInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SASOpenMeasurementManagerImpl extends SASOpenMeasurementManager {

    private static final String TAG = SASOpenMeasurementManagerImpl.class.getSimpleName();
    /**
     * Static, so one download serves every manager instance; it stays null until a download has
     * completed.
     */
    private static String omSdkScript = null;
    private SASRemoteLoggerManager remoteLogger = new SASRemoteLoggerManager(false);
    private Partner partner = null;
    private boolean sdkActivated = false;

    /**
     * Every access synchronizes on the map itself, because e, b and d may run on different
     * threads.
     */
    HashMap<View,AdViewSessionImpl> sessions = new HashMap<>();

    /**
     * loads the Open Measurement SDK script
     * @return the script as a String, or null if it is not available yet
     */
    private synchronized String loadOmSdkScript() {

        // A fetch starts only while the script is missing. On the main thread the fetch runs on a
        // new thread, which blocks on this instance's lock until this synchronized method returns,
        // so that first caller gets null. Off the main thread it runs inline; the nested
        // synchronized block re-enters the lock already held, and the result is returned at once.
        if (omSdkScript == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL("https://ns.sascdn.com/js/omsdk/1.3.1/omsdk-v1.js");
                        synchronized (SASOpenMeasurementManagerImpl.this) {
                            omSdkScript = SCSFileUtil.b(url);
                        }
                    } catch (MalformedURLException ignored) {

                    }
                }
            };
            if (isMainThread()) {
                new Thread(runnable).start();
            } else {
                runnable.run();
            }
        }
        return omSdkScript;
    }

    /**
     * returns if the current thread is the MainThread
     * @return true is the current thread is the MainThread
     */
    private boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void c(Context context) {

        // sdkActivated and partner are set only when this posted runnable executes, so e refuses
        // to create sessions until then. The partner is created only when activation succeeds, and
        // an IllegalArgumentException leaves both fields unchanged.
        SCSUtil.l().post(new Runnable() {
            @Override
            public void run() {
                try {
                    sdkActivated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);

                    if (sdkActivated) {
                        partner = Partner.createPartner("Smartadserver", SdkInfo.getInstance().getVersion());
                    }

                } catch (IllegalArgumentException e) {
                    SCSLog.a().c(TAG, "Can not activate Open Measurement SDK : " + e.getMessage());
                }
            }
        });
    }

    @Override
    public String d(String html) {
        // The script tag goes in front of every </head> when the URL appears nowhere in the html.
        // Html without </head> comes back unchanged.
        if (!html.contains("https://ns.sascdn.com/js/omsdk/1.3.1/omsdk-v1.js")) {
            html = html.replace("</head>", "<script src=\"https://ns.sascdn.com/js/omsdk/1.3.1/omsdk-v1.js\"></script></head>");
        }
        return html;
    }

    @Override
    public AdViewSession e(final View view, final List<HashMap<String, String>> scriptsInfo) {

        // No sessions can exist before the posted activation in c has succeeded, so callers get
        // null until then.
        if (!sdkActivated) {
            return null;
        }

        // Called only to start the script download early; the return value is ignored here.
        loadOmSdkScript();

        // One session per view: a view that already has a session gets it back unchanged.
        AdViewSession session = b(view);

        if (session == null) {

            Runnable sessionCreator = new Runnable() {
                @Override
                public void run() {

                    // Used for log
                    HashMap<String, String> scriptRemoteLogInfo = null;

                    if (scriptsInfo != null && scriptsInfo.size() > 0) {
                        // Used for log
                        scriptRemoteLogInfo = scriptsInfo.get( (new Double(Math.random() * scriptsInfo.size()).intValue()) );
                    }
                    try {
                        // If construction throws IllegalArgumentException, nothing is stored, so
                        // the lookup after this runnable finds no session and e returns null.
                        AdViewSessionImpl adSession = new AdViewSessionImpl(partner, view, scriptsInfo);
                        synchronized (sessions) {
                            sessions.put(view, adSession);
                        }
                        SCSLog.a().c(TAG, "Start session for Open Measurement SDK");

                        // Log the info
                        if (scriptRemoteLogInfo != null) {
                            String vendor = scriptRemoteLogInfo.get("vendor");
                            String jsResourceUrl = scriptRemoteLogInfo.get("javascriptResourceUrl");
                            remoteLogger.n(vendor, jsResourceUrl, view instanceof WebView ? SASLogOpenMeasurementNode.ImplementationType.WEBVIEW : SASLogOpenMeasurementNode.ImplementationType.NATIVE);
                        }
                    }
                    catch (IllegalArgumentException e) {
                        SCSLog.a().c(TAG, "Can start session for Open Measurement SDK : " + e.getMessage());
                        SASLogOpenMeasurementNode.ImplementationType implementationType = view instanceof WebView ? SASLogOpenMeasurementNode.ImplementationType.WEBVIEW : SASLogOpenMeasurementNode.ImplementationType.NATIVE;
                        if (scriptRemoteLogInfo != null) {
                            String vendor = scriptRemoteLogInfo.get("vendor");
                            String jsResourceUrl = scriptRemoteLogInfo.get("javascriptResourceUrl");
                            remoteLogger.m(e, vendor, jsResourceUrl, implementationType);
                        } else {
                            remoteLogger.m(e, null, null, implementationType);
                        }
                    }

                    // Here this is the runnable itself, the same object that the posting thread
                    // waits on below.
                    synchronized (this) {
                        notify();
                    }
                }
            };

            // The main thread creates the session inline; any other thread posts the creation and
            // blocks until it finishes.
            if (isMainThread()) {
                sessionCreator.run();
            }
            else {
                // The lock is held from before the post until wait releases it, so the runnable's
                // notify cannot run before the wait has begun, and the wake-up is not lost. An
                // interrupt ends the wait early, and the lookup below may then find no session
                // yet.
                synchronized (sessionCreator) {
                    SCSUtil.l().post(sessionCreator);
                    try {
                        sessionCreator.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Re-reads the map instead of taking a result from the runnable, which covers both
            // success and failure.
            session = b(view);
        }

        return session;

    }

    @Override
    public SASOpenMeasurementManager.AdViewSession b(View view) {
        synchronized (sessions) {
            return sessions.get(view);
        }
    }

    /**
     * Manages an Open Measurement AdSession in the context of a SAS AdView instance
     */
    private class AdViewSessionImpl implements SASOpenMeasurementManager.AdViewSession {

        View view;
        AdSessionContext sessionContext;
        AdSessionConfiguration sessionConfiguration;
        AdSession adSession;
        /**
         * Created only for views that are not a WebView, so it stays null in WebView sessions.
         */
        VideoEvents videoEvents;

        List<VerificationScriptResource> verificationResources;

        public AdViewSessionImpl(Partner partner, View view, List<HashMap<String, String>> scriptsInfo) throws IllegalArgumentException {

            this.view = view;

            // Prepare the list of verification scripts to be passed to the ad session
            verificationResources = new ArrayList<>();

            if (scriptsInfo != null && scriptsInfo.size() > 0) {

                // Each entry becomes one verification resource. An entry whose URL is missing or
                // malformed, or whose data makes construction throw, is skipped and the others are
                // kept.
                for( HashMap<String, String> scriptInfo : scriptsInfo) {

                    VerificationScriptResource verificationScriptResource;
                    // Create a new resource from each JS file URL
                    try {
                        String params = scriptInfo.get("verificationParameters");
                        String vendor = scriptInfo.get("vendor");
                        URL url = new URL(scriptInfo.get("javascriptResourceUrl"));

                        // An empty vendor gives a resource built from the URL alone. Otherwise,
                        // non-empty verificationParameters produce a resource with vendor, URL and
                        // parameters, and empty ones produce vendor and URL. Example: vendor "v"
                        // with params "p" uses all three; vendor "v" with params "" uses vendor
                        // and URL.
                        if (vendor != null && vendor.length() == 0) {
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url);
                        } else if (params.length() > 0) {
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithParameters(vendor, url, params);
                        } else {
                            verificationScriptResource = VerificationScriptResource.createVerificationScriptResourceWithoutParameters(vendor, url);
                        }
                        // add it to the list of verification resources
                        verificationResources.add(verificationScriptResource);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // A WebView gets an HTML context that takes no verificationResources, native
            // impression ownership, no video owner and no VideoEvents. Any other view gets a
            // native context built from the OM SDK script and the resources, native ownership of
            // both impressions and video, and a VideoEvents object.
            if (view instanceof WebView) {
                sessionContext = AdSessionContext.createHtmlAdSessionContext(partner, (WebView) view, "");
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, null, false);
                adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
            } else {
                String js = loadOmSdkScript();
                sessionContext = AdSessionContext.createNativeAdSessionContext(partner, js, verificationResources,  "");
                sessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(Owner.NATIVE, Owner.NATIVE, false);
                adSession = AdSession.createAdSession(sessionConfiguration, sessionContext);
                videoEvents = VideoEvents.createVideoEvents(adSession);
            }

            // The view is registered and the session started right away, so e hands out a session
            // that is already running.
            adSession.registerAdView(view);
            adSession.start();

        }


        @Override
        public void m() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                try {
                    // A new AdEvents is created on each call to report one impression;
                    // IllegalArgumentException and IllegalStateException are caught inside the
                    // posted runnable.
                    AdEvents adEvents = AdEvents.createAdEvents(adSession);
                    adEvents.impressionOccurred();
                    SCSLog.a().c(TAG, "trigger impression for Open Measurement SDK");
                } catch (IllegalArgumentException | IllegalStateException e) {
                    SCSLog.a().c(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                }
                }
            });
        }

        @Override
        public void f(final float skipOffset, final boolean autoPlay) {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Describes a skippable, standalone video with the given skip offset and
                        // autoplay flag.
                        VastProperties vastProperties = VastProperties.createVastPropertiesForSkippableVideo(skipOffset, autoPlay, Position.STANDALONE);
                        videoEvents.loaded(vastProperties);
                        SCSLog.a().c(TAG, "trigger onVideoAdLoaded for Open Measurement SDK");
                    } catch (IllegalArgumentException | IllegalStateException e) {
                        SCSLog.a().c(TAG, "Can not notify Open Measurement SDK of impression: " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void b(View view) {

            try {
                // Runs directly on the calling thread, unlike the playback methods, and registers
                // the view as a friendly obstruction.
                adSession.addFriendlyObstruction(view);
            } catch (IllegalArgumentException | IllegalStateException e) {
                SCSLog.a().c(TAG, "Can not add Open Measurement SDK friendly obstruction: " + e.getMessage());
            }
        }

        @Override
        public void c(final float videoDuration, final float initialVolume) {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reports the start of the video with the duration and initial volume
                        // passed in.
                        videoEvents.start(videoDuration, initialVolume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        @Override
        public void a() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This and the playback methods below each forward a single VideoEvents
                        // call through a posted runnable and catch IllegalStateException there.
                        videoEvents.skipped();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void h() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoEvents.thirdQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void k() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoEvents.resume();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void l() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoEvents.firstQuartile();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onVideoComplete() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoEvents.complete();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void e(final boolean fullscreen) {
            // Nothing is posted for WebView sessions, since they have no videoEvents; otherwise
            // true maps to FULLSCREEN and false to NORMAL.
            if (videoEvents != null) {
                SCSUtil.l().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PlayerState state = fullscreen ? PlayerState.FULLSCREEN : PlayerState.NORMAL;
                            videoEvents.playerStateChange(state);
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public void j(final float volume) {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The volume reaches the SDK as given, with no range check here.
                        videoEvents.volumeChange(volume);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void g() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoEvents.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void i() {
            SCSUtil.l().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        videoEvents.midpoint();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void d() {

            // Removing the entry first makes b and e treat the view as having no session at once,
            // so a later e builds a new session even before finish has run.
            synchronized (sessions) {
                sessions.remove(view);
            }
            if (adSession != null) {
                // finish, and setting adSession to null, happen later in the posted runnable, not
                // on the calling thread.
                SCSUtil.l().post(new Runnable() {
                    @Override
                    public void run() {
                        adSession.finish();
                        adSession = null;
                    }
                });
            }
            try {
                // Blocks the caller for 100 ms after posting; an interrupt ends the sleep early
                // and its stack trace is printed.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
