package listener;

import com.ixlevia.telmelix.utils.config.Banner;

/** A screen that opens what a tapped banner of a banner carousel (GallaTecView) advertises. */
public interface BannerClickListener {
    void onBannerClick(Banner banner);
}
