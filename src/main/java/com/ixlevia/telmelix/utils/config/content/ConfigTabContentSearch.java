package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows the search field.
 */
public class ConfigTabContentSearch extends ConfigTabContent {
    @Override
    public ConfigTabContentSearch makeCopy() {
        return this;
    }
}
