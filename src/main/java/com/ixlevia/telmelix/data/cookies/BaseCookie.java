package com.ixlevia.telmelix.data.cookies;

import com.ixlevia.telmelix.data.PhotoPath;

import java.io.Serializable;

/**
 * Common base of the operation settings that are stored in the history and copied for editing:
 * they keep the photo behind a user texture they use, so a saved project can carry it along.
 */
public abstract class BaseCookie implements Serializable, CloneableCookie {
    protected PhotoPath customTexturePath;

    public PhotoPath getCustomTexturePath() {
        return customTexturePath;
    }

    public void setCustomTexturePath(PhotoPath customTexturePath) {
        this.customTexturePath = customTexturePath;
    }
}
