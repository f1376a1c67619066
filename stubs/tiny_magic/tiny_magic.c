/*
 * Plain stand-in for the device's native library "tiny_magic", which is not to be had here.
 * It does no encryption and holds no device secrets: it only does the plain work that the Java
 * side asks of it through Native.jnictl.
 *   9  the bytes of the file at the given path, or null when it cannot be read
 *   13 "total|available" bytes of the file system holding the given path
 *   8, 11, 15 the string handed in; 12 the bytes handed in
 * Every other operation gives null, which JniBridge turns into its defaults.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/statvfs.h>

static jobject read_file(JNIEnv *env, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    FILE *f = fopen(p, "rb");
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (f == NULL) {
        return NULL;
    }
    size_t size = 0, cap = 4096;
    char *buf = malloc(cap);
    size_t n;
    /* Files under /proc report no size, so read until the end. */
    while (buf != NULL && (n = fread(buf + size, 1, cap - size, f)) > 0) {
        size += n;
        if (size == cap) {
            cap *= 2;
            char *grown = realloc(buf, cap);
            if (grown == NULL) {
                free(buf);
            }
            buf = grown;
        }
    }
    int failed = buf == NULL || ferror(f);
    fclose(f);
    if (failed) {
        free(buf);
        return NULL;
    }
    jbyteArray result = (*env)->NewByteArray(env, (jsize) size);
    if (result != NULL) {
        (*env)->SetByteArrayRegion(env, result, 0, (jsize) size, (const jbyte *) buf);
    }
    free(buf);
    return result;
}

static jobject fs_space(JNIEnv *env, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct statvfs st;
    int rc = statvfs(p, &st);
    (*env)->ReleaseStringUTFChars(env, path, p);
    if (rc != 0) {
        return NULL;
    }
    char text[64];
    snprintf(text, sizeof(text), "%llu|%llu",
             (unsigned long long) st.f_blocks * st.f_frsize,
             (unsigned long long) st.f_bavail * st.f_frsize);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jobject JNICALL Java_com_baidu_xclient_gdid_jni_Native_jnictl(
        JNIEnv *env, jobject self, jint cmd, jobject arg, jobject arg1, jobject arg2) {
    if (arg == NULL) {
        return NULL;
    }
    switch (cmd) {
        case 9:
            return read_file(env, (jstring) arg);
        case 13:
            return fs_space(env, (jstring) arg);
        case 8:
        case 11:
        case 12:
        case 15:
            return arg;
        default:
            return NULL;
    }
}
