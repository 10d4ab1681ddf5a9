package colors;

import android.graphics.Color;

/**
 * Mixes two colours half and half, channel by channel (alpha included).
 */
public final class ColorMixer {
    private ColorMixer() {
    }

    public static int mix(int color, int other) {
        return Color.argb(
                (Color.alpha(color) + Color.alpha(other)) / 2,
                (Color.red(color) + Color.red(other)) / 2,
                (Color.green(color) + Color.green(other)) / 2,
                (Color.blue(color) + Color.blue(other)) / 2);
    }
}
