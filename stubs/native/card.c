/*
 * Stand-in for the faceu SDK's native vision engine (libzqzn_faceu_*.so, not to be had):
 * IDCardOCR's card finding, a plain rule computed from the frame instead of the engine's models.
 *
 * The card area is the ROI of setRoi, in the camera frame as CardScanner computes it (x along
 * the frame's width); the whole frame when none is set. cardDetect gets the frame's width and
 * height in that order (CardScanner passes mPreviewWidth, mPreviewHeight) and works in the
 * back camera's upright picture (faceu.h), where the area is (fh - y - h, x, h, w):
 *  - brightness: mean luma of the area -> brightScore; lightType -1 below minBrightness,
 *    1 above maxBrightness, else 0.
 *  - clarity: the clarity score of the area (faceu.h) -> focusScore; minFocusScore is the
 *    clear threshold of the side (front / back); isNeedFocus when focusScore is below it.
 *  - edges: for each side of the area, within a quarter of the area's height (top, bottom) or
 *    width (left, right) of that side, the line parallel to it with the largest step between
 *    the mean luma of the EDGE_STRIP rows (columns) before and after it, taken along the middle
 *    half of the side. The side's edge flag is set when that step is at least the detect
 *    threshold of the side x 255. A card is found when all four edges are; it is the rectangle
 *    between the four lines.
 *  - when a card is found, lightType is 0 and focusScore reaches the threshold, the card
 *    (upright, scaled by scaleSize) and, for the front, the photo area of a Chinese ID card's
 *    front - the right-hand third of the card - go to detectSuccess, once per such frame.
 *    The back has no photo: a card whose photo area is flat in its middle (the middle half of
 *    its height and width has less than half the card's clarity) is not taken as a back.
 * detectScore(focusScore, brightScore, minFocusScore) is called on every frame.
 */
#include <math.h>
#include <stdlib.h>
#include "faceu.h"

#define EDGE_STRIP 3

static struct {
    int minBright, maxBright;
    float detectThresh[2], clearThresh[2];   /* [0] front, [1] back */
    float scale;
    int hasRoi, roiX, roiY, roiW, roiH;
} ocr;

JNIEXPORT jboolean JNICALL Java_com_belleria_faceu_sdk_common_IDCardOCR_initModule(JNIEnv *env, jobject self,
        jint minBrightness, jint maxBrightness, jfloat glareThreshold, jfloat glareMinimum,
        jfloat blurThreshold, jfloat blurMinimum, jfloat scaleSize)
{
    /* IDCardOCR.init passes detectThreshFront, detectThreshBack, clearThreshFront, clearThreshBack */
    ocr.minBright = minBrightness;
    ocr.maxBright = maxBrightness;
    ocr.detectThresh[0] = glareThreshold;
    ocr.detectThresh[1] = glareMinimum;
    ocr.clearThresh[0] = blurThreshold;
    ocr.clearThresh[1] = blurMinimum;
    ocr.scale = scaleSize > 0 ? scaleSize : 1.0f;
    return minBrightness < maxBrightness;
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_IDCardOCR_setRoi(JNIEnv *env, jobject self,
        jint x, jint y, jint width, jint height)
{
    ocr.hasRoi = 1;
    ocr.roiX = x;
    ocr.roiY = y;
    ocr.roiW = width;
    ocr.roiH = height;
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_IDCardOCR_releaseRoi(JNIEnv *env, jobject self)
{
    ocr.hasRoi = 0;
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_IDCardOCR_release(JNIEnv *env, jobject self)
{
    ocr.hasRoi = 0;
}

/* the strongest luma step in profile[from..to] (a line at i lies between i - 1 and i) */
static float strongest_step(const float *profile, int n, int from, int to, int *at)
{
    float best = -1;
    if (from < EDGE_STRIP) from = EDGE_STRIP;
    if (to > n - EDGE_STRIP) to = n - EDGE_STRIP;
    for (int i = from; i <= to; i++) {
        float before = 0, after = 0;
        for (int k = 0; k < EDGE_STRIP; k++) {
            before += profile[i - 1 - k];
            after += profile[i + k];
        }
        float step = fabsf(after - before) / EDGE_STRIP;
        if (step > best) {
            best = step;
            *at = i;
        }
    }
    return best;
}

static void set_bool(JNIEnv *env, jobject o, jclass c, const char *name, int value)
{
    (*env)->SetBooleanField(env, o, (*env)->GetFieldID(env, c, name, "Z"), value ? JNI_TRUE : JNI_FALSE);
}

static void set_float(JNIEnv *env, jobject o, jclass c, const char *name, float value)
{
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, c, name, "F"), value);
}

static void set_int(JNIEnv *env, jobject o, jclass c, const char *name, int value)
{
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, name, "I"), value);
}

JNIEXPORT jboolean JNICALL Java_com_belleria_faceu_sdk_common_IDCardOCR_cardDetect(JNIEnv *env, jobject self,
        jbyteArray cameraData, jint frameWidth, jint frameHeight, jobject detectInfo, jobject config, jint cardType)
{
    Frame f;
    int side = cardType == 0 ? 0 : 1;
    if (!frame_open(env, &f, cameraData, frameWidth, frameHeight, 0, 0))
        return JNI_FALSE;
    int ax = 0, ay = 0, aw = UP_W(&f), ah = UP_H(&f);
    if (ocr.hasRoi) {
        ax = frameHeight - ocr.roiY - ocr.roiH;
        ay = ocr.roiX;
        aw = ocr.roiH;
        ah = ocr.roiW;
    }
    if (!clip_rect(&f, &ax, &ay, &aw, &ah)) {
        frame_close(env, &f);
        return JNI_FALSE;
    }
    float bright = mean_luma(&f, ax, ay, aw, ah);
    float focus = clarity(&f, ax, ay, aw, ah);
    float minFocus = ocr.clearThresh[side];
    int lightType = bright < ocr.minBright ? -1 : bright > ocr.maxBright ? 1 : 0;

    /* luma profiles of the upright picture across the middle half of the area */
    int uw = UP_W(&f), uh = UP_H(&f);
    float *rows = calloc(uh, sizeof(float)), *cols = calloc(uw, sizeof(float));
    for (int v = 0; v < uh; v++)
        rows[v] = mean_luma(&f, ax + aw / 4, v, aw / 2 > 0 ? aw / 2 : 1, 1);
    for (int u = 0; u < uw; u++)
        cols[u] = mean_luma(&f, u, ay + ah / 4, 1, ah / 2 > 0 ? ah / 2 : 1);
    float need = ocr.detectThresh[side] * 255;
    int top = 0, bottom = 0, left = 0, right = 0;
    int hasTop = strongest_step(rows, uh, ay - ah / 4, ay + ah / 4, &top) >= need;
    int hasBottom = strongest_step(rows, uh, ay + ah - ah / 4, ay + ah + ah / 4, &bottom) >= need;
    int hasLeft = strongest_step(cols, uw, ax - aw / 4, ax + aw / 4, &left) >= need;
    int hasRight = strongest_step(cols, uw, ax + aw - aw / 4, ax + aw + aw / 4, &right) >= need;
    free(rows);
    free(cols);
    int found = hasTop && hasBottom && hasLeft && hasRight && right > left && bottom > top;

    jclass infoClass = (*env)->GetObjectClass(env, detectInfo);
    set_bool(env, detectInfo, infoClass, "topEdge", hasTop);
    set_bool(env, detectInfo, infoClass, "bottomEdge", hasBottom);
    set_bool(env, detectInfo, infoClass, "leftEdge", hasLeft);
    set_bool(env, detectInfo, infoClass, "rightEdge", hasRight);
    set_int(env, detectInfo, infoClass, "lightType", lightType);
    set_bool(env, detectInfo, infoClass, "isNeedFocus", focus < minFocus);
    set_float(env, detectInfo, infoClass, "brightScore", bright);
    set_float(env, detectInfo, infoClass, "focusScore", focus);
    set_float(env, detectInfo, infoClass, "minFocusScore", minFocus);

    jclass ocrClass = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, ocrClass, "detectScore", "(FFF)V"),
            focus, bright, minFocus);

    int cw = right - left, ch = bottom - top;
    int photo = found && clarity(&f, left + cw * 2 / 3 + cw / 12, top + ch / 4, cw / 6, ch / 2)
            < clarity(&f, left, top, cw, ch) / 2;
    if (found && lightType == 0 && focus >= minFocus && !(side == 1 && photo) && !(*env)->ExceptionCheck(env)) {
        jobject card = make_bitmap(env, &f, left, top, cw, ch, ocr.scale, config);
        jobject face = NULL;
        if (card != NULL && side == 0)
            face = make_bitmap(env, &f, left + cw * 2 / 3, top, cw - cw * 2 / 3, ch, ocr.scale, config);
        if (card != NULL && (side == 1 || face != NULL)) {
            set_int(env, detectInfo, infoClass, "cardType", side);
            (*env)->CallBooleanMethod(env, self, (*env)->GetMethodID(env, ocrClass, "detectSuccess",
                    "(ILandroid/graphics/Bitmap;Landroid/graphics/Bitmap;FFF)Z"),
                    side, card, face, focus, bright, minFocus);
        }
    }
    frame_close(env, &f);
    return found;
}

/*
 * The card guide of the preview and its place in the camera frame: a card-shaped frame
 * (height = 0.63 x width, an ID card's 54 / 85.6) scale percent of the screen's width wide,
 * centred on the screen; rect gets it in the camera frame, turned as CardScanner turns the
 * screen: screen (x, y) is camera (y * cameraWidth / screenHeight, cameraHeight - x * cameraHeight / screenWidth).
 */
JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_IDCardOCR_getFrame(JNIEnv *env, jobject self,
        jint screenWidth, jint screenHeight, jint cameraWidth, jint cameraHeight, jint scale, jobject rect)
{
    if (screenWidth <= 0 || screenHeight <= 0 || rect == NULL)
        return;
    float gw = screenWidth * scale / 100.0f, gh = gw * 0.63f;
    float gl = (screenWidth - gw) / 2, gt = (screenHeight - gh) / 2;
    jclass rectClass = (*env)->GetObjectClass(env, rect);
    set_int(env, rect, rectClass, "left", (int) (gt * cameraWidth / screenHeight));
    set_int(env, rect, rectClass, "right", (int) ((gt + gh) * cameraWidth / screenHeight));
    set_int(env, rect, rectClass, "top", (int) (cameraHeight - (gl + gw) * cameraHeight / screenWidth));
    set_int(env, rect, rectClass, "bottom", (int) (cameraHeight - gl * cameraHeight / screenWidth));
}
