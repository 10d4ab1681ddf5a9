package com.ixlevia.telmelix.data.cookies;

/**
 * Settings of an operation that can be copied, so a history entry can be edited without touching
 * the stored one.
 */
public interface CloneableCookie {
    CloneableCookie cloneObject();
}
