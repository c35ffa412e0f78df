/* Stand-in for FFmpegMediaMetadataRetriever's native libraries (avutil, swscale, avcodec, avformat,
 * ffmpeg_mediametadataretriever_jni; the AAR ships them for Android only): the same small library
 * under each name. It knows no metadata: setDataSource checks the file, extractMetadata answers
 * null, so callers fall back as they do for a file ffmpeg can't read. */
#include <jni.h>
#include <stdio.h>

#define CLS(name) Java_wseemann_media_FFmpegMediaMetadataRetriever_##name

JNIEXPORT void JNICALL CLS(native_1init)(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL CLS(native_1setup)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL CLS(setDataSource__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring path) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    FILE *f = p ? fopen(p, "rb") : NULL;
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (f) { fclose(f); return; }
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "cannot open data source");
}

JNIEXPORT jstring JNICALL CLS(extractMetadata)(JNIEnv *env, jobject thiz, jstring key) { return NULL; }

JNIEXPORT void JNICALL CLS(release)(JNIEnv *env, jobject thiz) {}

JNIEXPORT void JNICALL CLS(native_1finalize)(JNIEnv *env, jobject thiz) {}
