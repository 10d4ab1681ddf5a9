package com.ixlevia.telmelix.algorithm;

/**
 * What every pixel task offers to the code that holds it without knowing its kind: it runs, can
 * be cancelled, and releases its buffers.
 */
public interface Algorithm extends Runnable {

    void cancel();

    void release();
}
