package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a long banner.
 */
public class ConfigTabContentLong extends ConfigTabContent {
    @Override
    public ConfigTabContentLong makeCopy() {
        return this;
    }
}
