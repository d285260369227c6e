/*
 * Stand-in for the faceu SDK's native vision engine (libzqzn_faceu_*.so, not to be had):
 * the frame helpers and ImageUtil. This part is real image work: NV21 to RGB, turning
 * the frame upright (see faceu.h), mirroring the front camera, cropping, scaling, a clarity
 * score, and JPEG files written through Bitmap.compress.
 */
#include <stdlib.h>
#include <string.h>
#include "faceu.h"

#define FRONT_CAMERA (-1)   /* ImageUtil.frontCamera */

void throw_native(JNIEnv *env, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "com/belleria/faceu/sdk/common/NativeException");
    if (cls != NULL)
        (*env)->ThrowNew(env, cls, msg);
}

int frame_open(JNIEnv *env, Frame *f, jbyteArray data, int fw, int fh, int mirror, int luma_only)
{
    long need = (long) fw * fh;
    if (!luma_only)
        need += (long) ((fw + 1) & ~1) * ((fh + 1) / 2);
    memset(f, 0, sizeof(*f));
    if (data == NULL || fw <= 0 || fh <= 0 || (*env)->GetArrayLength(env, data) < need) {
        throw_native(env, "camera frame missing or smaller than its size");
        return 0;
    }
    f->array = data;
    f->bytes = (*env)->GetByteArrayElements(env, data, NULL);
    f->data = (const unsigned char *) f->bytes;
    f->fw = fw;
    f->fh = fh;
    f->mirror = mirror;
    return 1;
}

void frame_close(JNIEnv *env, Frame *f)
{
    if (f->bytes != NULL)
        (*env)->ReleaseByteArrayElements(env, f->array, f->bytes, JNI_ABORT);
    f->bytes = NULL;
}

static int frame_y(const Frame *f, int u)
{
    return f->mirror ? u : f->fh - 1 - u;
}

int up_luma(const Frame *f, int u, int v)
{
    return f->data[frame_y(f, u) * f->fw + v];
}

static int clamp255(float c)
{
    return c < 0 ? 0 : c > 255 ? 255 : (int) (c + 0.5f);
}

int up_argb(const Frame *f, int u, int v)
{
    int x = v, y = frame_y(f, u);
    const unsigned char *vu = f->data + f->fw * f->fh + (y / 2) * ((f->fw + 1) & ~1) + (x & ~1);
    float luma = f->data[y * f->fw + x], cr = vu[0] - 128, cb = vu[1] - 128;
    int r = clamp255(luma + 1.402f * cr);
    int g = clamp255(luma - 0.344136f * cb - 0.714136f * cr);
    int b = clamp255(luma + 1.772f * cb);
    return (int) (0xFF000000u | (unsigned) (r << 16) | (unsigned) (g << 8) | (unsigned) b);
}

int clip_rect(const Frame *f, int *x, int *y, int *w, int *h)
{
    int x1 = *x + *w, y1 = *y + *h;
    if (*x < 0) *x = 0;
    if (*y < 0) *y = 0;
    if (x1 > UP_W(f)) x1 = UP_W(f);
    if (y1 > UP_H(f)) y1 = UP_H(f);
    *w = x1 - *x;
    *h = y1 - *y;
    return *w > 0 && *h > 0;
}

float mean_luma(const Frame *f, int x, int y, int w, int h)
{
    double sum = 0;
    for (int v = y; v < y + h; v++)
        for (int u = x; u < x + w; u++)
            sum += up_luma(f, u, v);
    return w > 0 && h > 0 ? (float) (sum / ((double) w * h)) : 0;
}

float clarity(const Frame *f, int x, int y, int w, int h)
{
    double sum = 0;
    if (w < 2 || h < 2)
        return 0;
    for (int v = y; v < y + h - 1; v++)
        for (int u = x; u < x + w - 1; u++) {
            int l = up_luma(f, u, v);
            sum += abs(up_luma(f, u + 1, v) - l) + abs(up_luma(f, u, v + 1) - l);
        }
    return (float) (sum / ((double) (w - 1) * (h - 1)));
}

jobject make_bitmap(JNIEnv *env, const Frame *f, int x, int y, int w, int h, float scale, jobject config)
{
    int ow = (int) (w * scale + 0.5f), oh = (int) (h * scale + 0.5f);
    if (ow < 1) ow = 1;
    if (oh < 1) oh = 1;
    jint *pixels = malloc(sizeof(jint) * ow * oh);
    if (pixels == NULL) {
        throw_native(env, "out of memory");
        return NULL;
    }
    for (int j = 0; j < oh; j++)
        for (int i = 0; i < ow; i++)
            pixels[j * ow + i] = up_argb(f, x + (int) ((i + 0.5f) * w / ow), y + (int) ((j + 0.5f) * h / oh));
    jintArray colors = (*env)->NewIntArray(env, ow * oh);
    if (colors == NULL) {
        free(pixels);
        return NULL;
    }
    (*env)->SetIntArrayRegion(env, colors, 0, ow * oh, pixels);
    free(pixels);

    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    if (config == NULL) {
        jclass configClass = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
        config = (*env)->GetStaticObjectField(env, configClass,
                (*env)->GetStaticFieldID(env, configClass, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    }
    /* a mutable bitmap, as the engine's: Bitmap.createBitmap(src) then copies it */
    jmethodID create = (*env)->GetStaticMethodID(env, bitmapClass, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jobject bitmap = (*env)->CallStaticObjectMethod(env, bitmapClass, create, ow, oh, config);
    if (!(*env)->ExceptionCheck(env))
        (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V"),
                colors, 0, ow, 0, 0, ow, oh);
    (*env)->DeleteLocalRef(env, colors);
    return (*env)->ExceptionCheck(env) ? NULL : bitmap;
}

/* writes the bitmap as a JPEG file: bitmap.compress(JPEG, 90, new FileOutputStream(path)) */
static jboolean save_jpeg(JNIEnv *env, jobject bitmap, jstring path)
{
    if (bitmap == NULL || path == NULL)
        return JNI_FALSE;
    jclass streamClass = (*env)->FindClass(env, "java/io/FileOutputStream");
    jobject out = (*env)->NewObject(env, streamClass,
            (*env)->GetMethodID(env, streamClass, "<init>", "(Ljava/lang/String;)V"), path);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return JNI_FALSE;
    }
    jclass formatClass = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject jpeg = (*env)->GetStaticObjectField(env, formatClass,
            (*env)->GetStaticFieldID(env, formatClass, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    jclass bitmapClass = (*env)->FindClass(env, "android/graphics/Bitmap");
    jboolean ok = (*env)->CallBooleanMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "compress",
            "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"), jpeg, 90, out);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ok = JNI_FALSE;
    }
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, streamClass, "close", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        ok = JNI_FALSE;
    }
    return ok;
}

static void recycle(JNIEnv *env, jobject bitmap)
{
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "recycle", "()V"));
}

/* crops the ROI of the upright picture; zbitmap.score is its clarity; the bitmap is made only
 * when the score reaches minScore */
static jboolean crop_checked(JNIEnv *env, jobject zbitmap, jbyteArray data, jint width, jint height,
        jint roiX, jint roiY, jint roiWidth, jint roiHeight, jfloat minScore, jobject config, jint cameraType)
{
    Frame f;
    if (zbitmap == NULL) {
        throw_native(env, "ZQBitmap is null");
        return JNI_FALSE;
    }
    if (!frame_open(env, &f, data, width, height, cameraType == FRONT_CAMERA, 0))
        return JNI_FALSE;
    jboolean ok = JNI_FALSE;
    jobject bitmap = NULL;
    float score = 0;
    if (clip_rect(&f, &roiX, &roiY, &roiWidth, &roiHeight)) {
        score = clarity(&f, roiX, roiY, roiWidth, roiHeight);
        if (score >= minScore) {
            bitmap = make_bitmap(env, &f, roiX, roiY, roiWidth, roiHeight, 1.0f, config);
            ok = bitmap != NULL;
        }
    }
    frame_close(env, &f);
    if ((*env)->ExceptionCheck(env))
        return JNI_FALSE;
    jclass cls = (*env)->GetObjectClass(env, zbitmap);
    (*env)->SetFloatField(env, zbitmap, (*env)->GetFieldID(env, cls, "score", "F"), score);
    (*env)->SetObjectField(env, zbitmap, (*env)->GetFieldID(env, cls, "bitmap", "Landroid/graphics/Bitmap;"), bitmap);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_belleria_faceu_sdk_common_ImageUtil_byte2BitmapByCheck(JNIEnv *env, jclass cls,
        jobject zbitmap, jbyteArray data, jint width, jint height, jint roiX, jint roiY, jint roiWidth,
        jint roiHeight, jfloat minScore, jobject config, jint cameraType)
{
    return crop_checked(env, zbitmap, data, width, height, roiX, roiY, roiWidth, roiHeight, minScore, config, cameraType);
}

JNIEXPORT jboolean JNICALL Java_com_belleria_faceu_sdk_common_ImageUtil_byte2BitmapByCheckAndRoi(JNIEnv *env, jclass cls,
        jobject zbitmap, jbyteArray data, jint width, jint height, jint roiX, jint roiY, jint roiWidth,
        jint roiHeight, jfloat minScore, jobject config, jint cameraType)
{
    return crop_checked(env, zbitmap, data, width, height, roiX, roiY, roiWidth, roiHeight, minScore, config, cameraType);
}

/* the back camera's upright picture (the call has no camera type) */
JNIEXPORT jobject JNICALL Java_com_belleria_faceu_sdk_common_ImageUtil_byte2BitmapByRoi(JNIEnv *env, jclass cls,
        jbyteArray data, jint width, jint height, jint x, jint y, jint roiWidth, jint roiHeight, jobject config)
{
    Frame f;
    jobject bitmap = NULL;
    if (!frame_open(env, &f, data, width, height, 0, 0))
        return NULL;
    if (clip_rect(&f, &x, &y, &roiWidth, &roiHeight))
        bitmap = make_bitmap(env, &f, x, y, roiWidth, roiHeight, 1.0f, config);
    frame_close(env, &f);
    return bitmap;
}

/* a ROI of 0 x 0 saves the whole upright picture */
JNIEXPORT jboolean JNICALL Java_com_belleria_faceu_sdk_common_ImageUtil_saveImageByRoi(JNIEnv *env, jclass cls,
        jstring savePath, jbyteArray data, jint width, jint height, jint roiX, jint roiY, jint roiWidth,
        jint roiHeight, jfloat scale, jint cameraType)
{
    Frame f;
    jboolean ok = JNI_FALSE;
    if (!frame_open(env, &f, data, width, height, cameraType == FRONT_CAMERA, 0))
        return JNI_FALSE;
    if (roiWidth == 0 || roiHeight == 0) {
        roiX = roiY = 0;
        roiWidth = UP_W(&f);
        roiHeight = UP_H(&f);
    }
    if (clip_rect(&f, &roiX, &roiY, &roiWidth, &roiHeight)) {
        jobject bitmap = make_bitmap(env, &f, roiX, roiY, roiWidth, roiHeight, scale > 0 ? scale : 1.0f, NULL);
        if (bitmap != NULL) {
            ok = save_jpeg(env, bitmap, savePath);
            recycle(env, bitmap);
        }
    }
    frame_close(env, &f);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_belleria_faceu_sdk_common_ImageUtil_saveBitmap(JNIEnv *env, jobject self,
        jstring savePath, jobject bitmap)
{
    return save_jpeg(env, bitmap, savePath);
}
