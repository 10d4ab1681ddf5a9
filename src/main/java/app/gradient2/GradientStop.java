/*
 * Holds one gradient stop, a float threshold and a packed ARGB int color, and converts it to and
 * from a JSON object keyed "mThreshold" and "mColor"; GradientSettings reads and writes lists of
 * these.
 */
package app.gradient2;

import android.graphics.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object which holds color and threshold for a gradient.
 *
 * <p>Instances of this class are JSON-serializable.</p>
 */
public class GradientStop {
    private float threshold;
    private int color;

    public GradientStop(float threshold, int color) {
        this.threshold = threshold;
        this.color = color;
    }

    public GradientStop(float threshold, String color) {
        this.threshold = threshold;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so this
        // constructor fails rather than storing any default color.
        this.color = Color.parseColor(color);
    }

    /**
     * A missing "mThreshold" yields NaN and a missing "mColor" yields 0, because optDouble and
     * optInt fall back to those values.
     */
    public GradientStop(JSONObject jo) {
        threshold = (float) jo.optDouble("mThreshold");
        color = jo.optInt("mColor");
    }

    public int getColor() {
        return color;
    }

    public float getThreshold() {
        return threshold;
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("mColor", color);
            if (!Float.isNaN(threshold)) {
                jo.put("mThreshold", threshold);
            }
        } catch (JSONException ignore) {
        }
        return jo;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }
}
