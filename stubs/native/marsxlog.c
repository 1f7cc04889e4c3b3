/*
 * Stand-in for libmarsxlog, the (Tencent Mars) xlog file logger, with the JNI natives of
 * com.ixrorel.statistics.log.Report2File and com.ixrorel.statistics.log.FileLoger: a plain text file
 * appender. appenderOpen makes the folders and opens <logDir>/<prefix>_<yyyyMMdd>.log for appending,
 * logWrite appends one line (time, and for FileLoger the level and tag, then the message),
 * appenderFlush flushes, appenderClose closes; with the console on, lines also go to stdout.
 * No compression and no encryption (the public key is ignored). Each class has its own file.
 */
#include <errno.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>

typedef struct {
    pthread_mutex_t lock;
    FILE *file;
    int console;
    int level;   /* lines below this level are skipped (FileLoger) */
    int sync;    /* flush after every line */
} appender;

static appender report2file = {PTHREAD_MUTEX_INITIALIZER, NULL, 0, 0, 0};
static appender fileloger = {PTHREAD_MUTEX_INITIALIZER, NULL, 0, 0, 0};

/* mkdir -p */
static void make_dirs(const char *path) {
    char buf[4096];
    size_t n = strlen(path);
    if (n == 0 || n >= sizeof buf) return;
    memcpy(buf, path, n + 1);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(buf, 0770);
            *p = '/';
        }
    }
    mkdir(buf, 0770);
}

static void open_file(appender *a, JNIEnv *env, jstring cache_dir, jstring log_dir, jstring prefix) {
    const char *cache = cache_dir ? (*env)->GetStringUTFChars(env, cache_dir, NULL) : NULL;
    const char *dir = log_dir ? (*env)->GetStringUTFChars(env, log_dir, NULL) : NULL;
    const char *name = prefix ? (*env)->GetStringUTFChars(env, prefix, NULL) : NULL;
    if (cache) make_dirs(cache);
    if (dir) {
        char path[4096], day[16];
        time_t now = time(NULL);
        struct tm tm;
        localtime_r(&now, &tm);
        strftime(day, sizeof day, "%Y%m%d", &tm);
        make_dirs(dir);
        snprintf(path, sizeof path, "%s/%s_%s.log", dir, name ? name : "log", day);
        pthread_mutex_lock(&a->lock);
        if (a->file) fclose(a->file);
        a->file = fopen(path, "a");
        if (!a->file) fprintf(stderr, "marsxlog: cannot open %s: %s\n", path, strerror(errno));
        pthread_mutex_unlock(&a->lock);
    }
    if (cache) (*env)->ReleaseStringUTFChars(env, cache_dir, cache);
    if (dir) (*env)->ReleaseStringUTFChars(env, log_dir, dir);
    if (name) (*env)->ReleaseStringUTFChars(env, prefix, name);
}

/* Appends "[time][level][tag] msg" (level and tag when given); returns the bytes written. */
static int write_line(appender *a, JNIEnv *env, const char *level, jstring tag, jstring msg) {
    const char *t = tag ? (*env)->GetStringUTFChars(env, tag, NULL) : NULL;
    const char *m = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
    char stamp[32], when[64];
    struct timeval tv;
    struct tm tm;
    int written = 0;
    gettimeofday(&tv, NULL);
    localtime_r(&tv.tv_sec, &tm);
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", &tm);
    snprintf(when, sizeof when, "%s.%03ld", stamp, (long) (tv.tv_usec / 1000));
    pthread_mutex_lock(&a->lock);
    if (a->file) {
        written = fprintf(a->file, "[%s]", when);
        if (level) written += fprintf(a->file, "[%s]", level);
        if (t) written += fprintf(a->file, "[%s]", t);
        written += fprintf(a->file, " %s\n", m ? m : "");
        if (a->sync) fflush(a->file);
    }
    if (a->console) printf("%s%s%s%s\n", t ? "[" : "", t ? t : "", t ? "] " : "", m ? m : "");
    pthread_mutex_unlock(&a->lock);
    if (t) (*env)->ReleaseStringUTFChars(env, tag, t);
    if (m) (*env)->ReleaseStringUTFChars(env, msg, m);
    return written < 0 ? 0 : written;
}

static void flush_file(appender *a) {
    pthread_mutex_lock(&a->lock);
    if (a->file) fflush(a->file);
    pthread_mutex_unlock(&a->lock);
}

static void close_file(appender *a) {
    pthread_mutex_lock(&a->lock);
    if (a->file) fclose(a->file);
    a->file = NULL;
    pthread_mutex_unlock(&a->lock);
}

/* ---- com.ixrorel.statistics.log.Report2File ---- */

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_Report2File_appenderOpen(
        JNIEnv *env, jobject self, jstring cache_dir, jstring file_dir, jstring prefix, jstring public_key) {
    open_file(&report2file, env, cache_dir, file_dir, prefix);
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_Report2File_appenderClose(JNIEnv *env, jobject self) {
    close_file(&report2file);
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_Report2File_appenderFlush(JNIEnv *env, jobject self, jboolean sync) {
    flush_file(&report2file);
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_Report2File_setConsoleLogOpen(JNIEnv *env, jobject self, jboolean open) {
    report2file.console = open;
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_Report2File_logWrite(JNIEnv *env, jobject self, jstring msg) {
    write_line(&report2file, env, NULL, NULL, msg);
}

/* ---- com.ixrorel.statistics.log.FileLoger (levels 0..4 = V D I W E; mode 0 = buffered, else flush per line) ---- */

static const char *LEVELS[] = {"V", "D", "I", "W", "E"};

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_FileLoger_appenderOpen(
        JNIEnv *env, jobject self, jint level, jint mode, jstring files_dir, jstring cache_dir, jstring prefix,
        jstring public_key) {
    fileloger.level = level;
    fileloger.sync = mode != 0;
    open_file(&fileloger, env, cache_dir, files_dir, prefix);
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_FileLoger_appenderClose(JNIEnv *env, jobject self) {
    close_file(&fileloger);
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_FileLoger_appenderFlush(JNIEnv *env, jobject self, jboolean sync) {
    flush_file(&fileloger);
}

JNIEXPORT jint JNICALL Java_com_ixrorel_statistics_log_FileLoger_logWrite(
        JNIEnv *env, jobject self, jint level, jstring msg, jstring tag) {
    if (level < fileloger.level) return 0;
    return write_line(&fileloger, env, LEVELS[level < 0 ? 0 : level > 4 ? 4 : level], tag, msg);
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_FileLoger_setLogLevel(JNIEnv *env, jobject self, jint level) {
    fileloger.level = level;
}

JNIEXPORT void JNICALL Java_com_ixrorel_statistics_log_FileLoger_setConsoleLogOpen(JNIEnv *env, jobject self, jboolean open) {
    fileloger.console = open;
}
