package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a list of tools with banners.
 */
public class ConfigTabContentInstrumentListWithBanners extends ConfigTabContent {
    @Override
    public ConfigTabContentInstrumentListWithBanners makeCopy() {
        return this;
    }
}
