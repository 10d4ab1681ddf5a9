package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a row of tags.
 */
public class ConfigTabContentTags extends ConfigTabContent {
    @Override
    public ConfigTabContentTags makeCopy() {
        return this;
    }
}
