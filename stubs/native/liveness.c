/*
 * Stand-in for the faceu SDK's native vision engine (libzqzn_faceu_*.so, not to be had):
 * FaceLiveness's face and action finding, a plain rule computed from the frame instead of the
 * engine's models, and the SDK keys of ApiServiceAsyncTask (the stand-in holds none).
 *
 * init(folder) needs the model files that FileUtil.getRawFilePath copies there (MODELS below);
 * when one is missing it throws NativeException. faceDetect works on the front camera's
 * upright, mirrored picture (faceu.h: upright (u, v) is frame (x = v, y = u)), on a grid of
 * cells of s x s pixels (s = the larger side / GRID, at least 1), each cell its mean luma:
 *  - a face is the bright blob: the largest 4-connected group of cells whose luma is at least
 *    halfway between the picture's mean and its brightest cell, when that cell is at least
 *    MIN_CONTRAST above the mean and the group covers at least 1/100 of the cells. faceSize is
 *    the larger side of the group's box, (faceX, faceY) the top-left of that square centred on
 *    the box; isFaceToScreen when the box's centre is within 1/5 of the picture's width and
 *    height of its centre. onDetectFace(true) when a face appears, onLoseFace when it goes.
 *  - faceDetect returns -1 before init, 0 with no face, and 1 with a face - except for frames
 *    fromUser, where it answers for the action of the last setType, measured against the
 *    reference: the face of the last frame seen when setType was called (or the next face):
 *      turn left (2) / right (3): the box's centre moves left / right (in the mirrored upright
 *        picture, i.e. towards a smaller / larger frame y) by at least 1/4 of the reference's
 *        faceSize -> 1; the same the other way -> -1;
 *      shake (6): it has moved that far both ways since setType -> 1;
 *      blink (0), smile (1): the mean luma of the face's inside (its box less 1/6 on each
 *        side) differs from the reference's by at least MIN_CHANGE -> 1;
 *    otherwise 0.
 */
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include "faceu.h"

#define GRID 120
#define MIN_CONTRAST 40
#define MIN_CHANGE 8
#define BLINK 0
#define SMILE 1
#define TURN_LEFT 2
#define TURN_RIGHT 3
#define SHAKE 6

static const char *MODELS[] = {"angle_super_v1", "eye_close", "eye_open", "eye_svm", "lab", "ll_md", "ll_ss"};

typedef struct {
    int found;
    int x0, y0, x1, y1;   /* box in pixels of the upright picture */
    float inside;
} Blob;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct {
    int inited, type, hadFace, hasLast, hasRef, wentLeft, wentRight;
    Blob last, ref;
} lv = {0, -1};

static float centre_x(const Blob *b) { return (b->x0 + b->x1) / 2.0f; }
static int box_size(const Blob *b) { return b->x1 - b->x0 > b->y1 - b->y0 ? b->x1 - b->x0 : b->y1 - b->y0; }

static void find_face(const Frame *f, Blob *blob)
{
    int uw = UP_W(f), uh = UP_H(f), s = (uw > uh ? uw : uh) / GRID;
    if (s < 1) s = 1;
    int gw = uw / s, gh = uh / s, n = gw * gh;
    float *cell = malloc(sizeof(float) * n), mean = 0, max = 0;
    int *group = calloc(n, sizeof(int)), *stack = malloc(sizeof(int) * n);
    memset(blob, 0, sizeof(*blob));
    for (int i = 0; i < n; i++) {
        cell[i] = mean_luma(f, (i % gw) * s, (i / gw) * s, s, s);
        mean += cell[i] / n;
        if (cell[i] > max) max = cell[i];
    }
    float bright = (mean + max) / 2;
    int best = 0, bestSize = 0, groups = 0;
    for (int i = 0; max - mean >= MIN_CONTRAST && i < n; i++) {
        if (group[i] != 0 || cell[i] < bright)
            continue;
        int size = 0, top = 0;
        group[i] = ++groups;
        stack[top++] = i;
        while (top > 0) {
            int c = stack[--top], x = c % gw, y = c / gw;
            int next[4] = {x > 0 ? c - 1 : -1, x < gw - 1 ? c + 1 : -1, y > 0 ? c - gw : -1, y < gh - 1 ? c + gw : -1};
            size++;
            for (int k = 0; k < 4; k++)
                if (next[k] >= 0 && group[next[k]] == 0 && cell[next[k]] >= bright) {
                    group[next[k]] = groups;
                    stack[top++] = next[k];
                }
        }
        if (size > bestSize) {
            bestSize = size;
            best = groups;
        }
    }
    if (best != 0 && bestSize * 100 >= n) {
        int x0 = gw, y0 = gh, x1 = -1, y1 = -1;
        for (int i = 0; i < n; i++)
            if (group[i] == best) {
                if (i % gw < x0) x0 = i % gw;
                if (i % gw > x1) x1 = i % gw;
                if (i / gw < y0) y0 = i / gw;
                if (i / gw > y1) y1 = i / gw;
            }
        blob->found = 1;
        blob->x0 = x0 * s;
        blob->y0 = y0 * s;
        blob->x1 = (x1 + 1) * s;
        blob->y1 = (y1 + 1) * s;
        int mx = (blob->x1 - blob->x0) / 6, my = (blob->y1 - blob->y0) / 6;
        blob->inside = mean_luma(f, blob->x0 + mx, blob->y0 + my, blob->x1 - blob->x0 - 2 * mx, blob->y1 - blob->y0 - 2 * my);
    }
    free(cell);
    free(group);
    free(stack);
}

/* 1 when the action of the last setType shows against the reference, -1 for a wrong turn */
static int action_state(const Blob *now)
{
    if (!lv.hasRef)
        return 0;
    float move = centre_x(now) - centre_x(&lv.ref), step = box_size(&lv.ref) / 4.0f;
    float change = now->inside - lv.ref.inside;
    switch (lv.type) {
    case TURN_LEFT:
        return move <= -step ? 1 : move >= step ? -1 : 0;
    case TURN_RIGHT:
        return move >= step ? 1 : move <= -step ? -1 : 0;
    case SHAKE:
        if (move <= -step) lv.wentLeft = 1;
        if (move >= step) lv.wentRight = 1;
        return lv.wentLeft && lv.wentRight;
    case BLINK:
    case SMILE:
        return change >= MIN_CHANGE || change <= -MIN_CHANGE;
    default:
        return 0;
    }
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_FaceLiveness_init(JNIEnv *env, jobject self, jstring llModel)
{
    char path[1024], message[1100];
    const char *dir = llModel != NULL ? (*env)->GetStringUTFChars(env, llModel, NULL) : NULL;
    for (size_t i = 0; i < sizeof(MODELS) / sizeof(MODELS[0]); i++) {
        snprintf(path, sizeof(path), "%s%s", dir != NULL ? dir : "", MODELS[i]);
        if (dir == NULL || access(path, R_OK) != 0) {
            snprintf(message, sizeof(message), "liveness model missing: %s", path);
            if (dir != NULL)
                (*env)->ReleaseStringUTFChars(env, llModel, dir);
            throw_native(env, message);
            return;
        }
    }
    (*env)->ReleaseStringUTFChars(env, llModel, dir);
    pthread_mutex_lock(&lock);
    memset(&lv, 0, sizeof(lv));
    lv.type = -1;
    lv.inited = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_FaceLiveness_release(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    lv.inited = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_FaceLiveness_setType(JNIEnv *env, jobject self, jint type)
{
    pthread_mutex_lock(&lock);
    lv.type = type;
    lv.wentLeft = lv.wentRight = 0;
    lv.hasRef = lv.hasLast;
    lv.ref = lv.last;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_belleria_faceu_sdk_common_FaceLiveness_faceDetect(JNIEnv *env, jobject self,
        jbyteArray srcData, jint width, jint height, jobject rect, jboolean fromUser)
{
    struct timespec t0, t1;
    Frame f;
    Blob face;
    clock_gettime(CLOCK_MONOTONIC, &t0);
    if (!lv.inited)
        return -1;
    if (!frame_open(env, &f, srcData, width, height, 1, 1))
        return -1;
    find_face(&f, &face);
    int uw = UP_W(&f), uh = UP_H(&f);
    frame_close(env, &f);

    pthread_mutex_lock(&lock);
    int appeared = face.found && !lv.hadFace, lost = !face.found && lv.hadFace;
    lv.hadFace = face.found;
    lv.hasLast = face.found;
    lv.last = face;
    if (face.found && !lv.hasRef && lv.type >= 0) {
        lv.ref = face;
        lv.hasRef = 1;
    }
    int result = !face.found ? 0 : fromUser ? action_state(&face) : 1;
    pthread_mutex_unlock(&lock);

    clock_gettime(CLOCK_MONOTONIC, &t1);
    if (rect != NULL) {
        jclass c = (*env)->GetObjectClass(env, rect);
        int size = box_size(&face);
        float cx = centre_x(&face), cy = (face.y0 + face.y1) / 2.0f;
        (*env)->SetBooleanField(env, rect, (*env)->GetFieldID(env, c, "hasFace", "Z"), face.found);
        (*env)->SetBooleanField(env, rect, (*env)->GetFieldID(env, c, "isFaceToScreen", "Z"), face.found
                && (cx - uw / 2.0f) * 5 <= uw && (uw / 2.0f - cx) * 5 <= uw
                && (cy - uh / 2.0f) * 5 <= uh && (uh / 2.0f - cy) * 5 <= uh);
        (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, c, "faceX", "I"), (int) (cx - size / 2.0f));
        (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, c, "faceY", "I"), (int) (cy - size / 2.0f));
        (*env)->SetIntField(env, rect, (*env)->GetFieldID(env, c, "faceSize", "I"), size);
        (*env)->SetFloatField(env, rect, (*env)->GetFieldID(env, c, "useTime", "F"),
                (t1.tv_sec - t0.tv_sec) * 1000.0f + (t1.tv_nsec - t0.tv_nsec) / 1e6f);
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    if (appeared)
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "onDetectFace", "(Z)V"), JNI_TRUE);
    else if (lost)
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "onLoseFace", "()V"));
    return result;
}

JNIEXPORT jstring JNICALL Java_com_belleria_faceu_sdk_common_api_ApiServiceAsyncTask_getAppKey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_belleria_faceu_sdk_common_api_ApiServiceAsyncTask_getSecretKey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}
