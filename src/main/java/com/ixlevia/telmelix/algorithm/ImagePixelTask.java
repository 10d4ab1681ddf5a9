/*
 * Base for pixel-level image jobs: it holds a source pixel array, its width and height, a listener
 * and a lazily allocated result buffer, and a subclass supplies run(). start() runs this object's
 * run() on a new thread, cancel() interrupts that thread, and release() drops every reference so
 * the arrays can be collected.
 */
package com.ixlevia.telmelix.algorithm;

/**
 * Contains basic functionality for classes that make adjustments od pixel level
 *
 *
 */
public abstract class ImagePixelTask implements Algorithm {

    public ImagePixelTask(PixelTaskListener listener) {
        this(null, listener, 0, 0);
    }

    public ImagePixelTask(int[] sourcePixels, PixelTaskListener listener, int width, int height) {
        this.sourcePixels = sourcePixels;
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    public static void copyPixels(int[] src, int[] dst) {
        System.arraycopy(src, 0, dst, 0, src.length);
    }

    public static int red(int color) { return (color & 0x00FF0000)>>16; }
    /**
     * Maps color from -50..50 onto the whole table: with 101 entries the step is 1.0, so -50 gives
     * index 0, 0 gives 50 and 50 gives 100.
     */
    public static int lookup(int[] lut, int color) {return lut[(int) ((color+50)/(100.0f/(lut.length - 1)))];}

    public void cancel() {
        try{
            // Read into a local so a concurrent release() cannot null the field between the check
            // and the interrupt.
            Thread thread = this.thread;
            if(null != thread ) {
                thread.interrupt();
            }
        } catch(Exception e) {
        }
    }

    public int[] getSourcePixels() {
        return sourcePixels;
    }
    public int[] getResultPixels() {
        return resultPixels;
    }

    @Override
    public abstract void run();
    public void release() {
        sourcePixels = null;
        resultPixels = null;
        listener = null;
        thread = null;
    }

    protected void copyToResult(int[] pixels) {
        if (resultPixels == null) {
            resultPixels = new int[pixels.length];
        }
        copyPixels(pixels, resultPixels);
    }

    protected int height;
    public int getHeight() { return height; }
    protected int width;
    public int getWidth() { return width; }

    protected int[] sourcePixels;
    protected int[] resultPixels;
    protected PixelTaskListener listener;
    private Thread thread;

    public void setResultPixels(int[] resultPixels) {
        this.resultPixels = resultPixels;
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }
}
