package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.InterceptionMethod;

/**
 * Tells the native library the new name of a thread that is renamed, so thread views show the
 * current name.
 */
public class ThreadInterceptor extends AnnotationInterceptor {

    public short getKind() {
        return -6;
    }

    public int getInterceptionType() {
        // Only the exit handler does any work.
        return EXIT_TYPE;
    }

    public InterceptionMethod[] getInterceptionMethods() {
        return new InterceptionMethod[] {
                new InterceptionMethod("java/lang/Thread", "setName", "(Ljava/lang/String;)V")
        };
    }

    public void interceptionEnter(Object thiz, String className, String method, String descr, Object[] parameters) {
    }

    public void interceptionExit(Object thiz, String className, String method, String descr, Object returnValue) {
        if (thiz instanceof Thread) {
            Thread thread = (Thread) thiz;
            // Read after setName has returned, so this is the new name. A setName that throws
            // leaves the old name in place.
            Agent.setThreadName(thread, thread.getName());
        }
    }

    public void interceptionExceptionExit(Object thiz, String className, String method, String descr, Throwable t) {
    }
}
