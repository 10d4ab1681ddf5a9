package com.ixlevia.telmelix.visual.components;

import com.ixlevia.telmelix.data.EmptyMiniature;

import app.model.MiniatureModel;
import app.model.MiniatureModelNu;

import java.util.Arrays;
import java.util.List;

/**
 * A mirror layout: the image is drawn into two portions, side by side when the template is
 * vertical (orientation 1) and stacked otherwise, each portion flipped as its FlipInfo says.
 */
public class SimpleMirrorTemplate extends EmptyMiniature {

    public static final int ORIENTATION_HORIZONTAL = 0;
    public static final int ORIENTATION_VERTICAL = 1;

    /**
     * How one portion is flipped about the image centre.
     */
    public static class FlipInfo {
        private final boolean flipH;
        private final boolean flipV;

        public FlipInfo(boolean flipH, boolean flipV) {
            this.flipH = flipH;
            this.flipV = flipV;
        }

        public boolean isFlipH() {
            return flipH;
        }

        public boolean isFlipV() {
            return flipV;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FlipInfo)) return false;
            FlipInfo other = (FlipInfo) o;
            return flipH == other.flipH && flipV == other.flipV;
        }

        @Override
        public int hashCode() {
            return 31 * (flipH ? 1 : 0) + (flipV ? 1 : 0);
        }
    }

    private final int orientation;
    private FlipInfo top = new FlipInfo(false, false);
    private FlipInfo bottom = new FlipInfo(false, false);

    public SimpleMirrorTemplate(int id, int orientation) {
        super(id);
        this.orientation = orientation;
    }

    public boolean isVertical() {
        return orientation == ORIENTATION_VERTICAL;
    }

    /** Flips of the first portion (left, or top). */
    public void setTopParams(boolean flipH, boolean flipV) {
        top = new FlipInfo(flipH, flipV);
    }

    /** Flips of the second portion (right, or bottom). */
    public void setBottomParams(boolean flipH, boolean flipV) {
        bottom = new FlipInfo(flipH, flipV);
    }

    /** The portions in drawing order. */
    public List<FlipInfo> getFlipInfos() {
        return Arrays.asList(top, bottom);
    }

    public int getItemCount() {
        return getFlipInfos().size();
    }

    /** The thumbnail's model: MirrorBitmapProvider draws the template whose id it carries. */
    @Override
    public MiniatureModel getModel() {
        return new MiniatureModelNu(getId());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SimpleMirrorTemplate)) return false;
        SimpleMirrorTemplate other = (SimpleMirrorTemplate) o;
        return getId() == other.getId() && orientation == other.orientation
                && top.equals(other.top) && bottom.equals(other.bottom);
    }

    @Override
    public int hashCode() {
        int result = getId();
        result = 31 * result + orientation;
        result = 31 * result + top.hashCode();
        result = 31 * result + bottom.hashCode();
        return result;
    }
}
