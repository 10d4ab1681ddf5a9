/*
 * Holds one segment name for a user, set in the constructor or through the deprecated setter,
 * which logs user errors for names over 32 characters or not alphanumeric but still stores them.
 */
package com.applovin.sdk;

import com.applovin.impl.sdk.Logger;
import com.applovin.impl.sdk.utils.StringUtils;

import app.strings2.MiscStrings;

public class AppLovinUserSegment
{

    @Deprecated
    public AppLovinUserSegment()
    {
    }

    public AppLovinUserSegment(String segmentName)
    {
        name = segmentName;
    }

    public String getName()
    {
        return name;
    }

    /**
     * @deprecated Method setName is deprecated
     */
    @Deprecated
    public void setName(String segmentName)
    {
        // Null skips both checks and is stored as is; a 33-character name logs one error and is
        // still assigned below.
        if (segmentName != null)
        {
            int length = segmentName.length();
            String tag = MiscStrings.appLovinSegmentKey;
            if (length > 32)
            {
                Logger.userError(tag, (new StringBuilder()).append("Setting name greater than 32 characters: ").append(segmentName).toString());
            }
            if (!StringUtils.isAlphaNumeric(segmentName))
            {
                Logger.userError(tag, (new StringBuilder()).append("Setting name that is not alphanumeric: ").append(segmentName).toString());
            }
        }
        name = segmentName;
    }

    @Override
    public String toString()
    {
        // Reads through getName, so a null name prints as name=null.
        return (new StringBuilder()).append("AppLovinUserSegment{name=").append(getName()).append("}").toString();
    }

    private String name;
}
