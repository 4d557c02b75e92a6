/*
 * Abstract base for annotation interceptors, which subclasses complete with getKind. The defaults
 * here report the enter interception type, give no description and ignore configuration. The print
 * helpers write the declaring class, method, signature, target object and the arguments, return
 * value or throwable to standard output, one helper each for enter, normal exit and exceptional
 * exit.
 */
package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.Interceptor;

import java.util.Arrays;

/**
 * Base class for annotation interceptors.
 */

public abstract class AnnotationInterceptor extends Interceptor {

    /**
     * Values that getInterceptionType can return; the default returns ENTER_TYPE.
     */
    public static final int ENTER_TYPE = 1;
    public static final int EXIT_TYPE = 2;

    /**
     * Shared empty arrays, so subclasses that need no parameter types or arguments do not allocate
     * new ones.
     */
    protected static final Class[] NO_PARAM_TYPES = new Class[0];
    protected static final Object[] NO_ARGS = new Object[0];

    /**
     * Returns the kind of this interceptor.
     */
    public abstract short getKind();

    public int getInterceptionType() {
        return ENTER_TYPE;
    }

    public String getInterceptionDescription() {
        // Null means this interceptor supplies no description.
        return null;
    }

    /**
     * Does nothing with params by default.
     */
    public void configure(String params) {

    }

    protected void printEnter(String declaringClass, String methodName, String methodSignature,
                              Object object, Object[] parameters) {
        System.out.println("annotation enter with ");
        System.out.println("  type " + getClass().getName());
        System.out.println("  declaringClass " + declaringClass);
        System.out.println("  methodName " + methodName);
        System.out.println("  methodSignature " + methodSignature);
        System.out.println("  object " + object);
        // parameters must not be null here, because Arrays.asList rejects a null array with a
        // NullPointerException.
        System.out.println("  parameters " + Arrays.asList(parameters));
        System.out.println();
    }

    protected void printExit(String declaringClass, String methodName, String methodSignature,
                             Object object, Object returnValue) {
        System.out.println("annotation exit with ");
        System.out.println("  type " + getClass().getName());
        System.out.println("  declaringClass " + declaringClass);
        System.out.println("  methodName " + methodName);
        System.out.println("  methodSignature " + methodSignature);
        System.out.println("  object " + object);
        System.out.println("  return value " + returnValue);
        System.out.println();
    }

    protected void printException(String declaringClass, String methodName, String methodSignature,
                                  Object object, Throwable throwable) {
        System.out.println("annotation exception exit with ");
        System.out.println("  type " + getClass().getName());
        System.out.println("  declaringClass " + declaringClass);
        System.out.println("  methodName " + methodName);
        System.out.println("  methodSignature " + methodSignature);
        System.out.println("  object " + object);
        System.out.println("  throwable " + throwable);
        System.out.println();
    }

}
