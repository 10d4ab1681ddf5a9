package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a row of presets.
 */
public class ConfigTabContentPresets extends ConfigTabContent {
    @Override
    public ConfigTabContentPresets makeCopy() {
        return this;
    }
}
