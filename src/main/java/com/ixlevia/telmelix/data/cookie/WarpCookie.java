package com.ixlevia.telmelix.data.cookie;

import com.ixlevia.telmelix.data.cookies.CloneableCookie;

import java.io.Serializable;

/**
 * The settings of a warp (whirl, grow, shrink or ripple): the warp type, the circle it works in
 * (radius in preview pixels, centre as fractions of the image), the whirl angle or grow/shrink
 * strength, the ripple's wave shape, and the size of the preview the values were set on.
 */
public class WarpCookie implements Serializable, CloneableCookie {
    private int warpType;
    private int radius;
    private int angle;
    private float centerX;
    private float centerY;
    private float parameter;
    private int waveType;
    private float waveLengthX;
    private float waveLengthY;
    private int waveAmplitudeX;
    private int waveAmplitudeY;
    private int previewWidth;
    private int previewHeight;

    public WarpCookie() {
    }

    public WarpCookie(WarpCookie other) {
        warpType = other.warpType;
        radius = other.radius;
        angle = other.angle;
        centerX = other.centerX;
        centerY = other.centerY;
        parameter = other.parameter;
        waveType = other.waveType;
        waveLengthX = other.waveLengthX;
        waveLengthY = other.waveLengthY;
        waveAmplitudeX = other.waveAmplitudeX;
        waveAmplitudeY = other.waveAmplitudeY;
        previewWidth = other.previewWidth;
        previewHeight = other.previewHeight;
    }

    public int getWarpType() {
        return warpType;
    }

    public void setWarpType(int warpType) {
        this.warpType = warpType;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public float getParameter() {
        return parameter;
    }

    public void setParameter(float parameter) {
        this.parameter = parameter;
    }

    public int getWaveType() {
        return waveType;
    }

    public void setWaveType(int waveType) {
        this.waveType = waveType;
    }

    public float getWaveLengthX() {
        return waveLengthX;
    }

    public void setWaveLengthX(float waveLengthX) {
        this.waveLengthX = waveLengthX;
    }

    public float getWaveLengthY() {
        return waveLengthY;
    }

    public void setWaveLengthY(float waveLengthY) {
        this.waveLengthY = waveLengthY;
    }

    public int getWaveAmplitudeX() {
        return waveAmplitudeX;
    }

    public void setWaveAmplitudeX(int waveAmplitudeX) {
        this.waveAmplitudeX = waveAmplitudeX;
    }

    public int getWaveAmplitudeY() {
        return waveAmplitudeY;
    }

    public void setWaveAmplitudeY(int waveAmplitudeY) {
        this.waveAmplitudeY = waveAmplitudeY;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public void setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
    }

    @Override
    public WarpCookie cloneObject() {
        return new WarpCookie(this);
    }
}
