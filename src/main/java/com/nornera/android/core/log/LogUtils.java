package com.nornera.android.core.log;

/**
 * Log tags of the SDK: the class's simple name behind the SDK prefix, cut to the 23 characters
 * that Android allows for a tag.
 */
public final class LogUtils
{
    private static final String PREFIX = "NorneRa.";
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils()
    {
    }

    public static String getTag(Class<?> clazz)
    {
        String tag = PREFIX + clazz.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static String createTag(Class<?> clazz)
    {
        return getTag(clazz);
    }
}
