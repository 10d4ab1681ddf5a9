/*
 * Builds typed errors for the GMA adapter, each tagged with a GMAEvent and reporting the domain
 * "GMA". The static factories choose the event, build the message and assemble the param list
 * handed to ScarError. Factories that take request info or placement and ad unit pass those two
 * ids followed by the message as params. signalsError passes only the message as its param, and
 * scarUnsupportedError passes none.
 */
package com.unity3d.scar.adapter.common;

import ads.AdRequestInfo;

/**
 * Errors raised by the GMA adapter. Extends ScarError.
 */

public class GmaAdError extends ScarError {
    public GmaAdError(GMAEvent event, String message, Object... params) {
        super(event, message, params);
    }

    /**
     * This message-less form passes null as the message, leaving params as the only detail.
     */
    public GmaAdError(GMAEvent event, Object... params) {
        super(event, null, params);
    }

    public static GmaAdError adNotLoadedError(AdRequestInfo adRequestInfo) {
        // For example, placement "video" gives "Cannot show ad that is not loaded for placement
        // video", with params ("video", its ad unit id, that same message).
        String message = String.format("Cannot show ad that is not loaded for placement %s", adRequestInfo.getPlacementId());
        return new GmaAdError(GMAEvent.AD_NOT_LOADED_ERROR, message, adRequestInfo.getPlacementId(), adRequestInfo.getAdUnitId(), message);
    }

    public static GmaAdError scarUnsupportedError(String message) {
        // With only a String after the event, Java picks the three-argument constructor as more
        // specific, so message is set and params is empty.
        return new GmaAdError(GMAEvent.SCAR_UNSUPPORTED, message);
    }

    public static GmaAdError loadError(AdRequestInfo adRequestInfo, String error) {
        return new GmaAdError(GMAEvent.INTERNAL_LOAD_ERROR, error, adRequestInfo.getPlacementId(), adRequestInfo.getAdUnitId(), error);
    }

    public static GmaAdError showError(AdRequestInfo adRequestInfo, String error) {
        return new GmaAdError(GMAEvent.INTERNAL_SHOW_ERROR, error, adRequestInfo.getPlacementId(), adRequestInfo.getAdUnitId(), error);
    }

    public static GmaAdError signalsError(String error) {
        // With no request info available, the error text serves as both the message and the single
        // param.
        return new GmaAdError(GMAEvent.INTERNAL_SIGNALS_ERROR, error, error);
    }

    public static GmaAdError noAdError(String placement, String adUnit, String error) {
        return new GmaAdError(GMAEvent.NO_AD_ERROR, error, placement, adUnit, error);
    }

    public static GmaAdError queryNotFoundError(AdRequestInfo adRequestInfo) {
        String message = String.format("Missing queryInfoMetadata for ad %s", adRequestInfo.getPlacementId());
        return new GmaAdError(GMAEvent.QUERY_NOT_FOUND_ERROR, message, adRequestInfo.getPlacementId(), adRequestInfo.getAdUnitId(), message);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }
}
