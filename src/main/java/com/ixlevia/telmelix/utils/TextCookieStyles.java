/*
 * Holds the built-in text styles, keyed by negative ids, and returns lists of styles by group
 * number. The constructor fills the id ranges and the style table once, and the shared instance
 * comes from getInstance. Groups -1 and -2 are filtered from the built-in table by id range.
 * Groups -3 to -6 are passed on to TextCookieCache or TextCookieDatabase, and the result is never
 * null.
 */
package com.ixlevia.telmelix.utils;

import android.util.Pair;

import com.ixlevia.telmelix.data.TextCookie;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class TextCookieStyles {
    private static TextCookieStyles instance;

    /**
     * Each pair holds first as the larger id and second as the smaller one. For example, group -1
     * covers -23 through -2.
     */
    private Map<Integer, Pair<Integer, Integer>> idRanges = new HashMap<>();
    private Map<Integer, TextCookie> cookies;

    private TextCookieStyles() {
        // cookie id ranges per group
        idRanges.put(-1, new Pair<>(-2, -23));
        idRanges.put(-2, new Pair<>(-24, -33));

        // initialize text cookies
        cookies = new HashMap<>();
        // The table must exist before initCookies fills it.
        initCookies();
    }

    public static TextCookieStyles getInstance() {
        if (instance == null) {
            instance = new TextCookieStyles();
        }
        return instance;
    }

    private void initCookies() {
        // gradient cookies
        cookies.put(-2, TextCookie.createStyle(-2, 100001150, 100001172));
        cookies.put(-3, TextCookie.createStyle(-3, 100001151, 100001173));
        cookies.put(-4, TextCookie.createStyle(-4, 100001152, 100001174));
        cookies.put(-5, TextCookie.createStyle(-5, 100001153, 100001175));
        cookies.put(-6, TextCookie.createStyle(-6, 100001154, 100001176));
        cookies.put(-7, TextCookie.createStyle(-7, 100001155, 100001177));
        cookies.put(-8, TextCookie.createStyle(-8, 100001156, 100001178));
        cookies.put(-9, TextCookie.createStyle(-9, 100001157, 100001179));
        cookies.put(-10, TextCookie.createStyle(-10, 100001158, 100001180));
        cookies.put(-11, TextCookie.createStyle(-11, 100001159, 100001181));
        cookies.put(-12, TextCookie.createStyle(-12, 100001160, 100001182));
        cookies.put(-13, TextCookie.createStyle(-13, 100001161, 100001183));
        cookies.put(-14, TextCookie.createStyle(-14, 100001162, 100001184));
        cookies.put(-15, TextCookie.createStyle(-15, 100001163, 100001185));
        cookies.put(-16, TextCookie.createStyle(-16, 100001164, 100001186));
        cookies.put(-17, TextCookie.createStyle(-17, 100001165, 100001187));
        cookies.put(-18, TextCookie.createStyle(-18, 100001166, 100001188));
        cookies.put(-19, TextCookie.createStyle(-19, 100001167, 100001189));
        cookies.put(-20, TextCookie.createStyle(-20, 100001168, 100001190));
        cookies.put(-21, TextCookie.createStyle(-21, 100001169, 100001191));
        cookies.put(-22, TextCookie.createStyle(-22, 100001170, 100001192));
        cookies.put(-23, TextCookie.createStyle(-23, 100001171, 100001193));
        
        // Styles -24 to -33 take two gradient ids from the 100001194 to 100001213 block, plus five
        // numeric arguments passed on to createStyle.
        cookies.put(-24, TextCookie.createStyle(-24, 100001194, 
        		100001195, 64, 158, 6, 45, 26));
        cookies.put(-25, TextCookie.createStyle(-25, 100001196, 
        		100001197, 67, 191, 16, 29, 32));
        cookies.put(-26, TextCookie.createStyle(-26, 100001198, 
        		100001199, 65, 250, 6, 45, 24));
        cookies.put(-27, TextCookie.createStyle(-27, 100001200, 
        		100001201, 41, 250, 12, 29, 33));
        cookies.put(-28, TextCookie.createStyle(-28, 100001212, 
        		100001213, 26, 250, 37, 29, 40));
        cookies.put(-29, TextCookie.createStyle(-29, 100001202, 
        		100001203, 50, 250, 12, 29, 33));
        cookies.put(-30, TextCookie.createStyle(-30, 100001204, 
        		100001205, 42, 250, 12, 29, 33));
        cookies.put(-31, TextCookie.createStyle(-31, 100001206, 
        		100001207, 41, 250, 44, 29, 40));
        cookies.put(-32, TextCookie.createStyle(-32, 100001208, 
        		100001209, 50, 250, 44, 29, 40));
        cookies.put(-33, TextCookie.createStyle(-33, 100001210, 
        		100001211, 50, 77, 15, 29, 36));
    }

    /**
     * Returns an empty vector for an unknown group or when a delegate returns null. firstItem is
     * used only by group -6. reverse is ignored by groups -1, -2 and -5.
     */
    public Vector<TextCookie> getCookies(int group, int firstItem, boolean reverse) {
        Vector<TextCookie> list = null;

        switch (group) {
            case -1:
            case -2:
                list = new Vector<>();
                Pair<Integer, Integer> range = idRanges.get(group);
                if (range != null) {
                	// The order follows the HashMap's iteration, which is unspecified, not id
                	// order.
                	for (Map.Entry<Integer, TextCookie> entry : cookies.entrySet()) {
                		TextCookie cookie = entry.getValue();
                		// The test puts the smaller bound first. For group -2, ids -33 through -24
                		// pass.
                		if (cookie.getId() >= range.second && cookie.getId() <= range.first) {
                			list.add(cookie);
                		}
                	}
                }
                break;
            case -3:
            	list = TextCookieCache.getInstance().getCookies(reverse);
                break;
            case -4:
            	// Group -4 always starts from the first item, whatever firstItem holds.
            	list = TextCookieDatabase.getInstance().getCookies(0, reverse);
                break;
            case -5:
            	// Group -5 takes sorted cookies with both flags false and does not depend on
            	// reverse.
            	list = TextCookieCache.getInstance().getSortedCookies(false, false);
                break;
            case -6:
            	list = TextCookieDatabase.getInstance().getCookies(firstItem, reverse);
                break;
            default:
                break;
        }

        if (list == null) {
            list = new Vector<>();
        }

        return list;
    }
}
