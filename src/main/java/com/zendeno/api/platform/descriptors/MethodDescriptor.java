package com.zendeno.api.platform.descriptors;

/**
 * Describes a method.
 */
public interface MethodDescriptor extends Descriptor {

    ClassDescriptor getDeclaringClass();

    String getMethodName();

    /**
     * SignatureParser.getVerboseArguments can render a JVM method signature as an argument list.
     */
    String getMethodSignature();
}
