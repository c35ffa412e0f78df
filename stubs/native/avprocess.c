/* Stand-in for libav-process (the vendor's ffmpeg build, which no registry here serves): the native
 * side of cn.renlario.aoniplayer.AVProcess. runCmd hands its argv to Debian's /usr/bin/ffmpeg and
 * waits for it; idr2Jpg writes the frame to a temp file and lets ffmpeg make the JPEG. */
#include <jni.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <fcntl.h>
#include <unistd.h>
#include <sys/stat.h>
#include <sys/wait.h>

extern char **environ;

static int run_ffmpeg(char **args) {
    posix_spawn_file_actions_t fa;
    pid_t pid;
    int status = -1;
    posix_spawn_file_actions_init(&fa);
    posix_spawn_file_actions_addopen(&fa, 0, "/dev/null", O_RDONLY, 0);
    if (posix_spawn(&pid, "/usr/bin/ffmpeg", &fa, NULL, args, environ) != 0) {
        posix_spawn_file_actions_destroy(&fa);
        return -1;
    }
    posix_spawn_file_actions_destroy(&fa);
    if (waitpid(pid, &status, 0) < 0) return -1;
    return WIFEXITED(status) ? WEXITSTATUS(status) : -1;
}

JNIEXPORT void JNICALL Java_cn_renlario_aoniplayer_AVProcess_runCmd(JNIEnv *env, jclass cls, jint argc, jobjectArray argv) {
    int n = (*env)->GetArrayLength(env, argv), i;
    if (argc < n) n = argc;
    /* argv[0] is "ffmpeg"; quiet logging is put in front of the caller's options */
    char **args = calloc(n + 5, sizeof(char *));
    args[0] = strdup("ffmpeg");
    args[1] = strdup("-hide_banner");
    args[2] = strdup("-loglevel");
    args[3] = strdup("error");
    for (i = 1; i < n; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, argv, i);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
        args[i + 3] = strdup(c);
        if (s) (*env)->ReleaseStringUTFChars(env, s, c);
    }
    run_ffmpeg(args);
    for (i = 0; args[i]; i++) free(args[i]);
    free(args);
}

JNIEXPORT jint JNICALL Java_cn_renlario_aoniplayer_AVProcess_idr2Jpg(JNIEnv *env, jclass cls, jbyteArray data, jint len,
                                                                       jint type, jstring destPath, jint width, jint height) {
    if (data == NULL || destPath == NULL || len <= 0 || len > (*env)->GetArrayLength(env, data)) return -1;
    const char *dest = (*env)->GetStringUTFChars(env, destPath, NULL);
    char tmp[4096], size[64];
    snprintf(tmp, sizeof tmp, "%s.%d.h264", dest, (int)getpid());
    snprintf(size, sizeof size, "scale=%d:%d", width, height);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    FILE *f = fopen(tmp, "wb");
    int rc = -1;
    if (f != NULL) {
        fwrite(bytes, 1, len, f);
        fclose(f);
        char *args[] = { "ffmpeg", "-hide_banner", "-loglevel", "error", "-f", "h264", "-i", tmp,
                         "-frames:v", "1", "-vf", size, "-f", "mjpeg", (char *)dest, "-y", NULL };
        struct stat st;
        if (run_ffmpeg(args) == 0 && stat(dest, &st) == 0 && st.st_size > 0) rc = 0;
        unlink(tmp);
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    (*env)->ReleaseStringUTFChars(env, destPath, dest);
    return rc;
}
