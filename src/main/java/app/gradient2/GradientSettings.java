/*
 * Bundles a gradient's mode, angle, padding, spread, step count and stops, and hands the stops and
 * angle to renderers through GradientInfo. Stops come either as an array or from JSON whose
 * "mColors" array holds GradientStop objects; toJson writes only that array, so the other fields
 * do not survive a JSON round trip.
 */
package app.gradient2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradientSettings implements GradientInfo {
    /**
     * mode is the only field that can change after construction.
     */
    private int mode;

    private final double angle;
    private final GradientStop[] colors;
    private final int padding;
    private final int spread;
    private final int steps;

    public GradientSettings(int mode, double angle, String colorsJson, int padding, int spread, int steps) {
        this.mode = mode;
        this.angle = angle;
        this.padding = padding;
        this.spread = spread;
        this.steps = steps;
        try {
            // If "mColors" is absent, array is null and the next line throws NullPointerException,
            // which the JSONException handler below does not catch.
            JSONArray array = new JSONObject(colorsJson).optJSONArray("mColors");
            colors = new GradientStop[array.length()];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = new GradientStop(array.optJSONObject(i));
            }
        } catch (JSONException e) {
            // Malformed JSON is rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public GradientSettings(int mode, double angle, GradientStop[] colors, int padding, int spread, int steps) {
        this.mode = mode;
        this.angle = angle;
        // The array is kept by reference and getColors returns it as-is, so changes to its stops
        // show up in later renders.
        this.colors = colors;
        this.padding = padding;
        this.spread = spread;
        this.steps = steps;
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        JSONArray ja = new JSONArray();
        try {
            for (int i = 0; i < colors.length; i++) {
                ja.put(i, colors[i].toJson());
            }
            object.put("mColors", ja);
        } catch (JSONException ignore) {
        }
        return object.toString();
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public GradientStop[] getColors() {
        return colors;
    }

    @Override
    public double getDefaultAngle() {
        return angle;
    }

}
