/*
 * Stand-in for the native profiling library (not in the tree): the library "zendeno" that
 * com.zendeno.agent.Agent loads (NativeLibraryLoader) and that serves the native methods of
 * com.zendeno.agent.Agent and com.zendeno.agent.Controller. Each function only forwards to the
 * static method of the same name in the Java stand-in nativeagent.JavaSide (found through the
 * system class loader, which loaded the stand-in's agent jar), where the recorder does the work.
 * The natives that only instrumented code calls are not served.
 */
#include <jni.h>
#include <stdarg.h>

static jclass javaSide;

static jmethodID method(JNIEnv *env, const char *name, const char *signature)
{
    if (javaSide == NULL) {
        jclass loaderClass = (*env)->FindClass(env, "java/lang/ClassLoader");
        jobject loader = (*env)->CallStaticObjectMethod(env, loaderClass,
            (*env)->GetStaticMethodID(env, loaderClass, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
        jobject found = (*env)->CallObjectMethod(env, loader,
            (*env)->GetMethodID(env, loaderClass, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;"),
            (*env)->NewStringUTF(env, "nativeagent.JavaSide"));
        if (found == NULL) {
            return NULL;
        }
        javaSide = (*env)->NewGlobalRef(env, found);
    }
    return (*env)->GetStaticMethodID(env, javaSide, name, signature);
}

static void callVoid(JNIEnv *env, const char *name, const char *signature, ...)
{
    jmethodID m = method(env, name, signature);
    va_list args;
    if (m == NULL) {
        return;
    }
    va_start(args, signature);
    (*env)->CallStaticVoidMethodV(env, javaSide, m, args);
    va_end(args);
}

#define AGENT(name) Java_com_zendeno_agent_Agent_##name
#define CONTROLLER(name) Java_com_zendeno_agent_Controller_##name

JNIEXPORT void JNICALL AGENT(enterCommunication)(JNIEnv *env, jclass c, jobject collector, jint port)
{
    callVoid(env, "enterCommunication", "(I)V", port);
}

/* nothing is instrumented by this library, so there is no interception to configure */
JNIEXPORT jstring JNICALL AGENT(registerAnnotationMethods)(JNIEnv *env, jclass c, jobjectArray methods,
        jint kind, jint interceptionType, jstring title)
{
    return NULL;
}

JNIEXPORT jint JNICALL AGENT(getConfig)(JNIEnv *env, jclass c, jobjectArray retValue)
{
    jmethodID m = method(env, "getConfig", "([Ljava/lang/String;)I");
    return m == NULL ? 0 : (*env)->CallStaticIntMethod(env, javaSide, m, retValue);
}

JNIEXPORT void JNICALL AGENT(addBookmark)(JNIEnv *env, jclass c, jstring name)
{
    callVoid(env, "addBookmark", "(Ljava/lang/String;)V", name);
}

#define RECORDING(name) \
    JNIEXPORT void JNICALL CONTROLLER(name##0)(JNIEnv *env, jclass c) { callVoid(env, #name, "()V"); }

RECORDING(stopCPURecording)
RECORDING(stopAllocRecording)
RECORDING(triggerThreadDump)
RECORDING(startThreadProfiling)
RECORDING(stopThreadProfiling)
RECORDING(startVMTelemetryRecording)
RECORDING(stopVMTelemetryRecording)
RECORDING(stopCallTracer)
RECORDING(startMethodStatsRecording)
RECORDING(stopMethodStatsRecording)
RECORDING(stopMonitorRecording)

JNIEXPORT void JNICALL CONTROLLER(startCPURecording0)(JNIEnv *env, jclass c, jboolean reset)
{
    callVoid(env, "startCPURecording", "(Z)V", reset);
}

JNIEXPORT void JNICALL CONTROLLER(startAllocRecording0)(JNIEnv *env, jclass c, jboolean reset)
{
    callVoid(env, "startAllocRecording", "(Z)V", reset);
}

JNIEXPORT void JNICALL CONTROLLER(triggerHeapDump0)(JNIEnv *env, jclass c, jboolean fullGc, jboolean onlyRecorded,
        jboolean primitiveData, jboolean calculateRetainedSizes)
{
    callVoid(env, "triggerHeapDump", "()V");
}

JNIEXPORT void JNICALL CONTROLLER(saveSnapshot0)(JNIEnv *env, jclass c, jstring path, jobject collector)
{
    callVoid(env, "saveSnapshot", "(Ljava/lang/String;)V", path);
}

JNIEXPORT void JNICALL CONTROLLER(startCallTracer0)(JNIEnv *env, jclass c, jint limit, jboolean includeFiltered, jboolean reset)
{
    callVoid(env, "startCallTracer", "()V");
}

JNIEXPORT void JNICALL CONTROLLER(startMonitorRecording0)(JNIEnv *env, jclass c, jint blockedThreshold, jint waitingThreshold)
{
    callVoid(env, "startMonitorRecording", "(II)V", blockedThreshold, waitingThreshold);
}
