/*
 * Builds preview and banner URLs for packs, branching on the numeric content type. Types 17 and 18
 * map to style preview JPEGs. Type 21 maps to a video effect preview, a JPEG from resolveFolderUrl
 * and an MP4 from getFolderUrl. Every other type maps to a ps_banners JPEG named by SKU, placed in
 * a language folder when the pack manager reports a localized preview.
 */
package com.ixlevia.telmelix.net;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.data.PackItem;

import java.util.Locale;

public class PreviewUrlProvider extends PackUrlResolver {

    /** The download server's address, the setting pack_cdn_url. */
    private static String getCdnUrl() {
        return AppCore.getAppContext().getString(R.string.pack_cdn_url);
    }

    /**
     * new Locale(x).getLanguage() gives the same form that Locale.getDefault() reports, so the
     * comparison holds. For example, a French Canadian default gives "fr", while any language
     * outside the six gives "".
     */
    private static String getLanguageCode() {
        String code = "";
        String language = Locale.getDefault().getLanguage();

        if (language.equals(new Locale("de").getLanguage())) {
            code = "de";
        } else if (language.equals(new Locale("es").getLanguage())) {
            code = "es";
        } else if (language.equals(new Locale("fr").getLanguage())) {
            code = "fr";
        } else if (language.equals(new Locale("it").getLanguage())) {
            code = "it";
        } else if (language.equals(new Locale("pt").getLanguage())) {
            code = "pt";
        } else if (language.equals(new Locale("ru").getLanguage())) {
            code = "ru";
        }

        return code;
    }

    @Override
    public String resolvePackUrl(final PackItem<?> pack) {
        return resolveFolderUrl(pack, "");
    }

    @Override
    public String resolveFolderUrl(final PackItem<?> pack, final String folder) {
        if (pack.getContentType() == 18 || pack.getContentType() == 17) {
            return getCdnUrl() + "biz/previews/3/style_preview_" + pack.getPackId() + ".jpg";
        } else if (pack.getContentType() == 21) {
            return getCdnUrl() + "videoeffects/previews/1/preview_" + pack.getPackId() + ".jpg";
        } else {
            // localized packs take their banner from the language folder
            String languageCode = getLanguageCode();
            String folderPath = !languageCode.isEmpty() && AppCore.getPackManager().hasLocalizedPreview(pack.getPackId()) ?
                    languageCode + "/" :
                    !folder.isEmpty() && !folder.endsWith("/") ? folder + "/" : folder;
            return getCdnUrl() + "ps_banners/" + folderPath + pack.getSku() + ".jpg";
        }
    }

    @Override
    public String getBaseUrl() {
        return getCdnUrl() + "previews/";
    }

    @Override
    public String getFolderUrl(final PackItem<?> pack, final String folder) {
        // Only type 21 is handled here, and every other type defers to the parent's folder URL.
        if (pack.getContentType() == 21) {
            return getCdnUrl() + "videoeffects/previews/1/preview_" + pack.getPackId() + ".mp4";
        } else {
            return super.getFolderUrl(pack, folder);
        }
    }

    @Override
    public String getSizeFolder(final boolean isSmall) {
        final StringBuilder url = new StringBuilder();
        url.append(getCdnUrl());
        url.append("presets/3/");

        // Small previews live in a "small/" subfolder of the same presets path.
        if (isSmall) {
            url.append("small/");
        }
        return url.toString();
    }

}
