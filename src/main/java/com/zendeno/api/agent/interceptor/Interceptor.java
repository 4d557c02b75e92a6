/*
 * Base class for agent interceptors. Subclasses get enter, normal exit and exception exit
 * callbacks for intercepted methods, and declare the methods to intercept and a description.
 * createPayloadInfo builds an InterceptionPayload tagged with this interceptor's id, which it
 * looks up from Agent once and then caches, so the interceptor must be registered with Agent
 * before its first call. implementsInterface answers by interface name by walking the class
 * hierarchy, and caches each answer per thread and per class.
 */
package com.zendeno.api.agent.interceptor;

import com.zendeno.agent.Agent;
import com.zendeno.agent.AnnotationHandler;
import com.zendeno.agent.InterceptionPayload;

import java.util.HashMap;
import java.util.Map;

public abstract class Interceptor {

    /**
     * Per-thread map from a Class to a map of interface name to Boolean; because each thread fills
     * its own copy, the lookups need no locking.
     */
    private ThreadLocal classToPropertiesTL = new ThreadLocal() {
        protected Object initialValue() {
            return new HashMap();
        }
    };

    /**
     * Cached interceptor id; Integer.MAX_VALUE means it has not been looked up yet.
     */
    private int type = Integer.MAX_VALUE;

    protected PayloadInfo createPayloadInfo(String idString) {
        return createPayloadInfo(idString, null);
    }

    protected PayloadInfo createPayloadInfo(String idString, Object payload) {
        // A null id means Agent does not know this interceptor. The exception is thrown before
        // anything is cached, so a call made after registration can still succeed.
        if (type == Integer.MAX_VALUE) {
            Integer id = Agent.getInterceptorId(this);
            if (id == null) {
                throw new IllegalStateException("Interceptor " + this.getClass() + " has not been registered");
            }
            type = id;
        }
        InterceptionPayload payloadInfo = new InterceptionPayload(idString, payload, type);
        AnnotationHandler.fillAnnotationInfo(payloadInfo, true);
        return payloadInfo;
    }

    public abstract void interceptionEnter(Object thiz, String name, String superName,
                                           String key, Object[] arguments);

    public abstract void interceptionExit(Object thiz, String name, String superName,
                                          String key, Object returnValue);

    public abstract void interceptionExceptionExit(Object thiz, String name, String superName,
                                                   String key, Throwable exception);

    public abstract InterceptionMethod[] getInterceptionMethods();

    public abstract String getInterceptionDescription();

    /**
     * Returns false for null. Example: for an ArrayList and "java.util.List", the first call walks
     * the hierarchy and stores TRUE under ArrayList's entry, and later calls on the same thread
     * read that stored Boolean.
     */
    protected final boolean implementsInterface(Object object, String interfaceName) {
        if (object == null)
            return false;
        Class cls = object.getClass();
        Map classToImplemented = (Map) classToPropertiesTL.get();
        Map interfaceMap = (Map) classToImplemented.get(cls);
        if (interfaceMap == null) {
            interfaceMap = new HashMap();
            classToImplemented.put(cls, interfaceMap);
        }
        Boolean implemented = (Boolean) interfaceMap.get(interfaceName);
        if (implemented == null) {
            implemented = checkImplementsInterface(cls, interfaceName);
            interfaceMap.put(interfaceName, implemented);
        }
        return implemented.booleanValue();
    }

    protected static boolean isTargetMethod(String name, String signature, String targetName, String targetSignature) {
        // Requires an exact match of both name and signature; a null name or signature throws
        // NullPointerException, while null targets just give false.
        return name.equals(targetName) && signature.equals(targetSignature);
    }

    /**
     * Compares the name against the interfaces each class lists directly, then moves up the
     * superclass chain, and returns FALSE once it passes the top of the hierarchy.
     */
    private static Boolean checkImplementsInterface(Class cls, String interfaceName) {
        Class[] interfaces = cls.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            Class c = interfaces[i];
            if (c.getName().equals(interfaceName))
                return Boolean.TRUE;
        }
        Class superCls = cls.getSuperclass();
        if (superCls == null)
            return Boolean.FALSE;
        return checkImplementsInterface(superCls, interfaceName);
    }

    protected static boolean isCpuRecording() {
        return Agent.isCpuRecording();
    }

}
