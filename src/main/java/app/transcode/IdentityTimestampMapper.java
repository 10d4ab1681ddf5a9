/*
 * Returns every timestamp unchanged, ignoring the track type.
 */
package app.transcode;

import com.otaliastudios.transcoder.common.TrackType;

public class IdentityTimestampMapper implements TimestampMapper {
    @Override
    public long map(TrackType trackType, long timestampUs) {
        return timestampUs;
    }
}
