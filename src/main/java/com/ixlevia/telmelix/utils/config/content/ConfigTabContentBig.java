package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a big banner.
 */
public class ConfigTabContentBig extends ConfigTabContent {
    @Override
    public ConfigTabContentBig makeCopy() {
        return this;
    }
}
