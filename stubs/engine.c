/*
 * Stand-in for the game engine's native library (libdranozo), which is not part of this project.
 * It implements each native method of dranozo.android.GameWrapper by logging the call and its
 * values through android.util.Log under the tag "Engine", so that a run shows what reached the
 * engine. It runs no game.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_dranozo_android_GameWrapper_##name

static void say(JNIEnv *env, const char *format, ...) {
  char line[512];
  va_list args;
  va_start(args, format);
  vsnprintf(line, sizeof line, format, args);
  va_end(args);
  jclass log = (*env)->FindClass(env, "android/util/Log");
  jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
  (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, line));
}

/* Logs the call with String.valueOf(value): "null" for a null object, a string within quotes. */
static void sayObject(JNIEnv *env, const char *call, jobject value) {
  jclass string = (*env)->FindClass(env, "java/lang/String");
  jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
  jstring text = (jstring)(*env)->CallStaticObjectMethod(env, string, valueOf, value);
  const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
  const char *quote = value != NULL && (*env)->IsInstanceOf(env, value, string) ? "\"" : "";
  say(env, "%s %s%s%s", call, quote, chars, quote);
  (*env)->ReleaseStringUTFChars(env, text, chars);
}

NATIVE(nativeOnCreate)(JNIEnv *env, jobject self, jobject activity) { sayObject(env, "onCreate", activity); }
NATIVE(onStart)(JNIEnv *env, jobject self) { say(env, "onStart"); }
NATIVE(onStop)(JNIEnv *env, jobject self) { say(env, "onStop"); }
NATIVE(onDestroy)(JNIEnv *env, jobject self) { say(env, "onDestroy"); }
NATIVE(onOrientationChanged)(JNIEnv *env, jobject self, jint orientation) { say(env, "onOrientationChanged %d", orientation); }
NATIVE(onFocusChanged)(JNIEnv *env, jobject self, jboolean hasFocus) { say(env, "onFocusChanged %s", hasFocus ? "true" : "false"); }
NATIVE(onSurfaceCreated)(JNIEnv *env, jobject self, jobject surface) { sayObject(env, "onSurfaceCreated", surface); }
NATIVE(onSurfaceChanged)(JNIEnv *env, jobject self, jint width, jint height) { say(env, "onSurfaceChanged %d %d", width, height); }
NATIVE(onSurfaceDestroyed)(JNIEnv *env, jobject self) { say(env, "onSurfaceDestroyed"); }
NATIVE(onTouch)(JNIEnv *env, jobject self, jint action, jint pointerId, jfloat x, jfloat y) {
  say(env, "onTouch %d %d %.1f %.1f", action, pointerId, x, y);
}
NATIVE(onKey)(JNIEnv *env, jobject self, jint keyCode, jint character) { say(env, "onKey %d %d", keyCode, character); }
NATIVE(onAccelerometer)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) {
  say(env, "onAccelerometer %.2f %.2f %.2f", x, y, z);
}
NATIVE(onInputDialogResult)(JNIEnv *env, jclass type, jstring text) { sayObject(env, "onInputDialogResult", text); }
