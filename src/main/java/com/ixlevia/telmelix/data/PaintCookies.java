package com.ixlevia.telmelix.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The settings of a paint operation (type 28): the brush paths drawn over the photo and the
 * figures placed on it, which are drawn first.
 */
public class PaintCookies implements Serializable {
    private final ArrayList<PaintPath> arrayListPaintPath;
    private final ArrayList<FigureCookies> figures;

    public PaintCookies(ArrayList<PaintPath> arrayListPaintPath, ArrayList<FigureCookies> figures) {
        this.arrayListPaintPath = arrayListPaintPath;
        this.figures = figures;
    }

    public ArrayList<PaintPath> getArrayListPaintPath() {
        return arrayListPaintPath;
    }

    public ArrayList<FigureCookies> getFigures() {
        return figures;
    }
}
