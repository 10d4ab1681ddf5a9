/*
 * libpsndk: the native side of com.ixlevia.telmelix.algorithm.NDKBridge, written from its Java
 * callers. Built for the host by build/android.py (gcc, JNI) into app/target/native/<os.arch>.
 *
 * Pixels are Android colour ints (0xAARRGGBB, not premultiplied). Bitmaps are read and written
 * through Bitmap.getPixels/setPixels, as Robolectric has no libjnigraphics.
 *
 * Masks come in two forms, as the callers use them:
 *  - an alpha mask: the alpha of a pixel is the strength (white pixels in the masks made here);
 *  - a JPEG mask: an opaque grey picture whose brightness is the strength (JPEG keeps no alpha).
 *    A grey value read from any bitmap counts its alpha too (brightness over black).
 * Bounds are {left, top, right, bottom} of the pixels with alpha > 0, right and bottom inclusive;
 * all 0 when there are none.
 *
 * The filter engine entry points (applyFilterToPixels, applyFilterWithCookies, applyFilterToBitmap)
 * take an effect id: the ids whose work their callers make plain run here for real (run_effect
 * lists them; each function says what its callers hand over and what it does with it).
 * Every other id (the packs' effects and the named filters that no look describes), the universal
 * layered effects (-555) and the manual-correction brush operations belong to a whole effects
 * engine that is not rebuilt: there this file is a plain STAND-IN that copies the input to the
 * output, so the pixels come back unchanged (README, "Stand-ins").
 *
 * The key and licence functions (nativeGetKey, nativeGetKeyBySKU, nativeGetKeyOld,
 * nativeDecodeApiKey, nativeGetDigestForApi) refuse: they return null, so the licence check stays
 * in force. nativeInitArrays, nativeEncodeByte and nativeEncodeBuff have no caller in the program
 * and nothing to tell their work, so they are not written here.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define A(c) (((unsigned) (c) >> 24) & 0xff)
#define R(c) (((c) >> 16) & 0xff)
#define G(c) (((c) >> 8) & 0xff)
#define B(c) ((c) & 0xff)
#define ARGB(a, r, g, b) ((jint) (((unsigned) (a) << 24) | ((r) << 16) | ((g) << 8) | (b)))
#define WHITE_ALPHA(a) ARGB(a, 0xff, 0xff, 0xff)
#define GREY(v) ARGB(0xff, v, v, v)

/* Brightness of a colour over black: 0..255. */
static int strength(jint c) {
    int lum = (R(c) * 77 + G(c) * 150 + B(c) * 29) >> 8;
    return lum * (int) A(c) / 255;
}

static int clamp255(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

/* ---- bitmaps through Bitmap.getPixels / setPixels ---- */

static int bitmap_size(JNIEnv *env, jobject bitmap, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return !(*env)->ExceptionCheck(env) && *w > 0 && *h > 0;
}

/* The bitmap's pixels in a new buffer (free it), or NULL with a Java exception pending. */
static jint *bitmap_read(JNIEnv *env, jobject bitmap, int *w, int *h) {
    if (bitmap == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "bitmap is null");
        return NULL;
    }
    if (!bitmap_size(env, bitmap, w, h)) {
        return NULL;
    }
    jintArray array = (*env)->NewIntArray(env, *w * *h);
    if (array == NULL) {
        return NULL;
    }
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           array, 0, *w, 0, 0, *w, *h);
    jint *pixels = malloc(sizeof(jint) * (size_t) *w * *h);
    if (!(*env)->ExceptionCheck(env) && pixels != NULL) {
        (*env)->GetIntArrayRegion(env, array, 0, *w * *h, pixels);
    }
    (*env)->DeleteLocalRef(env, array);
    if ((*env)->ExceptionCheck(env) || pixels == NULL) {
        free(pixels);
        return NULL;
    }
    return pixels;
}

static void bitmap_write(JNIEnv *env, jobject bitmap, const jint *pixels, int w, int h) {
    jintArray array = (*env)->NewIntArray(env, w * h);
    if (array == NULL) {
        return;
    }
    (*env)->SetIntArrayRegion(env, array, 0, w * h, pixels);
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           array, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, array);
}

/* Copies of Java int arrays, written back with release(..., 0) or dropped with JNI_ABORT. */
static jint *ints(JNIEnv *env, jintArray array, int *length) {
    if (array == NULL) {
        return NULL;
    }
    if (length != NULL) {
        *length = (*env)->GetArrayLength(env, array);
    }
    return (*env)->GetIntArrayElements(env, array, NULL);
}

static void release(JNIEnv *env, jintArray array, jint *elements, int mode) {
    if (elements != NULL) {
        (*env)->ReleaseIntArrayElements(env, array, elements, mode);
    }
}

static int too_short(JNIEnv *env, int length, int needed) {
    if (length < needed) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException"),
                         "pixel array shorter than width * height");
        return 1;
    }
    return 0;
}

static void bounds_of_alpha(const jint *pixels, int w, int h, jint *bounds) {
    int left = w, top = h, right = -1, bottom = -1;
    for (int y = 0; y < h; y++) {
        const jint *row = pixels + (size_t) y * w;
        for (int x = 0; x < w; x++) {
            if (A(row[x]) > 0) {
                if (x < left) left = x;
                if (x > right) right = x;
                if (y < top) top = y;
                bottom = y;
            }
        }
    }
    if (right < 0) {
        left = top = right = bottom = 0;
    }
    bounds[0] = left;
    bounds[1] = top;
    bounds[2] = right;
    bounds[3] = bottom;
}

static void store_bounds(JNIEnv *env, jintArray target, const jint *pixels, int w, int h) {
    if (target != NULL && (*env)->GetArrayLength(env, target) >= 4) {
        jint bounds[4];
        bounds_of_alpha(pixels, w, h, bounds);
        (*env)->SetIntArrayRegion(env, target, 0, 4, bounds);
    }
}

/* ---- effects by id ---- */

/* -10: stretches each channel between its 0.5% and 99.5% points, measured in [x0,x1) x [y0,y1). */
static void auto_levels(jint *p, int w, int h, int x0, int y0, int x1, int y1) {
    unsigned long hist[3][256];
    memset(hist, 0, sizeof(hist));
    if (x0 < 0) x0 = 0;
    if (y0 < 0) y0 = 0;
    if (x1 > w) x1 = w;
    if (y1 > h) y1 = h;
    unsigned long n = 0;
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
            jint c = p[(size_t) y * w + x];
            hist[0][R(c)]++;
            hist[1][G(c)]++;
            hist[2][B(c)]++;
            n++;
        }
    }
    if (n == 0) {
        return;
    }
    int map[3][256];
    for (int ch = 0; ch < 3; ch++) {
        unsigned long cut = n / 200, sum = 0;
        int low = 0, high = 255;
        while (low < 255 && (sum += hist[ch][low]) <= cut) low++;
        sum = 0;
        while (high > 0 && (sum += hist[ch][high]) <= cut) high--;
        for (int v = 0; v < 256; v++) {
            map[ch][v] = high > low ? clamp255((v - low) * 255 / (high - low)) : v;
        }
    }
    for (size_t i = 0; i < (size_t) w * h; i++) {
        jint c = p[i];
        p[i] = ARGB(A(c), map[0][R(c)], map[1][G(c)], map[2][B(c)]);
    }
}

/* One box pass of radius r along a line of n pixels, each step apart, from src into dst. */
static void box_line(const jint *src, jint *dst, int n, int step, int r) {
    long sa = 0, sr = 0, sg = 0, sb = 0;
    int span = 2 * r + 1;
    for (int i = -r; i <= r; i++) {
        jint c = src[(size_t) (i < 0 ? 0 : i >= n ? n - 1 : i) * step];
        sa += A(c); sr += R(c); sg += G(c); sb += B(c);
    }
    for (int i = 0; i < n; i++) {
        dst[(size_t) i * step] = ARGB(sa / span, sr / span, sg / span, sb / span);
        jint out = src[(size_t) (i - r < 0 ? 0 : i - r) * step];
        jint in = src[(size_t) (i + r + 1 >= n ? n - 1 : i + r + 1) * step];
        sa += (long) A(in) - A(out); sr += R(in) - R(out); sg += G(in) - G(out); sb += B(in) - B(out);
    }
}

/* 27: a blur of the given radius: two box passes each way (close to a gaussian). */
static int blur(jint *p, int w, int h, int r) {
    if (r < 1) {
        return 0;
    }
    jint *tmp = malloc(sizeof(jint) * (size_t) w * h);
    if (tmp == NULL) {
        return 1;
    }
    for (int pass = 0; pass < 2; pass++) {
        for (int y = 0; y < h; y++) {
            box_line(p + (size_t) y * w, tmp + (size_t) y * w, w, 1, r);
        }
        for (int x = 0; x < w; x++) {
            box_line(tmp + x, p + x, h, w, r);
        }
    }
    free(tmp);
    return 0;
}

/*
 * -32: the radial (spin) blur of RadialBlurView: each pixel becomes the mean of the pixels on its
 * arc around the centre (cx, cy, fractions of the size), swept over angle * 30 degrees.
 */
static int radial_blur(jint *p, int w, int h, float cx, float cy, float angle) {
    enum { SAMPLES = 15 };
    float sweep = angle * 3.14159265f / 6;
    if (sweep <= 0) {
        return 0;
    }
    jint *src = malloc(sizeof(jint) * (size_t) w * h);
    if (src == NULL) {
        return 1;
    }
    memcpy(src, p, sizeof(jint) * (size_t) w * h);
    float cosv[SAMPLES], sinv[SAMPLES];
    for (int i = 0; i < SAMPLES; i++) {
        /* small angles (at most 15 degrees either way): the series is exact to float precision */
        float a = sweep * ((float) i / (SAMPLES - 1) - 0.5f), a2 = a * a;
        cosv[i] = 1 - a2 / 2 * (1 - a2 / 12 * (1 - a2 / 30));
        sinv[i] = a * (1 - a2 / 6 * (1 - a2 / 20 * (1 - a2 / 42)));
    }
    float ox = cx * w, oy = cy * h;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float dx = x - ox, dy = y - oy;
            long sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = 0; i < SAMPLES; i++) {
                int sx = (int) (ox + dx * cosv[i] - dy * sinv[i] + 0.5f);
                int sy = (int) (oy + dx * sinv[i] + dy * cosv[i] + 0.5f);
                sx = sx < 0 ? 0 : sx >= w ? w - 1 : sx;
                sy = sy < 0 ? 0 : sy >= h ? h - 1 : sy;
                jint c = src[(size_t) sy * w + sx];
                sa += A(c); sr += R(c); sg += G(c); sb += B(c);
            }
            p[(size_t) y * w + x] = ARGB(sa / SAMPLES, sr / SAMPLES, sg / SAMPLES, sb / SAMPLES);
        }
    }
    free(src);
    return 0;
}

/* The ripple's wave of type 0 sinc, 1 sin, 2 cos, 3 tan at t. */
static float wave(int type, float t) {
    switch (type) {
        case 0:
            return t == 0 ? 1 : sinf(t) / t;
        case 1:
            return sinf(t);
        case 2:
            return cosf(t);
        default:
            return tanf(t);
    }
}

/*
 * -111: the ripple of EditorWarpActivityRipple: each pixel is taken from a point shifted across by
 * xAmplitude * wave(dy / xWaveLength) and down by yAmplitude * wave(dx / yWaveLength), where dx, dy
 * are its distances from the centre; lengths and amplitudes are in preview pixels, times scale.
 * A zero wave length leaves that axis unshifted; points outside are clamped to the edge.
 */
static int ripple(jint *p, int w, int h, int type, float xLength, float xAmplitude, float yLength,
                  float yAmplitude, float scale) {
    jint *src = malloc(sizeof(jint) * (size_t) w * h);
    if (src == NULL) {
        return 1;
    }
    memcpy(src, p, sizeof(jint) * (size_t) w * h);
    xLength *= scale; yLength *= scale; xAmplitude *= scale; yAmplitude *= scale;
    for (int y = 0; y < h; y++) {
        float shiftX = xLength > 0 ? xAmplitude * wave(type, (y - h / 2.0f) / xLength) : 0;
        for (int x = 0; x < w; x++) {
            float shiftY = yLength > 0 ? yAmplitude * wave(type, (x - w / 2.0f) / yLength) : 0;
            float fx = x + shiftX, fy = y + shiftY;
            int sx = fx > 0 ? (fx < w ? (int) fx : w - 1) : 0;
            int sy = fy > 0 ? (fy < h ? (int) fy : h - 1) : 0;
            p[(size_t) y * w + x] = src[(size_t) sy * w + sx];
        }
    }
    free(src);
    return 0;
}

/* ---- colour helpers ---- */

static int clampf255(float v) {
    return v <= 0 ? 0 : v >= 255 ? 255 : (int) (v + 0.5f);
}

static int luma(int r, int g, int b) {
    return (r * 77 + g * 150 + b * 29) >> 8;
}

/* r, g, b in 0..1 to hue (degrees), saturation and value or lightness (0..1); hsl picks the model. */
static void to_hue(float r, float g, float b, int hsl, float *h, float *s, float *v) {
    float max = r > g ? (r > b ? r : b) : (g > b ? g : b), min = r < g ? (r < b ? r : b) : (g < b ? g : b), d = max - min;
    *h = 0;
    if (d > 0) {
        *h = 60 * (max == r ? (g - b) / d + (g < b ? 6 : 0) : max == g ? (b - r) / d + 2 : (r - g) / d + 4);
    }
    if (hsl) {
        *v = (max + min) / 2;
        *s = d == 0 ? 0 : *v > 0.5f ? d / (2 - max - min) : d / (max + min);
    } else {
        *v = max;
        *s = max > 0 ? d / max : 0;
    }
}

/* The inverse of to_hue: hue in degrees (any), s and v/l in 0..1, to a colour with alpha a. */
static jint from_hue(int a, float h, float s, float v, int hsl) {
    h -= 360 * floorf(h / 360);
    float c = hsl ? (1 - fabsf(2 * v - 1)) * s : v * s;
    float x = c * (1 - fabsf(fmodf(h / 60, 2) - 1)), m = hsl ? v - c / 2 : v - c;
    float r = 0, g = 0, b = 0;
    switch ((int) (h / 60) % 6) {
        case 0: r = c; g = x; break;
        case 1: r = x; g = c; break;
        case 2: g = c; b = x; break;
        case 3: g = x; b = c; break;
        case 4: r = x; b = c; break;
        default: r = c; b = x; break;
    }
    return ARGB(a, clampf255((r + m) * 255), clampf255((g + m) * 255), clampf255((b + m) * 255));
}

/* A change of -100..100 applied to a 0..1 value: towards 0 below zero, towards 1 above. */
static float towards(float v, float change) {
    float out = change < 0 ? v * (1 + change / 100) : v + (1 - v) * change / 100;
    return out < 0 ? 0 : out > 1 ? 1 : out;
}

/* c mixed towards d by weight 0..1. */
static jint mix(jint c, jint d, float weight) {
    if (weight <= 0) return c;
    if (weight >= 1) return d;
    return ARGB(clampf255(A(c) + (A(d) - (float) A(c)) * weight), clampf255(R(c) + (R(d) - (float) R(c)) * weight),
                clampf255(G(c) + (G(d) - (float) G(c)) * weight), clampf255(B(c) + (B(d) - (float) B(c)) * weight));
}

/* Full weight up to distance inner, none from outer on, linear between. */
static float falloff(float d, float inner, float outer) {
    if (outer < inner) { float t = inner; inner = outer; outer = t; }
    return d <= inner ? 1 : d >= outer ? 0 : (outer - d) / (outer - inner);
}

/*
 * The weight of (x, y) in a selection of type 0 (the whole image), 1 (a circle around cx, cy) or
 * 2 (a band along the line through cx, cy turned by degrees clockwise), with radii or half widths
 * inner (full) and outer (none).
 */
static float selection(int type, float x, float y, float cx, float cy, float inner, float outer, float degrees) {
    float dx = x - cx, dy = y - cy;
    if (type == 1) {
        return falloff(sqrtf(dx * dx + dy * dy), inner, outer);
    }
    if (type == 2) {
        float a = degrees * 3.14159265f / 180;
        return falloff(fabsf(dy * cosf(a) - dx * sinf(a)), inner, outer);
    }
    return 1;
}

/* Each channel mapped through its table. */
static void apply_tables(jint *p, size_t n, const int *r, const int *g, const int *b) {
    for (size_t i = 0; i < n; i++) {
        jint c = p[i];
        p[i] = ARGB(A(c), r[R(c)], g[G(c)], b[B(c)]);
    }
}

/* The linear map of brightness and contrast (both -50..50): contrast scales around the middle grey
 * (x0.5 to x2), brightness shifts by up to half the range either way. */
static void linear_table(int *table, float brightness, float contrast) {
    float k = powf(2, contrast / 50);
    for (int v = 0; v < 256; v++) {
        table[v] = clampf255((v - 127.5f) * k + 127.5f + brightness * 2.55f);
    }
}

/* The top colour laid over the base in a blend mode of BlendLayerAlgorithm.blendModeName (0..14). */
static int blend_channel(int mode, int b, int t) {
    switch (mode) {
        case 1: return b > t ? b : t;
        case 2: return 255 - (255 - b) * (255 - t) / 255;
        case 3: return t >= 255 ? 255 : clamp255(b * 255 / (255 - t));
        case 4: case 14: return clamp255(b + t);
        case 5: return b > t ? b - t : t - b;
        case 6: return b + t - 2 * b * t / 255;
        case 7: return b * t / 255;
        case 8: return t <= 0 ? 0 : clamp255(255 - (255 - b) * 255 / t);
        case 9: return b < t ? b : t;
        case 10: return b < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255;
        case 12: return ((255 - 2 * t) * b / 255 * b + 2 * t * b) / 255;
        case 13: return t < 128 ? 2 * b * t / 255 : 255 - 2 * (255 - b) * (255 - t) / 255;
        default: return t;
    }
}

static jint blend(jint base, jint top, int mode) {
    if (mode == 11) {
        /* colour: the top's hue and saturation at the base's brightness */
        int shift = luma(R(base), G(base), B(base)) - luma(R(top), G(top), B(top));
        return ARGB(A(base), clamp255(R(top) + shift), clamp255(G(top) + shift), clamp255(B(top) + shift));
    }
    return ARGB(A(base), blend_channel(mode, R(base), R(top)), blend_channel(mode, G(base), G(top)),
                blend_channel(mode, B(base), B(top)));
}

/* The pixel nearest to (x, y), clamped to the edges. */
static jint at(const jint *src, int w, int h, float x, float y) {
    int sx = x > 0 ? (x < w - 1 ? (int) (x + 0.5f) : w - 1) : 0;
    int sy = y > 0 ? (y < h - 1 ? (int) (y + 0.5f) : h - 1) : 0;
    return src[(size_t) sy * w + sx];
}

static jint *copy_of(const jint *p, int w, int h) {
    jint *c = malloc(sizeof(jint) * (size_t) w * h);
    if (c != NULL) {
        memcpy(c, p, sizeof(jint) * (size_t) w * h);
    }
    return c;
}

/* ---- the tools' effects ---- */

/*
 * -30 (BrightnessContrastComponent, auto tune): brightness, contrast (-50..50), selection type,
 * centre x and y, inner and outer radius (pixels) and the band's angle in degrees, negated.
 */
static void brightness_contrast(jint *p, int w, int h, const jfloat *a, int n) {
    int table[256];
    linear_table(table, a[0], n >= 2 ? a[1] : 0);
    int type = n >= 8 ? (int) a[2] : 0;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            jint c = p[(size_t) y * w + x];
            float weight = type == 0 ? 1 : selection(type, x, y, a[3], a[4], a[5], a[6], -a[7]);
            p[(size_t) y * w + x] = mix(c, ARGB(A(c), table[R(c)], table[G(c)], table[B(c)]), weight);
        }
    }
}

/*
 * -31 (HST): temperature, hue and saturation, each -50..50, in HSV: the hue turns by up to half a
 * circle, the saturation scales from none to double, and warmth moves red up and blue down.
 */
static void hue_saturation_temperature(jint *p, size_t n, float temperature, float hue, float saturation) {
    for (size_t i = 0; i < n; i++) {
        jint c = p[i];
        float hh, s, v;
        to_hue(R(c) / 255.0f, G(c) / 255.0f, B(c) / 255.0f, 0, &hh, &s, &v);
        s *= 1 + saturation / 50;
        jint d = from_hue(A(c), hh + hue * 3.6f, s > 1 ? 1 : s, v, 0);
        p[i] = ARGB(A(c), clampf255(R(d) + temperature), G(d), clampf255(B(d) - temperature));
    }
}

/* -3 (change colours): hue -180..180 degrees, saturation and lightness -100..100, in HSL. */
static void change_colors(jint *p, size_t n, float hue, float saturation, float lightness) {
    for (size_t i = 0; i < n; i++) {
        jint c = p[i];
        float hh, s, l;
        to_hue(R(c) / 255.0f, G(c) / 255.0f, B(c) / 255.0f, 1, &hh, &s, &l);
        p[i] = from_hue(A(c), hh + hue, towards(s, saturation), towards(l, lightness), 1);
    }
}

/* -1 with no values, colour splash's filter: the photo in grey, where the brush gives colour back. */
static void grey(jint *p, size_t n) {
    for (size_t i = 0; i < n; i++) {
        int v = luma(R(p[i]), G(p[i]), B(p[i]));
        p[i] = ARGB(A(p[i]), v, v, v);
    }
}

/*
 * -16 (lightning tool, auto tune's lightning): highlights, midtones and shadows, each -100..100;
 * each lightens or darkens the tones it names, by up to half the range.
 */
static void lighting(jint *p, size_t n, float highlights, float midtones, float shadows) {
    int table[256];
    for (int v = 0; v < 256; v++) {
        float l = v / 255.0f, m = 2 * l - 1;
        table[v] = clampf255(v + (highlights * l * l + midtones * (1 - m * m) + shadows * (1 - l) * (1 - l)) * 1.275f);
    }
    for (size_t i = 0; i < n; i++) {
        jint c = p[i];
        int shift = table[luma(R(c), G(c), B(c))] - luma(R(c), G(c), B(c));
        p[i] = ARGB(A(c), clamp255(R(c) + shift), clamp255(G(c) + shift), clamp255(B(c) + shift));
    }
}

/*
 * -24 (EditorSlopeActivity): type 1 tilts the photo back about a horizontal line, 2 about a
 * vertical one, by angle 0..60 degrees; axis 1 takes the top (left) edge away, 2 the bottom (right)
 * edge. The far edge's rows (columns) are stretched by 1 / cos(angle), the near edge keeps its size.
 */
static int slope(jint *p, int w, int h, int type, float angle, int axis) {
    jint *src = copy_of(p, w, h);
    if (src == NULL) {
        return 1;
    }
    float shrink = 1 - cosf(angle * 3.14159265f / 180);
    int along = type == 2 ? w : h;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int k = type == 2 ? x : y;
            float t = along > 1 ? (float) k / (along - 1) : 0;
            float scale = 1 - shrink * (axis == 2 ? t : 1 - t);
            p[(size_t) y * w + x] = type == 2 ? at(src, w, h, x, (h - 1) / 2.0f + (y - (h - 1) / 2.0f) * scale)
                                              : at(src, w, h, (w - 1) / 2.0f + (x - (w - 1) / 2.0f) * scale, y);
        }
    }
    free(src);
    return 0;
}

/* -100 (free rotate): turned clockwise by degrees about the centre, enlarged so no corner is empty. */
static int rotate(jint *p, int w, int h, float degrees) {
    jint *src = copy_of(p, w, h);
    if (src == NULL) {
        return 1;
    }
    float a = degrees * 3.14159265f / 180, c = cosf(a), s = sinf(a), ac = fabsf(c), as = fabsf(s);
    float zoom = fmaxf((w * ac + h * as) / w, (w * as + h * ac) / h);
    float cx = (w - 1) / 2.0f, cy = (h - 1) / 2.0f;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float dx = (x - cx) / zoom, dy = (y - cy) / zoom;
            p[(size_t) y * w + x] = at(src, w, h, cx + c * dx + s * dy, cy - s * dx + c * dy);
        }
    }
    free(src);
    return 0;
}

/* The table of a curve through the points (x, y pairs in 0..255): a cubic with Catmull-Rom slopes. */
static void curve_table(int *table, const jfloat *points, int count) {
    float x[128], y[128];
    int n = 0;
    for (int i = 0; i < count && n < 128; i++) {
        int k = n;
        while (k > 0 && x[k - 1] > points[2 * i]) {
            x[k] = x[k - 1];
            y[k] = y[k - 1];
            k--;
        }
        x[k] = points[2 * i];
        y[k] = points[2 * i + 1];
        n++;
    }
    for (int v = 0; v < 256; v++) {
        if (n == 0) { table[v] = v; continue; }
        if (v <= x[0]) { table[v] = clampf255(y[0]); continue; }
        if (v >= x[n - 1]) { table[v] = clampf255(y[n - 1]); continue; }
        int k = 0;
        while (x[k + 1] < v) k++;
        float dx = x[k + 1] - x[k];
        if (dx <= 0) { table[v] = clampf255(y[k + 1]); continue; }
        float m0 = k > 0 ? (y[k + 1] - y[k - 1]) / (x[k + 1] - x[k - 1]) : (y[k + 1] - y[k]) / dx;
        float m1 = k + 2 < n ? (y[k + 2] - y[k]) / (x[k + 2] - x[k]) : (y[k + 1] - y[k]) / dx;
        float t = (v - x[k]) / dx, t2 = t * t, t3 = t2 * t;
        table[v] = clampf255((2 * t3 - 3 * t2 + 1) * y[k] + (t3 - 2 * t2 + t) * dx * m0 + (-2 * t3 + 3 * t2) * y[k + 1]
                             + (t3 - t2) * dx * m1);
    }
}

/*
 * -18 (curves): four counts (floats of the master, red, green and blue points), then the points as
 * x, y pairs in 0..255. Each channel goes through the master curve, then its own.
 */
static void curves(jint *p, size_t n, const jfloat *a, int nparams) {
    int tables[4][256], r[256], g[256], b[256];
    int offset = 4;
    for (int ch = 0; ch < 4; ch++) {
        int floats = (int) a[ch];
        if (floats < 0 || offset + floats > nparams) floats = 0;
        curve_table(tables[ch], a + offset, floats / 2);
        offset += floats;
    }
    for (int v = 0; v < 256; v++) {
        r[v] = tables[1][tables[0][v]];
        g[v] = tables[2][tables[0][v]];
        b[v] = tables[3][tables[0][v]];
    }
    apply_tables(p, n, r, g, b);
}

/* -19 (levels): input black, gamma, input white, output black and output white. */
static void levels(jint *p, size_t n, const jfloat *a) {
    int table[256];
    float span = a[2] - a[0], gamma = a[1] > 0.01f ? a[1] : 0.01f;
    for (int v = 0; v < 256; v++) {
        float t = span > 0 ? (v - a[0]) / span : v >= a[2];
        t = t < 0 ? 0 : t > 1 ? 1 : t;
        table[v] = clampf255(a[3] + powf(t, 1 / gamma) * (a[4] - a[3]));
    }
    apply_tables(p, n, table, table, table);
}

/*
 * -23 (vignette): strength -50..50 (none to full), centre x and y in pixels, colour, blend mode.
 * The colour is blended over the photo by the mode, more with the square of the distance from the
 * centre: not at the centre, fully at the farthest corner.
 */
static void vignette(jint *p, int w, int h, const jfloat *a) {
    float strength = (a[0] + 50) / 100, cx = a[1], cy = a[2];
    jint color = (jint) a[3];
    int mode = (int) a[4];
    float fx = cx > w - cx ? cx : w - cx, fy = cy > h - cy ? cy : h - cy, far = fx * fx + fy * fy;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            jint c = p[(size_t) y * w + x];
            float d = ((x - cx) * (x - cx) + (y - cy) * (y - cy)) / far;
            p[(size_t) y * w + x] = mix(c, blend(c, color, mode), strength * (d > 1 ? 1 : d));
        }
    }
}

/*
 * -13 (sharpen, an unsharp mask): radius, amount and threshold, each -50..50: the blur radius 1..5
 * pixels, the difference from the blur added 0..2 times, where it passes 0..20 levels.
 */
static int sharpen(jint *p, int w, int h, float radius, float amount, float threshold) {
    jint *blurred = copy_of(p, w, h);
    if (blurred == NULL || blur(blurred, w, h, (int) (1 + (radius + 50) / 25 + 0.5f))) {
        free(blurred);
        return 1;
    }
    float k = (amount + 50) / 50, limit = (threshold + 50) / 5;
    for (size_t i = 0; i < (size_t) w * h; i++) {
        jint c = p[i], s = blurred[i];
        int d[3] = {R(c) - R(s), G(c) - G(s), B(c) - B(s)};
        int v[3] = {R(c), G(c), B(c)};
        for (int ch = 0; ch < 3; ch++) {
            if (abs(d[ch]) > limit) v[ch] = clampf255(v[ch] + k * d[ch]);
        }
        p[i] = ARGB(A(c), v[0], v[1], v[2]);
    }
    free(blurred);
    return 0;
}

/*
 * -11 and -12 (lens boost): the sharp photo inside a circle (-11) or along a band (-12), the
 * blurred copy the caller hands in (out) beyond it. Centre x, y (fractions of the size), inner and
 * outer radius (fractions of the width), the level, then for -12 the band's angle (degrees).
 */
static void lens(jint *p, const jint *blurred, int w, int h, int band, const jfloat *a) {
    for (int y = 0; y < h && blurred != NULL; y++) {
        for (int x = 0; x < w; x++) {
            size_t i = (size_t) y * w + x;
            float sharp = selection(band ? 2 : 1, x, y, a[0] * w, a[1] * h, a[2] * w, a[3] * w, band ? -a[5] : 0);
            p[i] = mix(blurred[i], p[i], sharp);
        }
    }
}

/*
 * -103 (red eyes): inside the ellipse that fills the box (the whole buffer, or the rectangle
 * x0, y0, x1, y1 that RedEyeAlgorithm hands over), red is brought down to the mean of green and
 * blue where it dominates them.
 */
static void red_eye(jint *p, int w, int h, const jfloat *a, int n) {
    float x0 = n >= 4 ? a[0] : 0, y0 = n >= 4 ? a[1] : 0, x1 = n >= 4 ? a[2] : w, y1 = n >= 4 ? a[3] : h;
    float cx = (x0 + x1) / 2, cy = (y0 + y1) / 2, rx = (x1 - x0) / 2, ry = (y1 - y0) / 2;
    if (rx <= 0 || ry <= 0) {
        return;
    }
    for (int y = y0 < 0 ? 0 : (int) y0; y < h && y < y1; y++) {
        for (int x = x0 < 0 ? 0 : (int) x0; x < w && x < x1; x++) {
            float dx = (x + 0.5f - cx) / rx, dy = (y + 0.5f - cy) / ry;
            jint c = p[(size_t) y * w + x];
            int rest = (G(c) + B(c)) / 2;
            if (dx * dx + dy * dy <= 1 && R(c) > rest * 3 / 2 + 10) {
                p[(size_t) y * w + x] = ARGB(A(c), rest, G(c), B(c));
            }
        }
    }
}

/*
 * -110 whirl, -112 grow, -113 shrink (EditorWarpActivityWhirlGrowShrink): centre x, y and radius in
 * pixels, then the whirl's angle in degrees (full at the centre, none at the radius) or the
 * strength 1..2 of the bulge (grow) or the pinch (shrink).
 */
static int warp(jint *p, int w, int h, int id, const jfloat *a) {
    float cx = a[0], cy = a[1], r = a[2], k = a[3];
    jint *src = r > 0 ? copy_of(p, w, h) : NULL;
    if (src == NULL) {
        return r > 0;
    }
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            float dx = x - cx, dy = y - cy, d = sqrtf(dx * dx + dy * dy);
            if (d >= r || d == 0) continue;
            float t = d / r;
            if (id == -110) {
                float turn = k * 3.14159265f / 180 * (1 - t) * (1 - t), c = cosf(turn), s = sinf(turn);
                p[(size_t) y * w + x] = at(src, w, h, cx + c * dx + s * dy, cy - s * dx + c * dy);
            } else {
                float scale = powf(t, id == -112 ? k - 1 : 1 / k - 1);
                p[(size_t) y * w + x] = at(src, w, h, cx + dx * scale, cy + dy * scale);
            }
        }
    }
    free(src);
    return 0;
}

/*
 * -400 (the filter screen's settings over a filter's result): level, opacity, contrast and
 * brightness, each -50..50. The filtered pixels get the level (a gamma from 1/2 to 2), contrast and
 * brightness, then lie over the photo with opacity 0..100%. With toOut the filtered pixels are in,
 * the photo and the result out; else the photo and the result in, the filtered pixels out.
 */
static void filter_settings(jint *in, jint *out, size_t n, const jfloat *a, int toOut) {
    int table[256];
    float gamma = powf(2, a[0] / 50), opacity = (a[1] + 50) / 100;
    linear_table(table, a[3], a[2]);
    for (int v = 0; v < 256; v++) {
        table[v] = clampf255(255 * powf(table[v] / 255.0f, 1 / gamma));
    }
    for (size_t i = 0; i < n; i++) {
        jint photo = out == NULL || toOut ? (out == NULL ? in[i] : out[i]) : in[i];
        jint f = out == NULL ? in[i] : toOut ? in[i] : out[i];
        jint result = mix(photo, ARGB(A(f), table[R(f)], table[G(f)], table[B(f)]), opacity);
        if (toOut && out != NULL) out[i] = result; else in[i] = result;
    }
}

/*
 * The built-in filters whose names say their work (FilterCategories.registerDefaultFilters), as
 * colour matrices: rows red, green, blue of the weights of r, g, b and an offset. The other named
 * filters belong to the effects engine and stay stand-ins.
 */
static const struct { int id; float m[12]; } looks[] = {
    {1, {.30f, .59f, .11f, 0, .30f, .59f, .11f, 0, .30f, .59f, .11f, 0}},           /* Grayscale */
    {2, {.6f, .1f, 0, 0, .1f, .8f, .1f, 10, 0, .2f, .9f, 40}},                      /* Ocean */
    {3, {.393f, .769f, .189f, 0, .349f, .686f, .168f, 0, .272f, .534f, .131f, 0}},   /* Sepia */
    {5, {1, 0, 0, 30, 0, .85f, 0, 0, 0, 0, 1, 25}},                                 /* Pink */
    {13, {.25f, .5f, .1f, 0, .28f, .55f, .12f, 5, .3f, .6f, .15f, 30}},             /* Blue Gray */
    {14, {1.1f, 0, 0, 20, 0, 1, 0, 10, 0, 0, .7f, 0}},                              /* Gold powder */
    {15, {-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255}},                            /* Invert */
    {18, {.9f, 0, .1f, 20, 0, .7f, 0, 0, .1f, 0, 1, 40}},                           /* Violet */
    {21, {.8f, 0, 0, 0, 0, 1, 0, 25, 0, .1f, .9f, 20}},                             /* Mint */
    {25, {1, 0, 0, 40, 0, .9f, 0, 20, 0, 0, .95f, 35}},                             /* Pink Light */
    {28, {0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0}},                                     /* Swap channels */
    {35, {1.1f, 0, 0, 15, 0, 1, 0, 5, 0, 0, .85f, 0}},                              /* Warm */
    {43, {.27f, .53f, .1f, 0, .28f, .55f, .1f, 0, .3f, .58f, .12f, 10}},            /* Gray Mood */
    {47, {0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0}},                                     /* Swap channels 2 */
    {48, {0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0}},                                     /* Swap channels 3 */
    {49, {1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0}},                                     /* Swap channels 4 */
    {50, {-1, 0, 0, 255, 0, -1, 0, 255, 0, 0, -1, 255}},                            /* Negative */
    {56, {1.4f, 0, 0, -51, 0, 1.4f, 0, -51, 0, 0, 1.4f, -51}},                      /* Contrast */
    {58, {.8f, 0, 0, 0, 0, 1.1f, 0, 15, 0, 0, .8f, 0}},                             /* Green */
    {59, {1, 0, 0, 30, 0, .85f, 0, 0, 0, 0, 1, 25}},                                /* Pink */
    {61, {.42f, .83f, .15f, -90, .42f, .83f, .15f, -90, .42f, .83f, .15f, -90}},    /* Black & White */
    {65, {.42f, .83f, .15f, -90, .42f, .83f, .15f, -90, .42f, .83f, .15f, -90}},    /* Lens B&W */
    {76, {.85f, 0, 0, 0, 0, 1.2f, 0, 10, 0, 0, .85f, 0}},                           /* Bright-Green */
    {77, {.85f, 0, 0, 0, 0, 1, 0, 5, 0, 0, 1.1f, 25}},                              /* Cold tones */
    {80, {1.3f, 0, 0, -38, 0, 1.3f, 0, -38, 0, 0, 1.3f, -38}},                      /* Contrast */
    {81, {.7f, 0, 0, 0, 0, 1, 0, 20, 0, 0, 1, 35}},                                 /* Aqua */
    {82, {.8f, .1f, .1f, 20, .1f, .8f, .1f, 30, .1f, .1f, .8f, 60}},                /* Ice */
    {83, {.8f, 0, 0, 0, 0, .9f, 0, 0, 0, 0, 1.1f, 40}},                             /* Blue */
    {84, {.7f, .1f, 0, 10, 0, 1, 0, 30, 0, .1f, .9f, 40}},                          /* Green Ice */
    {86, {.9f, 0, 0, 10, 0, .7f, 0, 0, 0, 0, .5f, 0}},                              /* Chocolate */
    {111, {1.25f, 0, 0, -32, 0, 1.25f, 0, -32, 0, 0, 1.25f, -32}},                  /* Contrasty */
    {114, {1, 0, 0, 30, 0, 1, 0, 30, 0, 0, 1, 30}},                                 /* Lightness */
    {117, {1.1f, 0, 0, 25, 0, 1, 0, 10, 0, 0, .6f, 0}},                             /* Gold */
    {127, {1.2f, 0, 0, -60, 0, 1.2f, 0, -60, 0, 0, 1.2f, -60}},                     /* Low-key */
    {129, {.30f, .59f, .11f, 0, .30f, .59f, .11f, 0, .30f, .59f, .11f, 0}},         /* Simple gray */
    {145, {.85f, 0, 0, 0, 0, 1.1f, 0, 10, 0, 0, .85f, 0}},                          /* Simple green */
};

/* A built-in filter by id: 1 done, 0 no such filter here. */
static int look(jint *p, size_t n, int id) {
    for (size_t k = 0; k < sizeof(looks) / sizeof(looks[0]); k++) {
        if (looks[k].id != id) continue;
        const float *m = looks[k].m;
        for (size_t i = 0; i < n; i++) {
            jint c = p[i];
            float r = R(c), g = G(c), b = B(c);
            p[i] = ARGB(A(c), clampf255(m[0] * r + m[1] * g + m[2] * b + m[3]), clampf255(m[4] * r + m[5] * g + m[6] * b + m[7]),
                        clampf255(m[8] * r + m[9] * g + m[10] * b + m[11]));
        }
        return 1;
    }
    return 0;
}

/*
 * Runs effect id on the pixels in place: 0 done, 1 out of memory. out is the caller's second
 * buffer (NULL when there is none): the blurred copy of the lens tool, the photo or the filtered
 * pixels of -400. Other ids: stand-in, unchanged.
 */
static int run_effect(jint *p, jint *out, int w, int h, int id, const jfloat *params, int nparams, int toOut) {
    size_t n = (size_t) w * h;
    switch (id) {
        case -10:
            if (nparams >= 4) {
                auto_levels(p, w, h, (int) params[0], (int) params[1], (int) params[2], (int) params[3]);
            } else {
                auto_levels(p, w, h, 0, 0, w, h);
            }
            return 0;
        case 27:
            return nparams >= 1 ? blur(p, w, h, (int) (params[0] + 0.5f)) : 0;
        case -32:
            return nparams >= 3 ? radial_blur(p, w, h, params[0], params[1], params[2]) : 0;
        case -111:
            return nparams >= 6 ? ripple(p, w, h, (int) params[0], params[1], params[2], params[3], params[4], params[5]) : 0;
        case -1:
            if (nparams == 0) grey(p, n);
            return 0;
        case -3:
            if (nparams >= 3) change_colors(p, n, params[0], params[1], params[2]);
            return 0;
        case -11:
        case -12:
            if (nparams >= (id == -11 ? 4 : 6)) lens(p, out, w, h, id == -12, params);
            return 0;
        case -13:
            return nparams >= 3 ? sharpen(p, w, h, params[0], params[1], params[2]) : 0;
        case -16:
            if (nparams >= 3) lighting(p, n, params[0], params[1], params[2]);
            return 0;
        case -18:
            if (nparams >= 4) curves(p, n, params, nparams);
            return 0;
        case -19:
            if (nparams >= 5) levels(p, n, params);
            return 0;
        case -23:
            if (nparams >= 5) vignette(p, w, h, params);
            return 0;
        case -24:
            return nparams >= 3 ? slope(p, w, h, (int) params[0], params[1], (int) params[2]) : 0;
        case -30:
            if (nparams >= 1) brightness_contrast(p, w, h, params, nparams);
            return 0;
        case -31:
            if (nparams >= 3) hue_saturation_temperature(p, n, params[0], params[1], params[2]);
            return 0;
        case -100:
            return nparams >= 1 ? rotate(p, w, h, params[0]) : 0;
        case -103:
            red_eye(p, w, h, params, nparams);
            return 0;
        case -110:
        case -112:
        case -113:
            return nparams >= 4 ? warp(p, w, h, id, params) : 0;
        case -400:
            if (nparams >= 4) filter_settings(p, out, n, params, toOut);
            return 0;
        default:
            look(p, n, id);
            return 0;
    }
}

/*
 * The effect works on `in`, which the Java side hands to its listener; with isAlpha (the callers'
 * writeToResult) `out` first receives the untouched input, for the mask step that mixes the two.
 */
JNIEXPORT jint JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_applyFilterToPixels(
        JNIEnv *env, jobject self, jintArray in, jintArray out, jint w, jint h, jint id, jfloatArray params,
        jboolean preview, jboolean isAlpha) {
    int length = 0;
    jint *p = ints(env, in, &length);
    if (p == NULL || too_short(env, length, w * h)) {
        release(env, in, p, JNI_ABORT);
        return 0;
    }
    jint *o = out != NULL && (*env)->GetArrayLength(env, out) >= w * h ? ints(env, out, NULL) : NULL;
    if (isAlpha && o != NULL && id != -400) {
        memcpy(o, p, sizeof(jint) * (size_t) w * h);
    }
    jfloat *attrs = params != NULL ? (*env)->GetFloatArrayElements(env, params, NULL) : NULL;
    int result = run_effect(p, o, w, h, id, attrs, attrs != NULL ? (*env)->GetArrayLength(env, params) : 0, isAlpha);
    if (attrs != NULL) {
        (*env)->ReleaseFloatArrayElements(env, params, attrs, JNI_ABORT);
    }
    release(env, out, o, 0);
    release(env, in, p, 0);
    return result;
}

/* -555, the universal layered effects of the packs: stand-in, the input is copied to the output. */
JNIEXPORT jint JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_applyFilterWithCookies(
        JNIEnv *env, jobject self, jintArray in, jintArray out, jint w, jint h, jint id, jobject cookies,
        jboolean preview) {
    if (in != NULL && out != NULL && (*env)->GetArrayLength(env, in) >= w * h && (*env)->GetArrayLength(env, out) >= w * h) {
        jint *p = ints(env, in, NULL);
        (*env)->SetIntArrayRegion(env, out, 0, w * h, p);
        release(env, in, p, JNI_ABORT);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_applyFilterToBitmap(
        JNIEnv *env, jobject self, jobject context, jobject bitmap, jint w, jint h, jint id, jfloatArray params) {
    int bw, bh;
    jint *p = bitmap_read(env, bitmap, &bw, &bh);
    if (p == NULL) {
        return;
    }
    jfloat *attrs = params != NULL ? (*env)->GetFloatArrayElements(env, params, NULL) : NULL;
    jint *before = malloc(sizeof(jint) * (size_t) bw * bh);
    if (before != NULL) {
        memcpy(before, p, sizeof(jint) * (size_t) bw * bh);
        run_effect(p, NULL, bw, bh, id, attrs, attrs != NULL ? (*env)->GetArrayLength(env, params) : 0, 0);
        if (memcmp(before, p, sizeof(jint) * (size_t) bw * bh) != 0) {
            bitmap_write(env, bitmap, p, bw, bh);
        }
        free(before);
    }
    if (attrs != NULL) {
        (*env)->ReleaseFloatArrayElements(env, params, attrs, JNI_ABORT);
    }
    free(p);
}

/* ---- brush regions ---- */

/*
 * The callers pass: pixels, mask bitmap, pixels, operation, level, x, y, image width and height,
 * region width and height, and a float that neither form uses.
 * Operation -500 (MaskedImageAlgorithm, ColorSplashMaskAlgorithm): first = the untouched pixels,
 * third = the effect's pixels; first becomes their mix by the mask's alpha (255: the effect).
 * Any other operation is a manual-correction brush operation (ManualCorrectionTask: first = the
 * source, third = the result); its colour work belongs to the effects engine, so the stand-in mixes
 * the source unchanged into the result by the mask in the region.
 */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeApplyBrushRegionARGB(
        JNIEnv *env, jobject self, jintArray first, jobject maskBitmap, jintArray third, jint operation, jint level,
        jint x, jint y, jint width, jint height, jint regionW, jint regionH, jfloat maskAlpha) {
    int mw, mh, n1 = 0, n3 = 0;
    jint *mask = bitmap_read(env, maskBitmap, &mw, &mh);
    if (mask == NULL) {
        return;
    }
    jint *a = ints(env, first, &n1);
    jint *b = ints(env, third, &n3);
    int w = width, h = height;
    if (a != NULL && b != NULL && !too_short(env, n1 < n3 ? n1 : n3, w * h)) {
        int x0 = x < 0 ? 0 : x, y0 = y < 0 ? 0 : y, x1 = x + regionW, y1 = y + regionH;
        if (x1 > w) x1 = w;
        if (y1 > h) y1 = h;
        if (x1 > mw) x1 = mw;
        if (y1 > mh) y1 = mh;
        for (int yy = y0; yy < y1; yy++) {
            for (int xx = x0; xx < x1; xx++) {
                size_t i = (size_t) yy * w + xx;
                int m = (int) A(mask[(size_t) yy * mw + xx]);
                jint from = operation == -500 ? a[i] : b[i];
                jint to = operation == -500 ? b[i] : a[i];
                jint mixed = ARGB((A(from) * (255 - m) + A(to) * m) / 255, (R(from) * (255 - m) + R(to) * m) / 255,
                                  (G(from) * (255 - m) + G(to) * m) / 255, (B(from) * (255 - m) + B(to) * m) / 255);
                if (operation == -500) a[i] = mixed; else b[i] = mixed;
            }
        }
    }
    release(env, first, a, operation == -500 ? 0 : JNI_ABORT);
    release(env, third, b, operation == -500 ? JNI_ABORT : 0);
    free(mask);
}

/*
 * A manual-correction operation (ManualCorrectionTask.blendBrush) painted from the first bitmap into
 * the second over the region x, y, w, h; the operation's colour work is the effects engine's, so the
 * stand-in copies the region unchanged.
 */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeApplyBrushRegion(
        JNIEnv *env, jobject self, jobject image, jobject target, jint operation, jint level, jint x, jint y,
        jint w, jint h, jintArray scratch, jint alpha, jint mode) {
    int sw, sh, tw, th;
    jint *src = bitmap_read(env, image, &sw, &sh);
    if (src == NULL) {
        return;
    }
    jint *dst = bitmap_read(env, target, &tw, &th);
    if (dst != NULL) {
        int x1 = x + w, y1 = y + h;
        if (x1 > sw) x1 = sw;
        if (x1 > tw) x1 = tw;
        if (y1 > sh) y1 = sh;
        if (y1 > th) y1 = th;
        for (int yy = y < 0 ? 0 : y; yy < y1; yy++) {
            for (int xx = x < 0 ? 0 : x; xx < x1; xx++) {
                dst[(size_t) yy * tw + xx] = src[(size_t) yy * sw + xx];
            }
        }
        bitmap_write(env, target, dst, tw, th);
        free(dst);
    }
    free(src);
}

/* ---- masks ---- */

/* JPEG mask (brightness) to alpha mask pixels: white, alpha = brightness (inverted on request). */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeSetJPEGMaskToAlphaMask(
        JNIEnv *env, jobject self, jobject image, jintArray maskPixels, jint w, jint h, jboolean invert) {
    int bw, bh, length = 0;
    jint *src = bitmap_read(env, image, &bw, &bh);
    if (src == NULL) {
        return;
    }
    jint *out = ints(env, maskPixels, &length);
    if (out != NULL && !too_short(env, length, bw * bh)) {
        for (size_t i = 0; i < (size_t) bw * bh; i++) {
            int v = strength(src[i]);
            out[i] = WHITE_ALPHA(invert ? 255 - v : v);
        }
    }
    release(env, maskPixels, out, 0);
    free(src);
}

/* Alpha mask to JPEG mask pixels: opaque grey of the alpha (inverted on request). */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeSetAlphaMaskToJPEGMask(
        JNIEnv *env, jobject self, jobject image, jintArray maskPixels, jboolean invert) {
    int bw, bh, length = 0;
    jint *src = bitmap_read(env, image, &bw, &bh);
    if (src == NULL) {
        return;
    }
    jint *out = ints(env, maskPixels, &length);
    if (out != NULL && !too_short(env, length, bw * bh)) {
        for (size_t i = 0; i < (size_t) bw * bh; i++) {
            int v = invert ? 255 - (int) A(src[i]) : (int) A(src[i]);
            out[i] = GREY(v);
        }
    }
    release(env, maskPixels, out, 0);
    free(src);
}

/* A black and white mask from the blue of a mask picture (over black; inverted on request). */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeJpegMaskBlue2White(
        JNIEnv *env, jobject self, jobject jpegMask, jintArray maskPixels, jboolean inverse) {
    int bw, bh, length = 0;
    jint *src = bitmap_read(env, jpegMask, &bw, &bh);
    if (src == NULL) {
        return;
    }
    jint *out = ints(env, maskPixels, &length);
    if (out != NULL && !too_short(env, length, bw * bh)) {
        for (size_t i = 0; i < (size_t) bw * bh; i++) {
            int v = B(src[i]) * (int) A(src[i]) / 255;
            out[i] = GREY(inverse ? 255 - v : v);
        }
    }
    release(env, maskPixels, out, 0);
    free(src);
}

/* The pixels' alpha is multiplied by the mask bitmap's strength (inverted on request). */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeSetMaskToAlpha(
        JNIEnv *env, jobject self, jobject maskBitmap, jintArray pixels, jint w, jint h, jboolean invert) {
    int mw, mh, length = 0;
    jint *mask = bitmap_read(env, maskBitmap, &mw, &mh);
    if (mask == NULL) {
        return;
    }
    jint *p = ints(env, pixels, &length);
    if (p != NULL && !too_short(env, length, w * h)) {
        for (int y = 0; y < h && y < mh; y++) {
            for (int x = 0; x < w && x < mw; x++) {
                size_t i = (size_t) y * w + x;
                int m = strength(mask[(size_t) y * mw + x]);
                if (invert) m = 255 - m;
                p[i] = (p[i] & 0x00ffffff) | ((jint) ((A(p[i]) * m / 255) << 24));
            }
        }
    }
    release(env, pixels, p, 0);
    free(mask);
}

/* The foreground of the image (white in the black and white mask) cut out: elsewhere transparent. */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeCutForegroundBWMask(
        JNIEnv *env, jobject self, jobject image, jobject maskBitmap, jintArray maskPixels) {
    int iw, ih, mw, mh, length = 0;
    jint *src = bitmap_read(env, image, &iw, &ih);
    if (src == NULL) {
        return;
    }
    jint *mask = bitmap_read(env, maskBitmap, &mw, &mh);
    jint *out = mask != NULL ? ints(env, maskPixels, &length) : NULL;
    if (out != NULL && !too_short(env, length, iw * ih)) {
        for (int y = 0; y < ih; y++) {
            for (int x = 0; x < iw; x++) {
                size_t i = (size_t) y * iw + x;
                int m = x < mw && y < mh ? strength(mask[(size_t) y * mw + x]) : 0;
                out[i] = (src[i] & 0x00ffffff) | ((jint) ((A(src[i]) * m / 255) << 24));
            }
        }
    }
    release(env, maskPixels, out, 0);
    free(mask);
    free(src);
}

static void invert_alpha(jint *p, size_t n) {
    for (size_t i = 0; i < n; i++) {
        p[i] = (p[i] & 0x00ffffff) | ((jint) ((255 - A(p[i])) << 24));
    }
}

JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeInvertPNGMask(
        JNIEnv *env, jobject self, jintArray maskPixels, jint w, jint h) {
    int length = 0;
    jint *p = ints(env, maskPixels, &length);
    if (p != NULL && !too_short(env, length, w * h)) {
        invert_alpha(p, (size_t) w * h);
    }
    release(env, maskPixels, p, 0);
}

JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeInvertPNGMaskBitmap(
        JNIEnv *env, jobject self, jobject bitmap) {
    int w, h;
    jint *p = bitmap_read(env, bitmap, &w, &h);
    if (p != NULL) {
        invert_alpha(p, (size_t) w * h);
        bitmap_write(env, bitmap, p, w, h);
        free(p);
    }
}

/* The mask opacity: every alpha scaled by value / 255. */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeSetBitmapAlpha(
        JNIEnv *env, jobject self, jobject bitmap, jint value) {
    int w, h;
    jint *p = bitmap_read(env, bitmap, &w, &h);
    if (p != NULL) {
        int v = clamp255(value);
        for (size_t i = 0; i < (size_t) w * h; i++) {
            p[i] = (p[i] & 0x00ffffff) | ((jint) ((A(p[i]) * v / 255) << 24));
        }
        bitmap_write(env, bitmap, p, w, h);
        free(p);
    }
}

/*
 * Merges a segmentation into the alpha mask bitmap: each alpha becomes the larger of its own and
 * the segmentation's strength. The segmentation is the raw confidences (floats, 0..1, native order)
 * when given, else the strength of the pixels of argbArray; invertSegmentation takes its complement.
 * bitmask makes every strength 0 or 255. destRect, when given, receives the bounds of the merged mask.
 */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeMergeSegmentationMaskWithAlphaMask(
        JNIEnv *env, jobject self, jobject raw, jobject bmpMask, jintArray argbArray, jboolean invertSegmentation,
        jintArray destRect, jboolean bitmask) {
    int w, h, length = 0;
    jint *mask = bitmap_read(env, bmpMask, &w, &h);
    if (mask == NULL) {
        return;
    }
    const float *confidence = raw != NULL ? (*env)->GetDirectBufferAddress(env, raw) : NULL;
    if (confidence != NULL && (*env)->GetDirectBufferCapacity(env, raw) < (jlong) w * h * 4) {
        confidence = NULL;
    }
    jint *seg = confidence == NULL ? ints(env, argbArray, &length) : NULL;
    if (confidence != NULL || (seg != NULL && !too_short(env, length, w * h))) {
        for (size_t i = 0; i < (size_t) w * h; i++) {
            int s = confidence != NULL ? clamp255((int) (confidence[i] * 255.0f + 0.5f)) : strength(seg[i]);
            if (invertSegmentation) s = 255 - s;
            if (bitmask) s = s >= 128 ? 255 : 0;
            int a = (int) A(mask[i]);
            if (s > a) {
                mask[i] = a == 0 ? WHITE_ALPHA(s) : (mask[i] & 0x00ffffff) | ((jint) s << 24);
            }
        }
        bitmap_write(env, bmpMask, mask, w, h);
        store_bounds(env, destRect, mask, w, h);
    }
    release(env, argbArray, seg, JNI_ABORT);
    free(mask);
}

/* The raw segmentation (floats 0..1, native order) as alpha mask pixels; cropRect gets their bounds. */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeSetSegmentation(
        JNIEnv *env, jobject self, jobject raw, jintArray original, jint w, jint h, jintArray maskOut) {
    int length = 0;
    const float *confidence = raw != NULL ? (*env)->GetDirectBufferAddress(env, raw) : NULL;
    if (confidence == NULL || (*env)->GetDirectBufferCapacity(env, raw) < (jlong) w * h * 4) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         "segmentation buffer is not a direct buffer of width * height floats");
        return;
    }
    jint *out = ints(env, original, &length);
    if (out != NULL && !too_short(env, length, w * h)) {
        for (size_t i = 0; i < (size_t) w * h; i++) {
            out[i] = WHITE_ALPHA(clamp255((int) (confidence[i] * 255.0f + 0.5f)));
        }
        store_bounds(env, maskOut, out, w, h);
    }
    release(env, original, out, 0);
}

JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeDetectMaskBoundsARGB(
        JNIEnv *env, jobject self, jintArray pixels, jint w, jint h, jintArray bounds) {
    int length = 0;
    jint *p = ints(env, pixels, &length);
    if (p != NULL && !too_short(env, length, w * h)) {
        store_bounds(env, bounds, p, w, h);
    }
    release(env, pixels, p, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeDetectMaskBoundsBitmap(
        JNIEnv *env, jobject self, jobject image, jintArray bounds) {
    int w, h;
    jint *p = bitmap_read(env, image, &w, &h);
    if (p != NULL) {
        store_bounds(env, bounds, p, w, h);
        free(p);
    }
}

/* ---- palette, histogram ---- */

/*
 * The most used colours of the pixels (transparent ones left out), by 5-bit-per-channel boxes:
 * palette[i] the mean colour of a box, palette[maxColors + i] its population, most used first.
 * Returns the number found (at most maxColors).
 */
static int detect_palette(const jint *p, size_t n, jint *palette, int maxColors) {
    enum { BOXES = 1 << 15 };
    unsigned *count = calloc(BOXES, sizeof(unsigned));
    unsigned long *sum = calloc(BOXES * 3, sizeof(unsigned long));
    int found = 0;
    if (count != NULL && sum != NULL) {
        for (size_t i = 0; i < n; i++) {
            if (A(p[i]) == 0) continue;
            int box = (R(p[i]) >> 3) << 10 | (G(p[i]) >> 3) << 5 | B(p[i]) >> 3;
            count[box]++;
            sum[box * 3] += R(p[i]);
            sum[box * 3 + 1] += G(p[i]);
            sum[box * 3 + 2] += B(p[i]);
        }
        for (; found < maxColors; found++) {
            int best = -1;
            for (int box = 0; box < BOXES; box++) {
                if (count[box] > 0 && (best < 0 || count[box] > count[best])) best = box;
            }
            if (best < 0) break;
            unsigned c = count[best];
            palette[found] = ARGB(0xff, (int) (sum[best * 3] / c), (int) (sum[best * 3 + 1] / c), (int) (sum[best * 3 + 2] / c));
            palette[maxColors + found] = (jint) c;
            count[best] = 0;
        }
    }
    free(count);
    free(sum);
    return found;
}

static int palette_fits(JNIEnv *env, jintArray palette, int maxColors) {
    if (maxColors < 0 || palette == NULL || (*env)->GetArrayLength(env, palette) < 2 * maxColors) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"),
                         "palette must hold 2 * maxColors entries");
        return 0;
    }
    return 1;
}

JNIEXPORT jint JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeDetectBitmapPalette(
        JNIEnv *env, jobject self, jobject image, jintArray palette, jint maxColors) {
    int w, h, found = 0;
    if (!palette_fits(env, palette, maxColors)) {
        return 0;
    }
    jint *p = bitmap_read(env, image, &w, &h);
    if (p != NULL) {
        jint *out = ints(env, palette, NULL);
        found = detect_palette(p, (size_t) w * h, out, maxColors);
        release(env, palette, out, 0);
        free(p);
    }
    return found;
}

JNIEXPORT jint JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeDetectARGBPalette(
        JNIEnv *env, jobject self, jintArray argb, jint w, jintArray palette, jint maxColors) {
    int length = 0, found = 0;
    if (!palette_fits(env, palette, maxColors)) {
        return 0;
    }
    jint *p = ints(env, argb, &length);
    if (p != NULL) {
        jint *out = ints(env, palette, NULL);
        found = detect_palette(p, (size_t) length, out, maxColors);
        release(env, palette, out, 0);
    }
    release(env, argb, p, JNI_ABORT);
    return found;
}

/* The pixels reduced in place to their palette of at most maxColors colours (nearest colour). */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeCreatePalette(
        JNIEnv *env, jobject self, jintArray pixels, jint w, jint h, jint maxColors) {
    int length = 0;
    jint *p = ints(env, pixels, &length);
    jint *palette = maxColors > 0 ? malloc(sizeof(jint) * 2 * (size_t) maxColors) : NULL;
    if (p != NULL && palette != NULL && !too_short(env, length, w * h)) {
        int found = detect_palette(p, (size_t) w * h, palette, maxColors);
        for (size_t i = 0; i < (size_t) w * h && found > 0; i++) {
            int best = 0;
            long bestDistance = -1;
            for (int k = 0; k < found; k++) {
                long dr = R(p[i]) - R(palette[k]), dg = G(p[i]) - G(palette[k]), db = B(p[i]) - B(palette[k]);
                long d = dr * dr + dg * dg + db * db;
                if (bestDistance < 0 || d < bestDistance) {
                    bestDistance = d;
                    best = k;
                }
            }
            p[i] = (p[i] & (jint) 0xff000000) | (palette[best] & 0x00ffffff);
        }
    }
    free(palette);
    release(env, pixels, p, 0);
}

/* result[k] counts the pixels whose brightness falls in the k-th of result.length equal steps. */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeMakeBrightnessHistogram(
        JNIEnv *env, jobject self, jobject bitmap, jintArray result) {
    int w, h, bins = 0;
    jint *p = bitmap_read(env, bitmap, &w, &h);
    if (p == NULL) {
        return;
    }
    jint *hist = ints(env, result, &bins);
    if (hist != NULL && bins > 0) {
        memset(hist, 0, sizeof(jint) * (size_t) bins);
        for (size_t i = 0; i < (size_t) w * h; i++) {
            int lum = (R(p[i]) * 77 + G(p[i]) * 150 + B(p[i]) * 29) >> 8;
            hist[lum * bins / 256]++;
        }
    }
    release(env, result, hist, 0);
    free(p);
}

/* ---- outlines, text path, pixel helpers ---- */

/*
 * Paints into the bitmap, in the colour, every pixel within `scale` pixels of the mask given by the
 * pixels (alpha >= 128), the mask included; the rest of the bitmap stays. Distances are chamfer
 * (3 a step across, 4 a diagonal step) over 3.
 */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeDrawSegmentationOutline(
        JNIEnv *env, jobject self, jintArray outlinePixels, jobject maskBitmap, jint color, jfloat scale) {
    int w, h, length = 0;
    jint *target = bitmap_read(env, maskBitmap, &w, &h);
    if (target == NULL) {
        return;
    }
    jint *mask = ints(env, outlinePixels, &length);
    int *d = malloc(sizeof(int) * (size_t) w * h);
    if (mask != NULL && d != NULL && !too_short(env, length, w * h)) {
        const int far = 1 << 28;
        for (size_t i = 0; i < (size_t) w * h; i++) {
            d[i] = A(mask[i]) >= 128 ? 0 : far;
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int *c = &d[(size_t) y * w + x];
                if (x > 0 && c[-1] + 3 < *c) *c = c[-1] + 3;
                if (y > 0) {
                    int *up = c - w;
                    if (up[0] + 3 < *c) *c = up[0] + 3;
                    if (x > 0 && up[-1] + 4 < *c) *c = up[-1] + 4;
                    if (x < w - 1 && up[1] + 4 < *c) *c = up[1] + 4;
                }
            }
        }
        for (int y = h - 1; y >= 0; y--) {
            for (int x = w - 1; x >= 0; x--) {
                int *c = &d[(size_t) y * w + x];
                if (x < w - 1 && c[1] + 3 < *c) *c = c[1] + 3;
                if (y < h - 1) {
                    int *down = c + w;
                    if (down[0] + 3 < *c) *c = down[0] + 3;
                    if (x < w - 1 && down[1] + 4 < *c) *c = down[1] + 4;
                    if (x > 0 && down[-1] + 4 < *c) *c = down[-1] + 4;
                }
            }
        }
        float reach = scale * 3.0f;
        for (size_t i = 0; i < (size_t) w * h; i++) {
            if (d[i] <= reach) {
                target[i] = color;
            }
        }
        bitmap_write(env, maskBitmap, target, w, h);
    }
    free(d);
    release(env, outlinePixels, mask, JNI_ABORT);
    free(target);
}

/* bmpOutline gets the one-pixel contour of the bitmap's shape in its colours; the rest clear. */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeOutlineWithBitmap(
        JNIEnv *env, jobject self, jobject bitmap, jobject bmpOutline) {
    int w, h, ow, oh;
    jint *src = bitmap_read(env, bitmap, &w, &h);
    if (src == NULL) {
        return;
    }
    if (bitmap_size(env, bmpOutline, &ow, &oh)) {
        jint *out = calloc((size_t) ow * oh, sizeof(jint));
        if (out != NULL) {
            for (int y = 0; y < h && y < oh; y++) {
                for (int x = 0; x < w && x < ow; x++) {
                    jint c = src[(size_t) y * w + x];
                    if (A(c) == 0) continue;
                    int edge = x == 0 || y == 0 || x == w - 1 || y == h - 1
                               || A(src[(size_t) y * w + x - 1]) == 0 || A(src[(size_t) y * w + x + 1]) == 0
                               || A(src[(size_t) (y - 1) * w + x]) == 0 || A(src[(size_t) (y + 1) * w + x]) == 0;
                    if (edge) out[(size_t) y * ow + x] = c;
                }
            }
            bitmap_write(env, bmpOutline, out, ow, oh);
            free(out);
        }
    }
    free(src);
}

/*
 * The background path of a rendered text: its rows with a pixel whose alpha passes the threshold
 * are grouped into lines, and the path goes down the right ends of the lines and back up their left
 * ends, as x, y pairs. An empty array when nothing passes.
 */
JNIEXPORT jintArray JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeGetTextPath(
        JNIEnv *env, jobject self, jobject bitmap, jint alphaThreshold) {
    int w, h;
    jint *p = bitmap_read(env, bitmap, &w, &h);
    if (p == NULL) {
        return NULL;
    }
    int *line = malloc(sizeof(int) * 4 * (size_t) h);  /* top, bottom (exclusive), left, right (exclusive) */
    jint *path = malloc(sizeof(jint) * 8 * (size_t) h);
    int lines = 0, points = 0;
    jintArray result = NULL;
    if (line != NULL && path != NULL) {
        int open = 0;
        for (int y = 0; y < h; y++) {
            int left = w, right = -1;
            for (int x = 0; x < w; x++) {
                if ((int) A(p[(size_t) y * w + x]) > alphaThreshold) {
                    if (x < left) left = x;
                    right = x;
                }
            }
            if (right >= 0) {
                int *l = line + 4 * lines;
                if (!open) {
                    l[0] = y;
                    l[2] = left;
                    l[3] = right + 1;
                    open = 1;
                }
                if (left < l[2]) l[2] = left;
                if (right + 1 > l[3]) l[3] = right + 1;
                l[1] = y + 1;
            } else if (open) {
                open = 0;
                lines++;
            }
        }
        if (open) lines++;
        for (int k = 0; k < lines; k++) {
            int *l = line + 4 * k;
            path[points++] = l[3]; path[points++] = l[0];
            path[points++] = l[3]; path[points++] = l[1];
        }
        for (int k = lines - 1; k >= 0; k--) {
            int *l = line + 4 * k;
            path[points++] = l[2]; path[points++] = l[1];
            path[points++] = l[2]; path[points++] = l[0];
        }
        result = (*env)->NewIntArray(env, points);
        if (result != NULL) {
            (*env)->SetIntArrayRegion(env, result, 0, points, path);
        }
    }
    free(line);
    free(path);
    free(p);
    return result;
}

/* The pixels as a 24-bit BMP pixel array: rows bottom-up, blue-green-red, each padded to 4 bytes. */
JNIEXPORT void JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativePixelsToBmpHelper(
        JNIEnv *env, jobject self, jintArray argb, jbyteArray out, jint w, jint h) {
    int length = 0;
    size_t stride = ((size_t) w * 3 + 3) & ~(size_t) 3;
    jint *p = ints(env, argb, &length);
    if (p != NULL && !too_short(env, length, w * h)) {
        if ((size_t) (*env)->GetArrayLength(env, out) < stride * h) {
            too_short(env, 0, 1);
        } else {
            jbyte *bytes = (*env)->GetByteArrayElements(env, out, NULL);
            for (int y = 0; y < h; y++) {
                jbyte *row = bytes + stride * (size_t) (h - 1 - y);
                memset(row, 0, stride);
                for (int x = 0; x < w; x++) {
                    jint c = p[(size_t) y * w + x];
                    row[x * 3] = (jbyte) B(c);
                    row[x * 3 + 1] = (jbyte) G(c);
                    row[x * 3 + 2] = (jbyte) R(c);
                }
            }
            (*env)->ReleaseByteArrayElements(env, out, bytes, 0);
        }
    }
    release(env, argb, p, JNI_ABORT);
}

/* ---- keys and licences: refused ---- */

JNIEXPORT jstring JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeGetKey(
        JNIEnv *env, jobject self, jint packId, jint type) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeGetKeyBySKU(
        JNIEnv *env, jobject self, jstring sku, jint type) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeGetKeyOld(
        JNIEnv *env, jobject self, jint packId) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeDecodeApiKey(
        JNIEnv *env, jobject self, jstring base64Key, jlong cookie) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_ixlevia_telmelix_algorithm_NDKBridge_nativeGetDigestForApi(
        JNIEnv *env, jobject self, jlong timestamp, jboolean mySecret) {
    return NULL;
}
