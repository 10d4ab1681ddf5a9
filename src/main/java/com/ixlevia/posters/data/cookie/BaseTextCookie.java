/*
 * Stores a text layer's content and style: text, color, color alpha, angle, alignment, letter
 * spacing and line spacing. All seven fields are protected, so subclasses can read and write them
 * directly. The class implements Parcelable, Serializable and LayerCookie. There are getters for
 * all seven fields but setters only for the first five, so the two spacing values change only
 * through the constructor or a subclass.
 */
package com.ixlevia.posters.data.cookie;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;


/** Base text layer cookie. */
public abstract class BaseTextCookie implements Parcelable, Serializable, LayerCookie {

    protected String text;
    protected int textColor;
    protected int textColorAlpha;
    protected float angle;
    protected int alignment;
    protected float letterSpacing;
    protected float lineSpacing;

    /**
     * Text starts as an empty string rather than null, and every number, including textColorAlpha,
     * starts at zero.
     */
    public BaseTextCookie() {
        text = "";
        textColor = 0;
        textColorAlpha = 0;
        angle = 0.0f;
        alignment = 0;
        letterSpacing = 0.0f;
        lineSpacing = 0.0f;
    }

    /**
     * Stores each argument exactly as given, with no range checks; a null text stays null.
     */
    public BaseTextCookie(String text, int textColor, int textColorAlpha, float angle, int alignment, float letterSpacing, float lineSpacing) {
        this.text = text;
        this.textColor = textColor;
        this.textColorAlpha = textColorAlpha;
        this.angle = angle;
        this.alignment = alignment;
        this.letterSpacing = letterSpacing;
        this.lineSpacing = lineSpacing;
    }

    
    public String getText() {
        return text;
    }

    
    public int getTextColor() {
        return textColor;
    }

    
    public int getTextColorAlpha() {
        return textColorAlpha;
    }

    
    public float getAngle() {
        return angle;
    }

    
    public int getAlignment() {
        return alignment;
    }

    
    public float getLetterSpacing() {
        return letterSpacing;
    }

    
    public float getLineSpacing() {
        return lineSpacing;
    }

    
    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextColorAlpha(int textColorAlpha) {
        this.textColorAlpha = textColorAlpha;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void copy(BaseTextCookie from, boolean setId) {
    }

    public boolean equalsTransform(BaseTextCookie c) {
        return false;
    }
}
