/*
 * Stand-in for the faceu SDK's native vision engine (libzqzn_faceu_*.so, not to be had):
 * the SDK log behind ZQLog, which is real. Every line goes to Android's log
 * (android.util.Log.println with its priority and tag). With setLogEnable(true) it is also
 * appended, as "yyyy-MM-dd HH:mm:ss.SSS P/tag: message", to the file
 *     <folder of setSDPath>/ZQLog/<name of setLogFileName>[-yyyyMMdd-HHmmss].log
 * (the time in the name when asked, taken when the name is set). The folder defaults to
 * Environment.getExternalStorageDirectory() and the name to "default". Lines are kept in the
 * file's buffer until clearLogCache (or a new name, folder or setLogEnable(false)).
 */
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <jni.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int enabled;
static char sd_path[1024];
static char file_name[512] = "default";
static FILE *log_file;

static void close_file(void)
{
    if (log_file != NULL)
        fclose(log_file);
    log_file = NULL;
}

static void copy_string(JNIEnv *env, jstring s, char *to, size_t size)
{
    const char *chars = s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(to, size, "%s", chars != NULL ? chars : "");
    if (chars != NULL)
        (*env)->ReleaseStringUTFChars(env, s, chars);
}

static FILE *open_file(JNIEnv *env)
{
    char path[2048];
    if (log_file != NULL)
        return log_file;
    if (sd_path[0] == '\0') {
        jclass environment = (*env)->FindClass(env, "android/os/Environment");
        jobject dir = (*env)->CallStaticObjectMethod(env, environment, (*env)->GetStaticMethodID(env,
                environment, "getExternalStorageDirectory", "()Ljava/io/File;"));
        if ((*env)->ExceptionCheck(env) || dir == NULL) {
            (*env)->ExceptionClear(env);
            return NULL;
        }
        jstring dirPath = (*env)->CallObjectMethod(env, dir, (*env)->GetMethodID(env,
                (*env)->GetObjectClass(env, dir), "getPath", "()Ljava/lang/String;"));
        copy_string(env, dirPath, sd_path, sizeof(sd_path));
    }
    snprintf(path, sizeof(path), "%s/ZQLog", sd_path);
    mkdir(path, 0777);
    snprintf(path, sizeof(path), "%s/ZQLog/%s.log", sd_path, file_name);
    log_file = fopen(path, "a");
    return log_file;
}

static const char *text(JNIEnv *env, jstring s)
{
    return s != NULL ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_ZQLog_log(JNIEnv *env, jclass cls,
        jint priority, jstring tag, jstring logMsg)
{
    static const char letters[] = "??VDIWEA";
    jclass logClass = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, logClass, (*env)->GetStaticMethodID(env, logClass, "println",
            "(ILjava/lang/String;Ljava/lang/String;)I"), priority, tag, logMsg);
    if ((*env)->ExceptionCheck(env))
        return;

    pthread_mutex_lock(&lock);
    if (enabled && open_file(env) != NULL) {
        struct timeval now;
        struct tm local;
        char when[32];
        const char *tagChars = text(env, tag), *msgChars = text(env, logMsg);
        gettimeofday(&now, NULL);
        localtime_r(&now.tv_sec, &local);
        strftime(when, sizeof(when), "%Y-%m-%d %H:%M:%S", &local);
        fprintf(log_file, "%s.%03d %c/%s: %s\n", when, (int) (now.tv_usec / 1000),
                priority >= 2 && priority <= 7 ? letters[priority] : '?',
                tagChars != NULL ? tagChars : "null", msgChars != NULL ? msgChars : "null");
        if (tagChars != NULL)
            (*env)->ReleaseStringUTFChars(env, tag, tagChars);
        if (msgChars != NULL)
            (*env)->ReleaseStringUTFChars(env, logMsg, msgChars);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_ZQLog_setLogFileName(JNIEnv *env, jclass cls,
        jstring name, jboolean needNameTime)
{
    char base[400];
    copy_string(env, name, base, sizeof(base));
    pthread_mutex_lock(&lock);
    close_file();
    if (needNameTime) {
        char when[32];
        time_t now = time(NULL);
        struct tm local;
        localtime_r(&now, &local);
        strftime(when, sizeof(when), "%Y%m%d-%H%M%S", &local);
        snprintf(file_name, sizeof(file_name), "%s-%s", base, when);
    } else {
        snprintf(file_name, sizeof(file_name), "%s", base);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_ZQLog_setSDPath(JNIEnv *env, jclass cls, jstring name)
{
    pthread_mutex_lock(&lock);
    close_file();
    copy_string(env, name, sd_path, sizeof(sd_path));
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_ZQLog_setLogEnable(JNIEnv *env, jclass cls, jboolean enable)
{
    pthread_mutex_lock(&lock);
    enabled = enable;
    if (!enable)
        close_file();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_belleria_faceu_sdk_common_ZQLog_clearLogCache(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    if (log_file != NULL)
        fflush(log_file);
    pthread_mutex_unlock(&lock);
}
