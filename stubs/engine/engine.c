/*
 * Stand-in for the game's native engine (libtroika): it exports every native method that the
 * Java host layer declares and does no game work. Each call prints one line through Java's
 * System.out, "engine: <method> <arguments>", so a run shows what the engine received. Arrays are
 * shown as their length and first values.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char line[1024];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jclass stream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, stream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, stream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

/* String.valueOf(object), cut to fit the buffer. */
static const char *describe(JNIEnv *env, jobject object, char *buf, size_t size)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (jstring) (*env)->CallStaticObjectMethod(env, string, valueOf, object);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, string);
    return buf;
}

#define FIRST_VALUES 4

/* "length=N [first values ...]" for a Java array, or "null". */
#define DESCRIBE_ARRAY(name, arrayType, elementType, Region, format) \
static const char *name(JNIEnv *env, arrayType array, char *buf, size_t size) \
{ \
    if (array == NULL) { \
        return "null"; \
    } \
    jsize length = (*env)->GetArrayLength(env, array); \
    elementType first[FIRST_VALUES]; \
    jsize shown = length < FIRST_VALUES ? length : FIRST_VALUES; \
    (*env)->Get##Region##ArrayRegion(env, array, 0, shown, first); \
    int used = snprintf(buf, size, "length=%d [", (int) length); \
    for (jsize i = 0; i < shown; i++) { \
        used += snprintf(buf + used, size - used, i ? " " format : format, first[i]); \
    } \
    snprintf(buf + used, size - used, length > shown ? " ...]" : "]"); \
    return buf; \
}
DESCRIBE_ARRAY(describeBytes, jbyteArray, jbyte, Byte, "%d")
DESCRIBE_ARRAY(describeFloats, jfloatArray, jfloat, Float, "%g")

/* com.valnezo.troika.NativeLibrary */
#define NATIVE(name) JNIEXPORT void JNICALL Java_com_valnezo_troika_NativeLibrary_##name
NATIVE(init)(JNIEnv *env, jclass c) { say(env, "engine: init"); }
NATIVE(deinit)(JNIEnv *env, jclass c) { say(env, "engine: deinit"); }
NATIVE(step)(JNIEnv *env, jclass c) { say(env, "engine: step"); }
NATIVE(stepInternal)(JNIEnv *env, jclass c) { say(env, "engine: stepInternal"); }
NATIVE(pause)(JNIEnv *env, jclass c) { say(env, "engine: pause"); }
NATIVE(resume)(JNIEnv *env, jclass c) { say(env, "engine: resume"); }
NATIVE(injectKeyEvent)(JNIEnv *env, jclass c, jint action, jint key) { say(env, "engine: injectKeyEvent %d %d", action, key); }
NATIVE(setViewportProperties)(JNIEnv *env, jclass c, jint x, jint y, jint w, jint h) { say(env, "engine: setViewportProperties %d %d %d %d", x, y, w, h); }
NATIVE(setScreenSize)(JNIEnv *env, jclass c, jint w, jint h) { say(env, "engine: setScreenSize %d %d", w, h); }
NATIVE(setScreenDensity)(JNIEnv *env, jclass c, jint dpi) { say(env, "engine: setScreenDensity %d", dpi); }
NATIVE(orientationChanged)(JNIEnv *env, jclass c, jint orientation) { say(env, "engine: orientationChanged %d", orientation); }
NATIVE(injectMotionEvent)(JNIEnv *env, jclass c, jobject event)
{
    jclass type = (*env)->GetObjectClass(env, event);
    jint action = (*env)->CallIntMethod(env, event, (*env)->GetMethodID(env, type, "getActionMasked", "()I"));
    jfloat x = (*env)->CallFloatMethod(env, event, (*env)->GetMethodID(env, type, "getX", "()F"));
    jfloat y = (*env)->CallFloatMethod(env, event, (*env)->GetMethodID(env, type, "getY", "()F"));
    (*env)->DeleteLocalRef(env, type);
    say(env, "engine: injectMotionEvent action=%d x=%g y=%g", action, x, y);
}
#undef NATIVE

/* com.valnezo.billiards3.GameActivity */
#define ACTIVITY(name) JNIEXPORT void JNICALL Java_com_valnezo_billiards3_GameActivity_##name
ACTIVITY(nativeOnActivityCreated)(JNIEnv *env, jclass c, jobject activity, jobject state)
{
    char a[256], s[512];
    say(env, "engine: nativeOnActivityCreated %s %s", describe(env, activity, a, sizeof a), describe(env, state, s, sizeof s));
}
ACTIVITY(nativeOnActivitySaveInstanceState)(JNIEnv *env, jclass c, jobject activity, jobject state)
{
    char a[256], s[512];
    say(env, "engine: nativeOnActivitySaveInstanceState %s %s", describe(env, activity, a, sizeof a), describe(env, state, s, sizeof s));
}
#define LIFECYCLE(name) ACTIVITY(name)(JNIEnv *env, jclass c, jobject activity) \
    { char a[256]; say(env, "engine: " #name " %s", describe(env, activity, a, sizeof a)); }
LIFECYCLE(nativeOnActivityStarted)
LIFECYCLE(nativeOnActivityStopped)
LIFECYCLE(nativeOnActivityDestroyed)
LIFECYCLE(nativeOnActivityPaused)
LIFECYCLE(nativeOnActivityResumed)
ACTIVITY(nativeOnActivityResult)(JNIEnv *env, jclass c, jobject activity, jint request, jint result, jobject data)
{
    char a[256], d[512];
    say(env, "engine: nativeOnActivityResult %s %d %d %s", describe(env, activity, a, sizeof a), request, result, describe(env, data, d, sizeof d));
}
#undef LIFECYCLE
#undef ACTIVITY

/* com.valnezo.troika.LocationManagerAndroid */
JNIEXPORT void JNICALL Java_com_valnezo_troika_LocationManagerAndroid_injectLocationChange(JNIEnv *env, jclass c, jdouble lat, jdouble lng)
{ say(env, "engine: injectLocationChange %.6f %.6f", lat, lng); }
JNIEXPORT void JNICALL Java_com_valnezo_troika_LocationManagerAndroid_injectStatusChange(JNIEnv *env, jclass c, jint status)
{ say(env, "engine: injectStatusChange %d", status); }

/* com.valnezo.troika.SensorManagerAndroid */
#define SENSOR(name) JNIEXPORT void JNICALL Java_com_valnezo_troika_SensorManagerAndroid_##name(JNIEnv *env, jclass c, jfloatArray values) \
    { char v[256]; say(env, "engine: " #name " %s", describeFloats(env, values, v, sizeof v)); }
SENSOR(injectAndroidRawAccelometerValues)
SENSOR(injectAndroidRawMagneticFieldValues)
SENSOR(injectAndroidRotationMatrix)
#undef SENSOR

/* com.valnezo.troika.FileDownloadManager */
JNIEXPORT void JNICALL Java_com_valnezo_troika_FileDownloadManager_setDownloadingProgress(JNIEnv *env, jclass c, jint id, jint progress)
{ say(env, "engine: setDownloadingProgress %d %d", id, progress); }
JNIEXPORT void JNICALL Java_com_valnezo_troika_FileDownloadManager_downloadCompleted(JNIEnv *env, jclass c, jint id)
{ say(env, "engine: downloadCompleted %d", id); }
JNIEXPORT void JNICALL Java_com_valnezo_troika_FileDownloadManager_downloadFailed(JNIEnv *env, jclass c, jint id)
{ say(env, "engine: downloadFailed %d", id); }

/* com.valnezo.troika.FilesManager */
JNIEXPORT void JNICALL Java_com_valnezo_troika_FilesManager_setJavaReturnedBytes(JNIEnv *env, jclass c, jbyteArray bytes)
{ char b[256]; say(env, "engine: setJavaReturnedBytes %s", describeBytes(env, bytes, b, sizeof b)); }

/* com.valnezo.troika.Utils */
JNIEXPORT void JNICALL Java_com_valnezo_troika_Utils_injectSelectionBoxValue(JNIEnv *env, jclass c, jstring value)
{ char v[256]; say(env, "engine: injectSelectionBoxValue %s", describe(env, value, v, sizeof v)); }

/* com.valnezo.troika.render.TroikaRenderer */
JNIEXPORT void JNICALL Java_com_valnezo_troika_render_TroikaRenderer_renderFrame(JNIEnv *env, jobject renderer)
{ say(env, "engine: renderFrame"); }
