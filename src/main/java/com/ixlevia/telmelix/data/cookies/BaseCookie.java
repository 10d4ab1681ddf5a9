package com.ixlevia.telmelix.data.cookies;

import java.io.Serializable;

/**
 * Common base of the operation settings that are stored in the history and copied for editing.
 */
public abstract class BaseCookie implements Serializable, CloneableCookie {
}
