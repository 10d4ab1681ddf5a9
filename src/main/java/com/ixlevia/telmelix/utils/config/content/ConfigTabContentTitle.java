package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a section title.
 */
public class ConfigTabContentTitle extends ConfigTabContent {
    @Override
    public ConfigTabContentTitle makeCopy() {
        return this;
    }
}
