/*
 * Describes an app install or update event that carries optional consent data and its creation
 * time. populate writes a type string chosen from InstallType and, when consent data exists, the
 * consent string and GDPR flag. Most other accessors return null, an empty collection or a fixed
 * default, because this event has no ad response, request, URI, headers or trackers.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$NativeEvent;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class InstallEvent implements ColorUtils {
    public final InstallType type;
    public final ConsentData tag;
    /**
     * Wall-clock milliseconds, taken once in the constructor and returned by getTimestamp.
     */
    public final long createdAt;

    public InstallEvent(InstallType type, ConsentData tag) {
        this.type = type;
        this.tag = tag;
        this.createdAt = System.currentTimeMillis();
    }

    @Override
    public final ConsentData getTag() {
        return tag;
    }

    @Override
    public final void populate(Models$NativeEvent.Builder builder) {
        // INSTALL maps to "install". UPDATE, like any value other than INSTALL, maps to
        // "install_update".
        String installType = type == InstallType.INSTALL ? "install" : "install_update";

        builder.setType(installType);
        // With a null tag, only the type is written to the builder.
        if (tag != null) {
            builder.setConsentString(tag.getConsentString());
            builder.setGdprApplies(tag.getGdprApplies());
        }
    }

    @Override
    public final EventType getType() {
        // A null type means type-based filters such as VerificationEventFilter never match this
        // event and always pass it through.
        return null;
    }

    @Override
    public final Collection<UniversalAdId> getTrackers() {
        return Collections.emptyList();
    }


    @Override
    public final String getId() {
        return null;
    }

    @Override
    public final PlacementContext getPlacementContext() {
        return PlacementContext.PlacementContextUnknown;
    }

    @Override
    public final EventEncoding getEncoding() {
        return EventEncoding.ENCODE;
    }

    /**
     * The event reports zero retries.
     */
    @Override
    public final int getRetries() {
        return 0;
    }

    @Override
    public final URI getUri() {
        return null;
    }

    /**
     * A fixed time-to-live that does not depend on createdAt.
     */
    @Override
    public final int getTtl() {
        return 900;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return null;
    }

    @Override
    public final long getTimestamp() {
        return createdAt;
    }

    @Override
    public final Tags$GetNativeTagResponse getResponse() {
        return null;
    }

    @Override
    public final Collection<String> getClickUrls() {
        return Collections.emptyList();
    }



    @Override
    public final String getRequestId() {
        // The request and session ids are both null, so handlers that need them cannot build
        // per-request reports from this event.
        return null;
    }

    @Override
    public final String getSessionId() {
        return null;
    }

    public enum InstallType {
        INSTALL, UPDATE;

        InstallType() {
        }
    }
}
