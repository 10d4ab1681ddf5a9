/*
 * Keeps a static, ordered catalogue of output size presets, built when the class loads from app
 * resources and fixed pixel sizes. Each preset caps a photo at a maximum size and raises it to a
 * minimum size by returning a single scale factor. getTemplateNames puts a "free" entry in front
 * of the presets, so its positions are one higher than the template indexes that getTemplateSize
 * and getScaleForTemplate take. getScale uses selectedIndex, which stays 0 in this class.
 */
package com.ixlevia.telmelix.data;

import com.ixlevia.telmelix.R;
import com.ixlevia.telmelix.core.AppCore;
import com.ixlevia.telmelix.core.PSApplication;
import logging.Logger2;

import java.util.ArrayList;
import java.util.List;

public class SizeTemplates {
    /**
     * Filled only by the static block; list positions follow the order of the add calls there.
     */
    private static final List<SizeTemplate> templates = new ArrayList<>();

    /**
     * Read once during class initialization, so the app context must already be available the
     * first time this class is touched.
     */
    private static final int sizeSmall = AppCore.getAppContext().getResources().getDimensionPixelSize(R.dimen.template_size_small);
    private static final int sizeMedium = AppCore.getAppContext().getResources().getDimensionPixelSize(R.dimen.template_size_medium);
    private static final int sizeLarge = AppCore.getAppContext().getResources().getDimensionPixelSize(R.dimen.template_size_large);
    private static final int sizeXLarge = AppCore.getAppContext().getResources().getDimensionPixelSize(R.dimen.template_size_xlarge);

    /**
     * Nothing in this class assigns it after its initializer, so getScale always uses the first
     * template.
     */
    private static int selectedIndex = 0;

    /**
     * A width and height of -1 mean there is no maximum size. The min fields set the scale-up
     * floor, and the ratio fields are stored but no method here reads them.
     */
    private static class SizeTemplate {
        String title;
        int width;
        int height;
        int minWidth;
        int minHeight;
        int ratioWidth;
        int ratioHeight;

        public SizeTemplate(String title, int width, int height, int minWidth, int minHeight, int ratioWidth, int ratioHeight) {
            this.title = title;
            this.width = width;
            this.height = height;
            this.minWidth = minWidth;
            this.minHeight = minHeight;
            this.ratioWidth = ratioWidth;
            this.ratioHeight = ratioHeight;
        }

        public String getDisplayName() {
            // A -1 side is shown as 2000. For example, the profile preset displays as "title
            // (2000x2000)".
            int w = width == -1 ? 2000 : width;
            int h = height == -1 ? 2000 : height;
            return title + " (" + w + "x" + h + ")";
        }

        /**
         * Applies the same -1 to 2000 substitution and returns a new array on each call.
         */
        public int[] getSize() {
            int w = width == -1 ? 2000 : width;
            int h = height == -1 ? 2000 : height;
            return new int[]{w, h};
        }

        /**
         * Scale-down is tested before scale-up, so when either side is over the maximum, the min
         * sizes are not consulted. For a 1200x1200 cap and a 2400x1800 photo, the result is
         * min(0.5, 0.667) = 0.5, giving 1200x900.
         */
        public float getScale(float photoWidth, float photoHeight) {
            if (width == -1) {
                // Unbounded preset: only the minimum applies. With a 150x150 minimum, a 100x300
                // photo gives max(1.5, 0.5) = 1.5, giving 150x450.
                if (photoWidth < minWidth || photoHeight < minHeight) {
                    Logger2.d("::::: SizeTemplates: need scale up photo");
                    return Math.max(minWidth / photoWidth, minHeight / photoHeight);
                } else {
                    return 1f;
                }
            } else {
                if (photoWidth > width || photoHeight > height) {
                    Logger2.d("::::: SizeTemplates: need scale down photo");
                    return Math.min(width / photoWidth, height / photoHeight);
                } else if (photoWidth < minWidth || photoHeight < minHeight) {
                    Logger2.d("::::: SizeTemplates: need scale up photo");
                    return Math.max(minWidth / photoWidth, minHeight / photoHeight);
                } else  {
                    return 1f;
                }
            }
        }
    }

    static {
        // The four resource-sized presets set their minimum equal to their maximum. Small and
        // large are portrait, with height = width × 1.41 truncated, so a width of 1000 gives 1410.
        // Medium and xlarge are landscape, with height = width / 1.41.
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_small), sizeSmall,
                (int) (sizeSmall * 1.41f), sizeSmall, (int) (sizeSmall * 1.41f), 100, 141));

        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_medium), sizeMedium,
                (int) (sizeMedium / 1.41f), sizeMedium, (int) (sizeMedium / 1.41f), 141, 100));

        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_large), sizeLarge,
                (int) (sizeLarge * 1.41f), sizeLarge, (int) (sizeLarge * 1.41f), 100, 141));

        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_xlarge), sizeXLarge,
                (int) (sizeXLarge / 1.41f), sizeXLarge, (int) (sizeXLarge / 1.41f), 141, 100));

        // Fixed pixel presets follow. Where the minimum is below the maximum, photos between the
        // two keep their size (scale 1).
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_story_instagram), 1080, 1920, 1080, 1920, 9, 16));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_instagram_portrait), 1080, 1350, 1080, 1350, 4, 5));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_instagram_square), 1200, 1200, 1080, 1080, 1, 1));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_instagram_landscape), 1080, 566, 1080, 566, 191, 100));
        // The -1 sizes make this preset unbounded above; it only scales up to 150x150.
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_instagram_profile), -1, -1, 150, 150, 1, 1));


        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_youtube_list), 1280, 720, 640, 360, 16, 9));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_youtube_channel), 2560, 1440, 1546, 423, 16, 9));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_facebook_application_icon), 1200, 630, 1200, 630, 19, 10));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_facebook_free_from), 1200, 675, 820, 312, 16, 9));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_facebook_avatar), 340, 340, 170, 170, 1, 1));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_vk_application_icon), 1200, 630, 1200, 630, 19, 10));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_etsy_small_banner), 1000, 1500, 1000, 1500, 2, 3));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_etsy_big_banner), 1000, 2100, 1000, 2100, 10, 21));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_etsy_thumbnail), 1000, 1000, 1000, 1000, 1, 1));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_twitter_preview), 1920, 1080, 1920, 1080, 16, 9));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_linkedin_personal_cover), 1590, 400, 1590, 400, 159, 40));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_linkedin_post), 800, 2000, 200, 500, 2, 5));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_whatsapp), 1200, 675, 1200, 675, 16, 9));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_snapchat_top_banner), 3000, 1000, 1500, 500, 3, 1));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_snapchat_bottom_banner), 500, 500, 500, 500, 1, 1));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_tumblr_blog_headers), 1920, 1200, 1920, 1200, 16, 10));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_tumblr_cards), 1080, 1920, 1080, 1920, 9, 16));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_pinterest_cinema_view), 2120, 1192, 480, 270, 16, 9));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_pinterest_square_cinema_view), 1000, 1000, 250, 250, 1, 1));
        templates.add(new SizeTemplate(AppCore.getAppContext().getString(R.string.size_templates_pinterest_story_pins), -1, -1, 192, 192, 1, 1));
    }

    /**
     * The returned array is one longer than the list. Index 0 holds the "free" label, so the name
     * at index i describes template i - 1.
     */
    public static String[] getTemplateNames() {
        int templatesSize = templates.size();
        String[] titles = new String[templatesSize + 1];
        titles[0] = PSApplication.getInstance().getString(R.string.size_templates_free);
        for (int i = 0; i < templates.size(); i++) {
            titles[i + 1] = templates.get(i).getDisplayName();
        }
        return titles;
    }

    /**
     * Takes a template index, not a name index. An out-of-range index makes ArrayList.get throw
     * IndexOutOfBoundsException.
     */
    public static int[] getTemplateSize(int index) {
        return templates.get(index).getSize();
    }

    public static float getScale(float photoWidth, float photoHeight) {
        return getScaleForTemplate(photoWidth, photoHeight, selectedIndex);
    }

    public static float getScaleForTemplate(float photoWidth, float photoHeight, int templateIndex) {
        return templates.get(templateIndex).getScale(photoWidth, photoHeight);
    }
}
