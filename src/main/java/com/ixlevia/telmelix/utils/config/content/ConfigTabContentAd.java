package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows an ad slot.
 */
public class ConfigTabContentAd extends ConfigTabContent {
    @Override
    public ConfigTabContentAd makeCopy() {
        return this;
    }
}
