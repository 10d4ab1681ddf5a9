package com.ixlevia.telmelix.data;

import android.content.Context;

import java.util.Locale;

import app.model.MiniatureModel;
import app.model.MiniatureModelGamma;
import com.ixlevia.telmelix.core.AppCore;

/**
 * A shape of the shape tool (ShapeRepository): one SVG layer, or several stacked layers each drawn
 * at its own opacity (a percentage, 100 = opaque). A layer's SVG is the raw resource shape_NN for a
 * one-layer shape and shape_NN_L (L = 1, 2, ...) for the layers of a stacked one, NN being the
 * shape id plus one, as the bubbles are numbered.
 */
public class CollageTemplate extends EmptyMiniature {
    private static final int[] SINGLE_LAYER = {100};

    private final int category;
    private final int[] opacities;
    private final MiniatureModel model;

    public CollageTemplate(int id, int category) {
        this(id, category, SINGLE_LAYER);
    }

    public CollageTemplate(int id, int category, int[] opacities) {
        super(id);
        this.category = category;
        this.opacities = opacities;
        model = new MiniatureModelGamma(id);
    }

    public int getCategory() {
        return category;
    }

    public int getLayerCount() {
        return opacities.length;
    }

    public int getLayerOpacity(int layer) {
        return opacities[layer];
    }

    /**
     * The raw SVG resource of a layer; 0 when the resource is missing.
     */
    public int getLayerId(int layer) {
        Context context = AppCore.getAppContext();
        String name = opacities.length == 1
                ? String.format(Locale.US, "shape_%1$02d", getId() + 1)
                : String.format(Locale.US, "shape_%1$02d_%2$d", getId() + 1, layer + 1);
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }

    /**
     * The colour a layer is blended with: white at the layer's opacity.
     */
    public int getLayerColor(int layer) {
        int alpha = opacities[layer] * 255 / 100;
        return (alpha << 24) | 0xFFFFFF;
    }

    @Override
    public MiniatureModel getModel() {
        return model;
    }
}
