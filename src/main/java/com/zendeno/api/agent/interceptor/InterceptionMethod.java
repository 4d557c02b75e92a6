package com.zendeno.api.agent.interceptor;

/**
 * A method that an interceptor intercepts, given by its name and JVM signature, and optionally by
 * the class that declares it.
 */
public class InterceptionMethod {

    private final String className;
    private final String methodName;
    private final String methodSignature;

    /**
     * A method of any class.
     */
    public InterceptionMethod(String methodName, String methodSignature) {
        // A null class name matches the method in any class. Signatures are JVM descriptors;
        // "(Ljava/lang/String;)Z" takes a String and returns boolean.
        this(null, methodName, methodSignature);
    }

    /**
     * Class names are in slash form, as in "java/lang/Thread".
     */
    public InterceptionMethod(String className, String methodName, String methodSignature) {
        this.className = className;
        this.methodName = methodName;
        this.methodSignature = methodSignature;
    }

    public String getClassName() {
        return className;
    }

    public String getMethodName() {
        return methodName;
    }

    public String getMethodSignature() {
        return methodSignature;
    }
}
