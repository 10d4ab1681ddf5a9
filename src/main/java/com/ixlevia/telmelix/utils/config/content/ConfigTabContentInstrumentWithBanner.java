package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows one tool with its banner.
 */
public class ConfigTabContentInstrumentWithBanner extends ConfigTabContent {
    @Override
    public ConfigTabContentInstrumentWithBanner makeCopy() {
        return this;
    }
}
