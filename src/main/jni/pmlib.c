/*
 * libpmlib: the GPU (Vulkan) effects engine behind com.ixlevia.pmlib.PMLib, which is not rebuilt:
 * a STAND-IN on the CPU (README, "Stand-ins"). An instance keeps the input buffer set for it and the
 * output array to write. hsl and sharpen do their work for real, as their callers make it plain (the
 * HSL tool's 21 values; the sharpen tool's radius, amount and threshold). isVulkanEnable answers
 * false, as there is no Vulkan device here, so the sharpen tool takes its NDKBridge path.
 * Built for the host by build/android.py (gcc, JNI) into app/target/native/<os.arch>.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jint *input;
    int width;
    int height;
    jintArray output;
} Instance;

JNIEXPORT jlong JNICALL Java_com_ixlevia_pmlib_PMLib_init(JNIEnv *env, jclass cls, jobject assetManager) {
    return (jlong) (intptr_t) calloc(1, sizeof(Instance));
}

JNIEXPORT jboolean JNICALL Java_com_ixlevia_pmlib_PMLib_setInputBuffer(
        JNIEnv *env, jclass cls, jlong instance, jint width, jint height, jintArray buffer) {
    Instance *in = (Instance *) (intptr_t) instance;
    if (in == NULL || buffer == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, buffer) < width * height) {
        return JNI_FALSE;
    }
    jint *copy = realloc(in->input, sizeof(jint) * (size_t) width * height);
    if (copy == NULL) {
        return JNI_FALSE;
    }
    (*env)->GetIntArrayRegion(env, buffer, 0, width * height, copy);
    in->input = copy;
    in->width = width;
    in->height = height;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ixlevia_pmlib_PMLib_setOutputBuffer(JNIEnv *env, jclass cls, jlong instance, jintArray buffer) {
    Instance *in = (Instance *) (intptr_t) instance;
    if (in == NULL || in->input == NULL || buffer == NULL || (*env)->GetArrayLength(env, buffer) < in->width * in->height) {
        return JNI_FALSE;
    }
    if (in->output != NULL) {
        (*env)->DeleteGlobalRef(env, in->output);
    }
    in->output = (*env)->NewGlobalRef(env, buffer);
    return in->output != NULL;
}

JNIEXPORT jboolean JNICALL Java_com_ixlevia_pmlib_PMLib_isVulkanEnable(JNIEnv *env, jclass cls, jlong instance) {
    return JNI_FALSE;
}

static jboolean copy_through(JNIEnv *env, jlong instance) {
    Instance *in = (Instance *) (intptr_t) instance;
    if (in == NULL || in->input == NULL || in->output == NULL) {
        return JNI_FALSE;
    }
    (*env)->SetIntArrayRegion(env, in->output, 0, in->width * in->height, in->input);
    return JNI_TRUE;
}

static float clamp01(float v) {
    return v < 0 ? 0 : v > 1 ? 1 : v;
}

/* A change of -100..100 applied to a 0..1 value: towards 0 below zero, towards 1 above. */
static float shift(float v, float change) {
    return clamp01(change < 0 ? v * (1 + change / 100) : v + (1 - v) * change / 100);
}

static float hue_to_channel(float p, float q, float t) {
    if (t < 0) t += 1;
    if (t > 1) t -= 1;
    if (t < 1 / 6.0f) return p + (q - p) * 6 * t;
    if (t < 1 / 2.0f) return q;
    if (t < 2 / 3.0f) return p + (q - p) * (2 / 3.0f - t) * 6;
    return p;
}

/*
 * The HSL tool (OptionsHSLViewModel): seven blocks of hue (-180..180), saturation and lightness
 * (-100..100), for the colour ranges magenta, blue, cyan, green, yellow, red, then the master block
 * for every colour. A pixel takes the master values plus each range's values weighted by how near
 * its hue lies to the range's centre (full at the centre, none 60 degrees away).
 */
JNIEXPORT jboolean JNICALL Java_com_ixlevia_pmlib_PMLib_hsl(JNIEnv *env, jclass cls, jlong instance, jintArray gradientMap, jboolean isAutoAdjust) {
    static const float centres[6] = {300, 240, 180, 120, 60, 0};
    Instance *in = (Instance *) (intptr_t) instance;
    if (in == NULL || in->input == NULL || in->output == NULL || gradientMap == NULL || (*env)->GetArrayLength(env, gradientMap) < 21) {
        return JNI_FALSE;
    }
    jint values[21];
    (*env)->GetIntArrayRegion(env, gradientMap, 0, 21, values);
    size_t n = (size_t) in->width * in->height;
    for (size_t i = 0; i < n; i++) {
        jint c = in->input[i];
        float r = ((c >> 16) & 0xff) / 255.0f, g = ((c >> 8) & 0xff) / 255.0f, b = (c & 0xff) / 255.0f;
        float max = r > g ? (r > b ? r : b) : (g > b ? g : b), min = r < g ? (r < b ? r : b) : (g < b ? g : b);
        float h = 0, s = 0, l = (max + min) / 2, d = max - min;
        if (d > 0) {
            s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
            h = max == r ? (g - b) / d + (g < b ? 6 : 0) : max == g ? (b - r) / d + 2 : (r - g) / d + 4;
            h *= 60;
        }
        float dh = values[18], ds = values[19], dl = values[20];
        for (int k = 0; k < 6 && d > 0; k++) {
            float distance = h - centres[k];
            if (distance < 0) distance = -distance;
            if (distance > 180) distance = 360 - distance;
            float weight = distance < 60 ? 1 - distance / 60 : 0;
            dh += weight * values[k * 3];
            ds += weight * values[k * 3 + 1];
            dl += weight * values[k * 3 + 2];
        }
        h += dh;
        h -= 360 * (float) (int) (h / 360);
        if (h < 0) h += 360;
        s = shift(s, ds);
        l = shift(l, dl);
        float q = l < 0.5f ? l * (1 + s) : l + s - l * s, p = 2 * l - q, t = h / 360;
        int ro = (int) (hue_to_channel(p, q, t + 1 / 3.0f) * 255 + 0.5f);
        int go = (int) (hue_to_channel(p, q, t) * 255 + 0.5f);
        int bo = (int) (hue_to_channel(p, q, t - 1 / 3.0f) * 255 + 0.5f);
        in->input[i] = (jint) (((unsigned) c & 0xff000000u) | (unsigned) (ro << 16 | go << 8 | bo));
    }
    return copy_through(env, instance);
}

/* One box pass of radius r along n values, each step apart, from src into dst (edges clamped). */
static void box_line(const float *src, float *dst, int n, int step, int r) {
    float sum = 0;
    for (int i = -r; i <= r; i++) {
        sum += src[(size_t) (i < 0 ? 0 : i >= n ? n - 1 : i) * step];
    }
    for (int i = 0; i < n; i++) {
        dst[(size_t) i * step] = sum / (2 * r + 1);
        sum += src[(size_t) (i + r + 1 >= n ? n - 1 : i + r + 1) * step] - src[(size_t) (i - r < 0 ? 0 : i - r) * step];
    }
}

/*
 * An unsharp mask, with the values FloatArrayMaskAlgorithm hands over (0..1 each): the blur radius
 * 1..5 pixels, the difference from the blur added 0..2 times where it passes 0..20 levels.
 */
JNIEXPORT jboolean JNICALL Java_com_ixlevia_pmlib_PMLib_sharpen(JNIEnv *env, jclass cls, jlong instance, jfloat amount, jfloat radius, jfloat threshold) {
    Instance *in = (Instance *) (intptr_t) instance;
    if (in == NULL || in->input == NULL || in->output == NULL) {
        return JNI_FALSE;
    }
    int w = in->width, h = in->height, r = (int) (1 + 4 * radius + 0.5f);
    size_t n = (size_t) w * h;
    float *channel = malloc(sizeof(float) * n), *blurred = malloc(sizeof(float) * n), *tmp = malloc(sizeof(float) * n);
    for (int shift = 0; shift <= 16 && channel != NULL && blurred != NULL && tmp != NULL; shift += 8) {
        for (size_t i = 0; i < n; i++) {
            channel[i] = (in->input[i] >> shift) & 0xff;
        }
        for (int y = 0; y < h; y++) {
            box_line(channel + (size_t) y * w, tmp + (size_t) y * w, w, 1, r);
        }
        for (int x = 0; x < w; x++) {
            box_line(tmp + x, blurred + x, h, w, r);
        }
        for (size_t i = 0; i < n; i++) {
            float d = channel[i] - blurred[i], v = d > 20 * threshold || -d > 20 * threshold ? channel[i] + 2 * amount * d : channel[i];
            int out = v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
            in->input[i] = (jint) (((unsigned) in->input[i] & ~(0xffu << shift)) | (unsigned) out << shift);
        }
    }
    jboolean done = channel != NULL && blurred != NULL && tmp != NULL;
    free(channel);
    free(blurred);
    free(tmp);
    return done && copy_through(env, instance);
}
