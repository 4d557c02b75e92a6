/*
 * Stand-in for the native profiling library's snapshot loading (not in the tree): the native
 * method com.zendeno.core.comm.internal.LoadPerformer.loadSnapshot, which only forwards to the Java
 * stand-in nativeagent.SnapshotLoader.loadSnapshot with the same arguments.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_zendeno_core_comm_internal_LoadPerformer_loadSnapshot(
        JNIEnv *env, jobject performer, jstring fileName, jint port, jint outputMode,
        jobject collector, jstring configFile, jstring tempFile)
{
    jclass loader = (*env)->FindClass(env, "nativeagent/SnapshotLoader");
    jmethodID load;
    if (loader == NULL) {
        return JNI_FALSE;
    }
    load = (*env)->GetStaticMethodID(env, loader, "loadSnapshot",
        "(Ljava/lang/String;IILcom/zendeno/agent/JavaCollector;Ljava/lang/String;Ljava/lang/String;)Z");
    if (load == NULL) {
        return JNI_FALSE;
    }
    return (*env)->CallStaticBooleanMethod(env, loader, load, fileName, port, outputMode, collector, configFile, tempFile);
}
