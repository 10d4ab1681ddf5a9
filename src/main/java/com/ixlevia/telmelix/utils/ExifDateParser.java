package com.ixlevia.telmelix.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the date of an EXIF DateTime tag ("yyyy:MM:dd HH:mm:ss").
 */
public final class ExifDateParser {

    private ExifDateParser() {
    }

    /**
     * Throws ParseException when the text is not in the EXIF form.
     */
    public static Date parse(String text) throws ParseException {
        return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(text);
    }
}
