/*
 * libixrorel-record: native half of com.ixrorel.media.utils.PCMUtil.
 *
 * Audio is 16-bit little-endian PCM (interleaved when stereo), as AudioRecord hands it to PcmPicker
 * and as the lvm Bodies hold it.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>

static int sample_at(const jbyte *p, jint i) {
    /* low byte unsigned, high byte signed: 0x34, 0x12 -> 0x1234 */
    return (short) (((unsigned char) p[2 * i]) | (((int) p[2 * i + 1]) << 8));
}

/*
 * 音量分贝: 20 * log10(rms) over the first size bytes, rms in units of one sample step.
 * Full scale is about 90.3 dB; silence, an empty buffer or rms below 1 give 0.
 */
JNIEXPORT jfloat JNICALL
Java_com_ixrorel_media_utils_PCMUtil_getPcmDB(JNIEnv *env, jclass clazz, jbyteArray audio, jint size) {
    (void) clazz;
    if (audio == NULL || size <= 0) {
        return 0.0f;
    }
    jint len = (*env)->GetArrayLength(env, audio);
    if (size > len) {
        size = len;
    }
    jint count = size / 2;
    if (count <= 0) {
        return 0.0f;
    }
    jbyte *data = (*env)->GetPrimitiveArrayCritical(env, audio, NULL);
    if (data == NULL) {
        return 0.0f;
    }
    double sum = 0;
    for (jint i = 0; i < count; i++) {
        double s = sample_at(data, i);
        sum += s * s;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, audio, data, JNI_ABORT);
    double mean = sum / count;
    if (mean <= 1.0) {
        return 0.0f;
    }
    return (jfloat) (10.0 * log10(mean));
}

/*
 * 合并音轨: adds two buffers sample by sample, clipped to -32768..32767. The result is as long as
 * the longer input (len rounded down to whole samples); past the shorter one the longer is copied.
 */
JNIEXPORT jbyteArray JNICALL
Java_com_ixrorel_media_utils_PCMUtil_mergeTrack(JNIEnv *env, jclass clazz,
                                                jbyteArray audio0, jint len0,
                                                jbyteArray audio1, jint len1) {
    (void) clazz;
    if (audio0 == NULL || len0 < 0) {
        len0 = 0;
    } else if (len0 > (*env)->GetArrayLength(env, audio0)) {
        len0 = (*env)->GetArrayLength(env, audio0);
    }
    if (audio1 == NULL || len1 < 0) {
        len1 = 0;
    } else if (len1 > (*env)->GetArrayLength(env, audio1)) {
        len1 = (*env)->GetArrayLength(env, audio1);
    }
    jint n0 = len0 / 2, n1 = len1 / 2;
    jint n = n0 > n1 ? n0 : n1;
    jbyteArray result = (*env)->NewByteArray(env, n * 2);
    if (result == NULL || n == 0) {
        return result;
    }
    jbyte *out = malloc((size_t) n * 2);
    if (out == NULL) {
        return result;
    }
    jbyte *a0 = n0 > 0 ? (*env)->GetByteArrayElements(env, audio0, NULL) : NULL;
    jbyte *a1 = n1 > 0 ? (*env)->GetByteArrayElements(env, audio1, NULL) : NULL;
    for (jint i = 0; i < n; i++) {
        int v = (i < n0 && a0 ? sample_at(a0, i) : 0) + (i < n1 && a1 ? sample_at(a1, i) : 0);
        if (v > 32767) {
            v = 32767;
        } else if (v < -32768) {
            v = -32768;
        }
        out[2 * i] = (jbyte) (v & 0xff);
        out[2 * i + 1] = (jbyte) ((v >> 8) & 0xff);
    }
    if (a0) (*env)->ReleaseByteArrayElements(env, audio0, a0, JNI_ABORT);
    if (a1) (*env)->ReleaseByteArrayElements(env, audio1, a1, JNI_ABORT);
    (*env)->SetByteArrayRegion(env, result, 0, n * 2, out);
    free(out);
    return result;
}
