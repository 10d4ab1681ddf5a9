/*
 * Declares an empty final class with no members.
 */
package com.ixlevia.posters.data.cookie;

public final class CookieDefaults {
}
