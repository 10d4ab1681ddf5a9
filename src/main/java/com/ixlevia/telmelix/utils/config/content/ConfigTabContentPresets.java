package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a row of presets: the editor block (sku, title and preset names) under
 * the type "presets", the one the loader registers for it.
 */
public class ConfigTabContentPresets extends ConfigTabContentEditor {
    @Override
    public ConfigTabContentPresets makeCopy() {
        return this;
    }
}
