/*
 * An error event for a VAST asset that failed. populate writes it as "verbose_vast_asset_failed"
 * along with a verbose URL and body. One constructor takes these values from the ad config; the
 * other takes them from a media file and uses the Android-specific error reason.
 */
package com.zalnenor.android.min;

import com.zalnenor.proto.Models$NativeEvent;
import com.zalnenor.proto.Tags$GetNativeTagResponse;

import java.util.Collection;
import java.util.Collections;

public final class VastAssetFailedEvent extends AdErrorEvent {
    public final String verboseUrl;
    public final String verboseBody;

    public VastAssetFailedEvent(String errorMessage, String uniqueAdTagIdenfier, Tags$GetNativeTagResponse tag, BaseOptionsFragment2 vastError, AdException errorCode, ErrorReason pos) {
        super(errorMessage, uniqueAdTagIdenfier, tag, vastError, errorCode, pos);
        // Reads the URL and the URI string from the config, so this constructor needs a non-null
        // config.
        this.verboseUrl = vastError.getUrl();
        this.verboseBody = vastError.getUri().toString();
    }

    public VastAssetFailedEvent(String errorMessage, String uniqueAdTagIdentifier, Tags$GetNativeTagResponse tag, MediaFile mediaFile, String reason) {
        // Passes a null config to the base class and wraps the reason text in a plain Exception.
        super(errorMessage, uniqueAdTagIdentifier, tag, (BaseOptionsFragment2) null, new Exception(reason), ErrorReason.ErrorReasonAndroidSpecific);
        this.verboseUrl = mediaFile.getUrl();
        this.verboseBody = mediaFile.getUrl();
    }

    @Override
    public final void populate(Models$NativeEvent.Builder builder) {
        super.populate(builder);
        // Set after super.populate, so this type replaces the base one.
        builder.setType("verbose_vast_asset_failed");
        builder.setVerboseUrl(verboseUrl);
        builder.setVerboseBody(verboseBody);
    }


    @Override
    public final Collection<String> getClickUrls() {
        // This event never carries click URLs.
        return Collections.emptyList();
    }
}
