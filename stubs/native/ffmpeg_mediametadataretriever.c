/* Stand-in for FFmpegMediaMetadataRetriever's native libraries (avutil, swscale, avcodec, avformat,
 * ffmpeg_mediametadataretriever_jni; the AAR ships them for Android only): the same small library
 * under each name. setDataSource checks the file and keeps its path; extractMetadata hands the
 * question to Debian's /usr/bin/ffprobe: video_width and video_height from the first video stream,
 * any other key (date, ...) from the file's tags, null where the file has none. */
#include <jni.h>
#include <spawn.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/wait.h>

#define CLS(name) Java_wseemann_media_FFmpegMediaMetadataRetriever_##name

extern char **environ;

/* The kept path lives in the object's mNativeContext field. */
static char *swap_path(JNIEnv *env, jobject thiz, char *path) {
    jfieldID f = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeContext", "J");
    char *old = (char *)(intptr_t)(*env)->GetLongField(env, thiz, f);
    (*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)path);
    return old;
}

JNIEXPORT void JNICALL CLS(native_1init)(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL CLS(native_1setup)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL CLS(setDataSource__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring path) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    FILE *f = p ? fopen(p, "rb") : NULL;
    if (f) {
        fclose(f);
        free(swap_path(env, thiz, strdup(p)));
    }
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (!f) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "cannot open data source");
}

JNIEXPORT jstring JNICALL CLS(extractMetadata)(JNIEnv *env, jobject thiz, jstring key) {
    char *path = swap_path(env, thiz, NULL);
    swap_path(env, thiz, path);
    if (path == NULL || key == NULL) return NULL;
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    char entry[256];
    if (strcmp(k, "video_width") == 0) snprintf(entry, sizeof entry, "stream=width");
    else if (strcmp(k, "video_height") == 0) snprintf(entry, sizeof entry, "stream=height");
    else snprintf(entry, sizeof entry, "format_tags=%s", k);
    (*env)->ReleaseStringUTFChars(env, key, k);

    char *args[] = {"ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                    "-of", "default=nw=1:nk=1", path, NULL};
    int fds[2];
    if (pipe(fds) != 0) return NULL;
    posix_spawn_file_actions_t fa;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    posix_spawn_file_actions_adddup2(&fa, fds[1], 1);
    posix_spawn_file_actions_addclose(&fa, fds[0]);
    pid_t pid;
    int started = posix_spawn(&pid, "/usr/bin/ffprobe", &fa, NULL, args, environ) == 0;
    posix_spawn_file_actions_destroy(&fa);
    close(fds[1]);
    char out[256];
    size_t len = 0;
    ssize_t n;
    while (started && (n = read(fds[0], out + len, sizeof out - 1 - len)) > 0) len += n;
    close(fds[0]);
    if (started) waitpid(pid, NULL, 0);
    out[len] = 0;
    out[strcspn(out, "\r\n")] = 0;
    return out[0] ? (*env)->NewStringUTF(env, out) : NULL;
}

JNIEXPORT void JNICALL CLS(release)(JNIEnv *env, jobject thiz) { free(swap_path(env, thiz, NULL)); }

JNIEXPORT void JNICALL CLS(native_1finalize)(JNIEnv *env, jobject thiz) { free(swap_path(env, thiz, NULL)); }
