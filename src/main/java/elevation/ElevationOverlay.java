package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import colors.ThemeColors;

import resources.ThemeAttr;

import theme.ThemeAttributes;

/**
 * A helper class for applying elevation overlays to surface colors.
 *
 * <p>When enabled, a surface color is blended with the {@code ?elevationOverlayColor} attribute,
 * with an opacity that grows with the elevation, and additionally with the
 * {@code ?elevationOverlayAccentColor} attribute if one is set.
 */
public class ElevationOverlay {

  /**
   * The alpha (0-255) of the accent color overlay.
   **/
  private static final int OVERLAY_ACCENT_COLOR_ALPHA = Math.round(5.1f);

  /**
   * Whether the elevation overlay feature is enabled.
   */
  private final boolean enabled;

  /**
   * The base color of the surface, onto which the elevation overlay should be applied.
   */
  private final int surfaceColor;

  /**
   * The overlay color that indicates the elevation.
   */
  private final int overlayColor;

  /**
   * An accent color overlay to apply when the elevation is greater than 0.
   */
  private final int accentColor;

  /**
   * The display density, used to convert the elevation from pixels to dp.
   */
  private final float density;

  /**
   * Creates an instance from the theme context.
   *
   * @param context - context used to get theme attributes
   */
  public ElevationOverlay(Context context) {
    // A theme without these attributes gets the feature disabled and colors of 0.
    this(
        ThemeAttributes.resolveBoolean(context, ThemeAttr.elevationOverlayEnabled, false),
        ThemeColors.getColor(context, ThemeAttr.elevationOverlayColor, 0),
        ThemeColors.getColor(context, ThemeAttr.elevationOverlayAccentColor, 0),
        ThemeColors.getColor(context, ThemeAttr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  /**
   * Instantiates an ElevationOverlay, manually specifying parameters rather than reading them
   * from the theme.
   *
   * @param enabled      whether this {@link ElevationOverlay} is enabled
   * @param overlayColor the color overlay to apply when the elevation &gt; 0
   * @param accentColor  an extra color overlay to apply when the elevation is greater than 0, or
   *                     {@code Color.TRANSPARENT} for none.
   * @param surfaceColor the color of the surface, e.g. {@code R.attr.colorSurface}, which is
   *                     the color the overlay is applied on to
   * @param density      the display density used to convert the elevation to dp
   */
  public ElevationOverlay(
      boolean enabled, int overlayColor, int accentColor, int surfaceColor, float density) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.density = density;
  }

  /**
   * Returns whether the given color, ignoring its alpha, is the surface color.
   */
  private boolean isSurfaceColor(int color) {
    // Alpha is forced to 255 on the input only, so a surfaceColor whose alpha is below 255 never
    // matches.
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }

  /**
   * Calculates the alpha of the overlay to apply on a surface with the elevation
   * {@code elevation}.
   *
   * @param elevation the elevation of the surface, in pixels
   */
  public float calculateOverlayAlpha(float elevation) {
    // A non-positive density would make the dp conversion meaningless. A non-positive elevation
    // gets no overlay.
    if (density <= 0 || elevation <= 0f) {
      return 0f;
    }
    // The overlay alpha grows logarithmically with the elevation in dp: about 5.1% at 1dp and
    // about 16% at 24dp.
    float elevationDip = elevation / density;
    // At 24dp, ln(25) ≈ 3.22, and 4.5 × 3.22 + 2 ≈ 16.5, giving 0.165. Just above 0 the alpha
    // jumps from 0 to about 2%.
    float result = (4.5f * (float) Math.log1p(elevationDip) + 2f) / 100f;
    return Math.min(result, 1f);
  }

  /**
   * Overlays the overlay color, and the accent color if set, on the given {@code color}.
   */
  public int blendOverlay(int color, float elevation) {
    float alphaFloat = calculateOverlayAlpha(elevation);
    // The caller's alpha is kept here and put back on the result at the end.
    int alpha = Color.alpha(color);

    // Blending is done on the opaque color, so the overlay math ignores the input alpha.
    int withoutAlpha = ColorUtils.setAlphaComponent(color, 255);
    int colorBackgroundWithElevationOverlay = ThemeColors.layer(withoutAlpha, overlayColor, alphaFloat);

    // If the overall elevation is greater than 0, apply an additional accent color overlay if set.
    if (alphaFloat > 0 && accentColor != Color.TRANSPARENT) {
      // alphaFloat is above 0 only when both elevation and density are positive, so the accent
      // never tints an unelevated surface.
      colorBackgroundWithElevationOverlay =
          ThemeColors.compositeColors(
              colorBackgroundWithElevationOverlay,
              ColorUtils.setAlphaComponent(accentColor, OVERLAY_ACCENT_COLOR_ALPHA));
    }

    return ColorUtils.setAlphaComponent(colorBackgroundWithElevationOverlay, alpha);
  }

  /**
   * If enabled and {@code color} is the surface color, overlays it with the color overlays for
   * the elevation. Otherwise, this color is returned as is.
   *
   * @param color     the color to apply the overlay to
   * @param elevation the relevant elevation to use for the color overlay
   */
  public int applyOverlay(int color, float elevation) {
    // Colors other than the surface color pass through unchanged, whatever the elevation.
    if (enabled && isSurfaceColor(color)) {
      return blendOverlay(color, elevation);
    } else {
      return color;
    }
  }

  /**
   * Calculates the surface color to use for a component with a specified elevation.
   *
   * @param elevation the elevation of this surface, in pixels, for which to calculate a
   *                  surface color.
   */
  public int getSurfaceOverlay(float elevation) {
    // This is overlaid only when enabled and surfaceColor is fully opaque, since isSurfaceColor
    // compares it against itself at alpha 255.
    return applyOverlay(surfaceColor, elevation);
  }

  /**
   * Returns whether the elevation overlay feature is enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

}
