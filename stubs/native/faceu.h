/*
 * Stand-in for the faceu SDK's native vision engine (libzqzn_faceu_*.so, not to be had):
 * the helpers its parts share. A camera frame is NV21 as the camera gives it, fw x fh
 * (landscape). The upright picture is that frame turned 90 degrees clockwise to portrait,
 * fh wide and fw high: upright (u, v) is frame (x = v, y = fh - 1 - u); for the front camera
 * the upright picture is also mirrored left-right, so upright (u, v) is frame (x = v, y = u).
 */
#ifndef FACEU_H
#define FACEU_H

#include <jni.h>

typedef struct {
    jbyteArray array;
    jbyte *bytes;
    const unsigned char *data;
    int fw, fh;     /* the frame as the camera gives it */
    int mirror;     /* front camera */
} Frame;

#define UP_W(f) ((f)->fh)
#define UP_H(f) ((f)->fw)

/* throws com.belleria.faceu.sdk.common.NativeException */
void throw_native(JNIEnv *env, const char *msg);
/* pins an NV21 frame (only its Y plane when luma_only); throws NativeException and returns 0
 * when the array is missing or too short */
int frame_open(JNIEnv *env, Frame *f, jbyteArray data, int fw, int fh, int mirror, int luma_only);
void frame_close(JNIEnv *env, Frame *f);
int up_luma(const Frame *f, int u, int v);
/* 0xAARRGGBB of upright (u, v), NV21 to RGB with the full-range BT.601 (JFIF) formulas */
int up_argb(const Frame *f, int u, int v);
/* clips a rectangle of the upright picture to it; returns 0 when nothing is left */
int clip_rect(const Frame *f, int *x, int *y, int *w, int *h);
/* mean luma of a rectangle of the upright picture */
float mean_luma(const Frame *f, int x, int y, int w, int h);
/* clarity of a rectangle of the upright picture: mean of |dx| + |dy| of the luma of
 * neighbouring pixels (0 flat, higher when sharper) */
float clarity(const Frame *f, int x, int y, int w, int h);
/* a Bitmap of a rectangle of the upright picture scaled by scale (nearest pixel), made with
 * Bitmap.createBitmap(int[], w, h, config) (ARGB_8888 when config is null) */
jobject make_bitmap(JNIEnv *env, const Frame *f, int x, int y, int w, int h, float scale, jobject config);

#endif
