package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a row of banners.
 */
public class ConfigTabContentBanners extends ConfigTabContent {
    @Override
    public ConfigTabContentBanners makeCopy() {
        return this;
    }
}
