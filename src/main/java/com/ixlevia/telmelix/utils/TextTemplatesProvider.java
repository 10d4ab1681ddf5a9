/*
 * Lists six fixed template group ids and maps each one to a range of template ids that
 * MagicTemplateLoader loads. It also reads the review styles as integer pairs from the source
 * named text_styles.review.
 */
package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.utils.stats.IntPairLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

class TextTemplatesProvider {
    List<Integer> getTemplateIds() {
        List<Integer> templateIds = new ArrayList<>();
        templateIds.add(16);
        templateIds.add(28);
        templateIds.add(30);
        templateIds.add(31);
        templateIds.add(35);
        templateIds.add(45);

        return templateIds;
    }

    /**
     * The cases match the ids in getTemplateIds, and any other id gives an empty list. For
     * example, 31 loads ColorUtils.getIdRange(401, 408).
     */
    List<TextEditorMagicTemplate> getTemplates(int id) {
        switch (id) {
            case 16:
                return MagicTemplateLoader.load(ColorUtils.getIdRange(101, 112));
            case 28:
                return MagicTemplateLoader.load(ColorUtils.getIdRange(201, 210));
            case 30:
                return MagicTemplateLoader.load(ColorUtils.getIdRange(301, 312));
            case 31:
                return MagicTemplateLoader.load(ColorUtils.getIdRange(401, 408));
            case 35:
                return MagicTemplateLoader.load(ColorUtils.getIdRange(501, 508));
            case 45:
                return MagicTemplateLoader.load(ColorUtils.getIdRange(701, 714));
            default:
                return Collections.emptyList();
        }
    }

    Map<Integer, Integer> getReviewStyles() {
        return IntPairLoader.loadIntPairs("text_styles.review");
    }
}
