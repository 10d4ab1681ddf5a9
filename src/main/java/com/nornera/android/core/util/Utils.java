/*
 * Static helpers with no shared state: a bit-flag test, null-safe equality, accent stripping, and
 * random identifier and string generation.
 */
package com.nornera.android.core.util;

import java.text.Normalizer;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Pattern;

public final class Utils
{

    private static final Pattern combiningMarksPattern =
            Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    private Utils()
    {

    }

    public static boolean bitMaskContainsFlag(int bitmask, int flag)
    {
        // True if any bit of flag is set in bitmask: 0b0110 with flag 0b0011 gives 0b0010, so the
        // result is true although only one flag bit matches. A flag of 0 always gives false.
        return (bitmask & flag) != 0;
    }

    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    public static boolean equals(Object object1, Object object2)
    {
        // Two nulls are equal, while a null and a non-null value are not.
        return object1 == null ? object2 == null : object1.equals(object2);
    }

    /**
     * Decomposes the string (NFD) and removes all combining diacritical marks.
     */
    public static String stripAccents(String str)
    {
        if (str == null)
        {
            return null;
        }
        String normilized = Normalizer.normalize(str, Normalizer.Form.NFD);
        // After NFD, 'é' becomes 'e' followed by U+0301, which the pattern removes, leaving 'e'.
        return combiningMarksPattern.matcher(normilized).replaceAll("");
    }

    public static String generateIdentifier()
    {
        return UUID.randomUUID().toString();
    }

    /**
     * Generates a random string of lowercase letters and digits.
     *
     * @param length The length of the final String.
     * @return An identifier.
     */
    public static String generateRandomAlphaNumString(int length)
    {
        // nextFloat is in [0, 1), so the index ranges from 0 to 35 over these 36 characters; a
        // length of zero or less yields an empty string.
        final String CHARACTERS = "abcdefghijklmnopqrstuvwxyz1234567890";
        StringBuilder result = new StringBuilder();
        Random random = new Random();
        while (result.length() < length)
        {
            result.append(
                    CHARACTERS.charAt((int) (random.nextFloat() * CHARACTERS.length())));
        }
        return result.toString();
    }

}
