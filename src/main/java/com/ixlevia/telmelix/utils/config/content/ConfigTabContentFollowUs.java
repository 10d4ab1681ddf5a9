package com.ixlevia.telmelix.utils.config.content;

/**
 * A config tab block that shows the social network links.
 */
public class ConfigTabContentFollowUs extends ConfigTabContent {
    @Override
    public ConfigTabContentFollowUs makeCopy() {
        return this;
    }
}
