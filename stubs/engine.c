/*
 * Stand-in for the game engine, libgame.so, which is not part of this project and is not rebuilt.
 * It does no game work: each native method that the Java shell declares appends one line, its name
 * and arguments, to the file named by the environment variable GAME_ENGINE_LOG, or to standard
 * output where that is unset.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void logCall(const char *format, ...) {
	const char *path = getenv("GAME_ENGINE_LOG");
	FILE *out = path != NULL ? fopen(path, "a") : stdout;
	va_list args;
	if (out == NULL) {
		return;
	}
	va_start(args, format);
	vfprintf(out, format, args);
	va_end(args);
	fputc('\n', out);
	if (out == stdout) {
		fflush(out);
	} else {
		fclose(out);
	}
}

/* Logs the call, already written out in head, followed by the string argument. */
static void logCallWithString(JNIEnv *env, const char *head, jstring text) {
	const char *chars = text != NULL ? (*env)->GetStringUTFChars(env, text, NULL) : NULL;
	logCall("%s %s", head, chars != NULL ? chars : "(null)");
	if (chars != NULL) {
		(*env)->ReleaseStringUTFChars(env, text, chars);
	}
}

#define ACTIVITY(name) Java_com_DalbeVel_BraveJohn_MainActivity_##name
#define VIEW(name) Java_com_DalbeVel_BraveJohn_DemoGLSurfaceView_##name
#define RENDERER(name) Java_com_DalbeVel_BraveJohn_DemoRenderer_##name

JNIEXPORT void JNICALL ACTIVITY(nativeOnPressBackButton)(JNIEnv *env, jclass cls) {
	logCall("nativeOnPressBackButton");
}

JNIEXPORT void JNICALL ACTIVITY(nativeOnReceivedHttpRequest)(JNIEnv *env, jclass cls, jint requestId, jstring body, jint length) {
	char head[80];
	snprintf(head, sizeof head, "nativeOnReceivedHttpRequest %d %d", (int) requestId, (int) length);
	logCallWithString(env, head, body);
}

JNIEXPORT void JNICALL ACTIVITY(nativeOnFailedToReceiveHttpRequest)(JNIEnv *env, jclass cls, jint requestId) {
	logCall("nativeOnFailedToReceiveHttpRequest %d", (int) requestId);
}

JNIEXPORT void JNICALL ACTIVITY(nativeOnEndHttpRequest)(JNIEnv *env, jclass cls, jint requestId) {
	logCall("nativeOnEndHttpRequest %d", (int) requestId);
}

JNIEXPORT void JNICALL ACTIVITY(nativeOnReceivePushToken)(JNIEnv *env, jclass cls, jstring token) {
	logCallWithString(env, "nativeOnReceivePushToken", token);
}

JNIEXPORT void JNICALL VIEW(nativePause)(JNIEnv *env, jclass cls) {
	logCall("nativePause");
}

JNIEXPORT void JNICALL VIEW(nativeResume)(JNIEnv *env, jclass cls) {
	logCall("nativeResume");
}

JNIEXPORT void JNICALL VIEW(nativeTouchDown)(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y) {
	logCall("nativeTouchDown %d %g %g", (int) pointerId, x, y);
}

JNIEXPORT void JNICALL VIEW(nativeTouchUp)(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y) {
	logCall("nativeTouchUp %d %g %g", (int) pointerId, x, y);
}

JNIEXPORT void JNICALL VIEW(nativeTouchMove)(JNIEnv *env, jclass cls, jint pointerId, jfloat x, jfloat y) {
	logCall("nativeTouchMove %d %g %g", (int) pointerId, x, y);
}

JNIEXPORT void JNICALL RENDERER(nativeInit)(JNIEnv *env, jclass cls, jint w, jint h, jstring cacheDirPath) {
	char head[80];
	snprintf(head, sizeof head, "nativeInit %d %d", (int) w, (int) h);
	logCallWithString(env, head, cacheDirPath);
}

JNIEXPORT void JNICALL RENDERER(nativeRender)(JNIEnv *env, jclass cls) {
	logCall("nativeRender");
}

JNIEXPORT void JNICALL RENDERER(nativeResize)(JNIEnv *env, jclass cls, jint w, jint h) {
	logCall("nativeResize %d %d", (int) w, (int) h);
}

JNIEXPORT void JNICALL RENDERER(nativeDone)(JNIEnv *env, jclass cls) {
	logCall("nativeDone");
}
