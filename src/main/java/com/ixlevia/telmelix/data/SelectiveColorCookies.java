package com.ixlevia.telmelix.data;

import java.io.Serializable;

/**
 * A selective colour table (op 20): attrs[channel][mode] holds the value of each colour range
 * and ink, with the mode and channel the screen last showed.
 */
public class SelectiveColorCookies implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mode;
    private int channel;
    private int[][] attrs;

    public SelectiveColorCookies(int mode, int channel, int[][] attrs) {
        this.mode = mode;
        this.channel = channel;
        this.attrs = attrs;
    }

    /**
     * A copy whose table can be edited without touching the other's.
     */
    public SelectiveColorCookies(SelectiveColorCookies other) {
        this(other.mode, other.channel, new int[other.attrs.length][]);
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = other.attrs[i].clone();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int[][] getAttrs() {
        return attrs;
    }

    public void setAttrs(int[][] attrs) {
        this.attrs = attrs;
    }
}
