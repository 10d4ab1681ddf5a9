package com.ixlevia.telmelix.utils;

import com.ixlevia.telmelix.utils.config.Banner;

import java.util.function.Function;

/**
 * The pack that a config banner shows.
 */
public final class BannerPacksMapper implements Function<Banner, Integer> {

    @Override
    public Integer apply(Banner banner) {
        return banner.getPackId();
    }
}
