package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows a grid of tools.
 */
public class ConfigTabContentInstrumentsGrid extends ConfigTabContent {
    @Override
    public ConfigTabContentInstrumentsGrid makeCopy() {
        return this;
    }
}
