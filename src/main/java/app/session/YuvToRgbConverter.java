/*
 * Converts a YUV picture to packed RGB. convert walks the destination in horizontal pixel pairs,
 * with one luma sample per pixel and one chroma pair per two pixels, and drops bitShift low bits
 * from each sample. convertPixel turns each triple into three clamped values at pixelIndex * 3.
 */
package app.session;

public final class YuvToRgbConverter implements ColorTransform {

    public final int bitShift;

    public YuvToRgbConverter(int shift) {
        this.bitShift = shift;
    }

    // Fixed-point YUV to RGB; the components are stored in B, G, R order
    public static final void convertPixel(int y, int u, int v, int[] rgb, int baseIndex) {
        int c = u - 128;
        int d = v - 128;
        // Integer BT.601 studio-range coefficients scaled by 256, e.g. y=16 with u=v=128 gives (0
        // + 128) >> 8 = 0, and y=235 gives (65262 + 128) >> 8 = 255.
        int e = 298 * (y - 16);
        int r = (e + 409 * d + 128) >> 8;
        int g = (e - 100 * c - 208 * d + 128) >> 8;
        int b = (e + 516 * c + 128) >> 8;

        rgb[baseIndex] = b < 0 ? 0 : b > 255 ? 255 : b;
        rgb[baseIndex + 1] = g < 0 ? 0 : g > 255 ? 255 : g;
        rgb[baseIndex + 2] = r < 0 ? 0 : r > 255 ? 255 : r;
    }

    @Override
    public final void convert(Picture src, Picture dst) {
        int[][] srcChannels = src.data;
        int[] yPlane = srcChannels[0];
        int[] uPlane = srcChannels[1];
        int[] vPlane = srcChannels[2];
        int[] rgbPlane = dst.data[0];

        int yIndex = 0;
        int uvIndex = 0;
        int pixelIndex = 0;

        // Two horizontally adjacent luma samples share one chroma sample
        for (int row = 0; row < dst.height; row++) {
            for (int col = 0; col < dst.width; col += 2) {
                int y1 = yPlane[yIndex] >> bitShift;
                int u1 = uPlane[uvIndex] >> bitShift;
                int v1 = vPlane[uvIndex] >> bitShift;
                convertPixel(y1, u1, v1, rgbPlane, pixelIndex * 3);
                pixelIndex++;

                int y2 = yPlane[yIndex + 1] >> bitShift;
                // The second pixel reuses the same chroma index as the first.
                int u2 = uPlane[uvIndex] >> bitShift;
                int v2 = vPlane[uvIndex] >> bitShift;
                convertPixel(y2, u2, v2, rgbPlane, pixelIndex * 3);
                pixelIndex++;

                yIndex += 2;
                // uvIndex is not reset per row, so each luma row uses its own run of width / 2
                // chroma samples; the planes must be unpadded and the width even.
                uvIndex++;
            }
        }
    }
}
