package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a preview row.
 */
public class ConfigTabContentPreview extends ConfigTabContent {
    @Override
    public ConfigTabContentPreview makeCopy() {
        return this;
    }
}
