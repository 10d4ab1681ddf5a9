/*
 * Picks a random gradient or texture id by drawing a uniform index into the full list that the
 * gradient manager or texture repository returns, with a fresh Random on each call.
 */
package com.ixlevia.telmelix.collage.utils;

import com.ixlevia.telmelix.data.Miniature;
import com.ixlevia.telmelix.utils.GradientManager;
import com.ixlevia.telmelix.utils.IdProvider;
import com.ixlevia.telmelix.utils.TextureRepository;

import java.util.Random;
import java.util.Vector;

public class RandomResourcePicker extends IdProvider {
    @Override
    public int getRandomGradientId() {
        Vector<Miniature> miniatures = GradientManager.getInstance().getAllGradients();

        // An empty list throws here, because nextInt needs a positive bound.
        return miniatures.elementAt(new Random().nextInt(miniatures.size())).getId();
    }

    @Override
    public int getRandomTextureId() {
        Vector<Miniature> miniatures = TextureRepository.getInstance().getTextureList(false);

        return miniatures.elementAt(new Random().nextInt(miniatures.size())).getId();
    }
}
