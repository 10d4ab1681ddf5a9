package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a category of presets.
 */
public class ConfigTabContentPresetCategory extends ConfigTabContent {
    @Override
    public ConfigTabContentPresetCategory makeCopy() {
        return this;
    }
}
