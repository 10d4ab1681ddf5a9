/*
 * libpmlib: STAND-IN for the GPU (Vulkan) effects engine behind com.ixlevia.pmlib.PMLib, which is
 * not rebuilt (README, "Stand-ins"). An instance keeps the input buffer set for it and the output
 * array to write; hsl and sharpen copy the input to the output unchanged. isVulkanEnable answers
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

JNIEXPORT jboolean JNICALL Java_com_ixlevia_pmlib_PMLib_hsl(JNIEnv *env, jclass cls, jlong instance, jintArray gradientMap, jboolean isAutoAdjust) {
    return copy_through(env, instance);
}

JNIEXPORT jboolean JNICALL Java_com_ixlevia_pmlib_PMLib_sharpen(JNIEnv *env, jclass cls, jlong instance, jfloat amount, jfloat radius, jfloat threshold) {
    return copy_through(env, instance);
}
