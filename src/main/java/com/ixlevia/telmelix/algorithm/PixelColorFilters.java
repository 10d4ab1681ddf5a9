/*
 * Color corrections that work in place on packed ARGB int arrays: each method unpacks red, green
 * and blue from every pixel, shifts channels by a rule scaled by amount, and writes back any pixel
 * it changes with alpha forced to 255. Most methods change only pixels that pass a channel test,
 * while shiftBlue*, blueMix* and boostGreen rewrite every pixel. Paired Up/Down methods use the
 * same formula with opposite sign, sometimes with different gains. The methods share no state, so
 * they can be chained on one array in any order.
 */
package com.ixlevia.telmelix.algorithm;

/**
 * Contains algorithms for color correction
 *
 */
public class PixelColorFilters {

    // COLOR CORRECTION, TINT-series of functions
    public static void tintGreenUp(float amount, int [] pixels) {
        // Only pixels with blue above red change; when red is below 32 the gain is
        // amount*(0.8*blue - green), applied only while green is under blue, otherwise
        // 0.3*amount*(blue - 0.5*red). Example, amount 1, r=100, g=50, b=200: 0.3*(200 - 50) = 45,
        // so green becomes 95.
        int size = pixels.length;
        int a = 255;
        double bShiftGain = 0.3 * amount;
        double rShiftGain;
        int red, green, blue;
        int i;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (blue > red) {
                if (red < 32) {
                    if (green < blue) {
                        rShiftGain = amount * (0.8 * blue - green);
                        green += (int) rShiftGain;
                    }
                } else  {
                    rShiftGain = bShiftGain * (blue * 1.0f - 0.5f * red);
                    green += (int) rShiftGain;
                }
                // Clamping to 0..255 before packing keeps a negative or oversized green from
                // spilling into the red and alpha bytes.
                green = (green <= 255) ? ((green >= 0) ? green : 0) : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void tintGreenDown(float amount, int [] pixels) {
        // Subtracts the same shift as tintGreenUp with a 0.75 gain on the red-at-least-32 branch;
        // for r=100, g=50, b=200 at amount 1 the shift is 112 (112.5 truncated), so green 50 - 112
        // = -62 is clamped to 0.
        int size = pixels.length;
        int a = 255;
        double bShiftGain = 0.75 * amount;
        double rShiftGain;
        int red, green, blue;
        int i;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (blue > red) {
                if (red < 32) {
                    if (green < blue) {
                        rShiftGain = amount * (0.8 * blue - green);
                        green -= (int) rShiftGain;
                    }
                } else  {
                    rShiftGain = bShiftGain * (blue * 1.0f - 0.5f * red);
                    green -= (int) rShiftGain;
                }
                green = (green <= 255) ? ((green >= 0) ? green : 0) : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void brightenGreen(float amount, int [] pixels) {
        // Adds a fixed step to green on blue-dominant pixels: 60*amount when red is below 16, else
        // 25*amount, so amount 0.5 with red 10 adds 30; the result is capped at 255.
        int size = pixels.length;
        int a = 255, i;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (blue > red) {
                int max_shift = (red < 16) ? 60 : 25;
                green += (int) (max_shift * amount);
                green = (green <= 255) ? green : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void dimGreen(float amount, int [] pixels) {
        // Subtracts the same step as brightenGreen and floors green at 0; amount 1, r=20, g=30
        // gives 30 - 25 = 5.
        int size = pixels.length;
        int a = 255, i;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (blue > red) {
                int max_shift = (red < 16) ? 60 : 25;
                green -= (int) (max_shift * amount);
                green = (green >= 0) ? green : 0;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void shiftBlueUp(float amount, int [] pixels) {
        // Every pixel changes: blue moves by 0.775*amount*(green - red), so greener pixels gain
        // blue and redder ones lose it; amount 1, r=50, g=150, b=100 gives 100 + 77 = 177.
        int size = pixels.length;
        int a = 255, i;
        double rbGain = 0.775 * amount;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            blue += (int) (rbGain * (green - red));
            blue = (blue <= 255) ? ((blue >= 0) ? blue : 0) : 255;
            pixels[i] = a << 24 | red << 16 | green << 8 | blue;
        }
    }

    public static void shiftBlueDown(float amount, int [] pixels) {
        // Opposite direction with a 0.25 gain; the same pixel loses 25, leaving blue 75.
        int size = pixels.length;
        int a = 255, i;
        double rbGain = 0.25 * amount;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            blue -= (int) (rbGain * (green - red));
            blue = (blue <= 255) ? ((blue >= 0) ? blue : 0) : 255;
            pixels[i] = a << 24 | red << 16 | green << 8 | blue;
        }
    }

    // COLOR CORRECTION, CISH-series of functions
    public static void redCurveUp(float amount, int [] pixels) {
        int size = pixels.length;
        int a = 255, i;
        int amplitude = 35;
        double rGain = amount * 1.0;
        // pb*x*x + pc*x equals pb*x*(x - 255), a curve that is zero at 0 and 255; the denominator
        // is 128*(128 - 255), so the curve reaches exactly amplitude at x = 128 and is positive in
        // between.
        float pb = amplitude / (16384 - 128 * 255.0f);
        float pc = -pb * 255;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            // Only red-dominant pixels whose green is below 64 are touched.
            if (red > green && green < 64) {
                double func_gain;
                if (blue > green) {
                    func_gain = pb * red * red + pc * red;
                } else {
                    // When blue does not exceed green the curve is skipped for a flat -10, so this
                    // method lowers red by 10*amount on those pixels; amount 1, r=128, g=20, b=60
                    // instead takes the curve and gains 35, giving 163.
                    func_gain = -10.0;
                }
                red += (int) (rGain * func_gain);
                red = (red <= 255) ? ((red >= 0) ? red : 0) : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void redCurveDown(float amount, int [] pixels) {
        // Subtracts the same curve as redCurveUp, so the flat -10 branch here raises red by
        // 10*amount on pixels whose blue is not above green.
        int size = pixels.length;
        int a = 255, i;
        int amplitude = 35;
        double rGain = amount * 1.0;
        float pb = amplitude / (16384 - 128 * 255.0f);
        float pc = -pb * 255;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (red > green && green < 64) {
                double func_gain;
                if (blue > green) {
                    func_gain = pb * red * red + pc * red;
                } else {
                    func_gain = -10.0;
                }
                red -= (int) (rGain * func_gain);
                red = (red <= 255) ? ((red >= 0) ? red : 0) : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void greenCurveUp(float amount, int [] pixels) {
        // Applies the curve to green with amplitude 50 at green 128, scaled by 0.75*amount, on
        // pixels where green is below 180, red and blue; at amount 1 green 128 rises by 37 (37.5
        // truncated). Only the 255 cap is checked.
        int size = pixels.length;
        int a = 255, i;
        int amplitude = 50;
        double gGain = amount * 0.75;
        float pb = amplitude / (16384 - 128 * 255.0f);
        float pc = -pb * 255;
        double func_gain;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (green < 180 && red > green && green < blue) {
                func_gain = pb * green * green + pc * green;
                green += (int) (gGain * func_gain);
                green = (green <= 255) ? green : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void greenCurveDown(float amount, int [] pixels) {
        // Same curve subtracted with a 0.65 gain; green 128 at amount 1 drops by 32, floored at 0.
        int size = pixels.length;
        int a = 255, i;
        int amplitude = 50;
        double gGain = amount * 0.65;
        float pb = amplitude / (16384 - 128 * 255.0f);
        float pc = -pb * 255;
        double func_gain;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (green < 180 && red > green && green < blue) {
                func_gain = pb * green * green + pc * green;
                green -= (int) (gGain * func_gain);
                green = (green >= 0) ? green : 0;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void blueCurveUp(float amount, int [] pixels) {
        // Applies the amplitude-50 curve to blue on pixels where blue exceeds both green and red
        // and green is below 180; at amount 1 blue 128 rises by 50, capped at 255.
        int size = pixels.length;
        int a = 255, i;
        int amplitude = 50;
        double bGain = amount * 1.0;
        float pb = amplitude / (16384 - 128 * 255.0f);
        float pc = -pb * 255;
        double func_gain;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (green < 180 && blue > green && red < blue) {
                func_gain = pb * blue * blue + pc * blue;
                blue += (int) (bGain * func_gain);
                blue = (blue <= 255) ? blue : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void blueCurveDown(float amount, int [] pixels) {
        // Same curve subtracted from blue, floored at 0.
        int size = pixels.length;
        int a = 255, i;
        int amplitude = 50;
        double bGain = amount * 1.0;
        float pb = amplitude / (16384 - 128 * 255.0f);
        float pc = -pb * 255;
        double func_gain;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (green < 180 && blue > green && red < blue) {
                func_gain = pb * blue * blue + pc * blue;
                blue -= (int) (bGain * func_gain);
                blue = (blue >= 0) ? blue : 0;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    // COLOR CORRECTION Global correction translate function
    public static void boostGreen(float amount, int [] pixels) {
        // For pixels with red above blue, green moves 0.85*amount of the way toward red; amount 1,
        // r=200, g=100 gives 100 + 85 = 185. Pixels failing the test are still rewritten, which
        // only sets alpha to 255.
        int size = pixels.length;
        int a = 255, i;
        double shift_amplitude = amount;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (red > blue) {
                green += (int) ((red - green) * 0.85 * shift_amplitude);
            }
            pixels[i] = a << 24 | red << 16 | green << 8 | blue;
        }
    }

    public static void blueMixUp(float amount, int [] pixels) {
        // Every pixel: blue shifts by 0.75*amount*(red - green); amount 1, r=200, g=100, b=50
        // gives 50 + 75 = 125.
        int size = pixels.length;
        int a = 255, i;
        double shiftAmplitude = amount * 0.75;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            blue += (int) (shiftAmplitude * (red - green));
            blue = (blue <= 255) ? ((blue >= 0) ? blue : 0) : 255;
            pixels[i] = a << 24 | red << 16 | green << 8 | blue;
        }
    }

    public static void blueMixDown(float amount, int [] pixels) {
        // Same shift subtracted; that pixel gives 50 - 75 = -25, clamped to 0.
        int size = pixels.length;
        int a = 255, i;
        double shiftAmplitude = amount * 0.75;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            blue -= (int) (shiftAmplitude * (red - green));
            blue = (blue <= 255) ? ((blue >= 0) ? blue : 0) : 255;
            pixels[i] = a << 24 | red << 16 | green << 8 | blue;
        }
    }

    // COLOR CORRECTION Apply additional intensity offset in white-range of the histogram only
    public static void addLuminanceOffset(float amount, int [] pixels) {
        // Only pixels with all three channels above 128 change. The offset -0.5729166...*(r + g +
        // b) + 220 is zero at a sum of 384, and qualifying pixels sum to at least 387, so a
        // positive amount never raises them and lowers whiter ones most.
        int size = pixels.length;
        int a = 255, i;
        double amplitude = amount * 1.0;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (blue > 128 && red > 128 && green > 128) {
                // The same offset is added to all three channels; white (sum 765) at amount 1 gets
                // (int)(-218.28) = -218, taking each channel to 37.
                int shift_gain = (int) (amplitude * (-0.5729166666666666 * (red + green + blue) + 220.0));
                red += shift_gain * 1;
                red = (red >= 0) ? red : 0;
                green += shift_gain * 1;
                green = (green >= 0) ? green : 0;
                blue += shift_gain * 1;
                blue = (blue >= 0) ? blue : 0;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void redLuminanceDown(float amount, int [] pixels) {
        // Subtracts 0.5*amount of the addLuminanceOffset offset from red alone; as that offset is
        // not positive here, red goes up: r=g=b=150 gives offset -37.81, half is -18 after
        // truncation, red becomes 168, capped at 255.
        int size = pixels.length;
        int a = 255, i;
        double amplitude = amount * 0.5;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (red > 128 && blue > 128 && green > 128) {
                red -= (int) (amplitude * (-0.5729166666666666 * (red + green + blue) + 220.0));
                red = (red <= 255) ? red : 255;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void redLuminanceUp(float amount, int [] pixels) {
        // Adds 0.9*amount of the same offset to red, floored at 0; r=g=b=150 at amount 1 gives
        // -34, so red becomes 116.
        int size = pixels.length;
        int a = 255, i;
        double amplitude = amount * 0.9;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (red > 128 && blue > 128 && green > 128) {
                red += (int) (amplitude * (-0.5729166666666666 * (red + green + blue) + 220.0));
                red = (red >= 0) ? red : 0;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }

    public static void greenLuminanceUp(float amount, int [] pixels) {
        // Adds the full offset to green only, floored at 0; r=g=b=150 at amount 1 gives -37, so
        // green becomes 113.
        int size = pixels.length;
        int a = 255, i;
        double amplitude = amount * 1.0;
        int red, green, blue;
        for (i = 0; i < size; i++) {
            int pixel = pixels[i];
            red = (pixel >> 16) & 0xFF;
            green = (pixel >> 8) & 0xFF;
            blue = (pixel) & 0xFF;
            if (blue > 128 && red > 128 && green > 128) {
                green += (int) (amplitude * (-0.5729166666666666 * (red + green + blue) + 220.0));
                green = (green >= 0) ? green : 0;
                pixels[i] = a << 24 | red << 16 | green << 8 | blue;
            }
        }
    }
}
