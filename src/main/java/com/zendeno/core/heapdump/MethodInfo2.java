package com.zendeno.core.heapdump;

import com.zendeno.api.platform.descriptors.ClassDescriptor;
import com.zendeno.api.platform.descriptors.MethodDescriptor;
import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.collection.base.map.ClassLookup;

import java.io.IOException;

/**
 * The basic info for a method associated with an id.
 */
public class MethodInfo2 implements Request, MethodDescriptor {

    /**
     * Shared instance with every field null; equals and hashCode throw on it because its id is
     * null.
     */
    public static final MethodInfo2 EMPTY_METHOD = new MethodInfo2();

    private Long id;
    private ClassInfo owningClass;
    private String methodName;
    private String methodSignature;

    /**
     * Only holds the raw class id between read and resolveClass, and is transient so it is not
     * serialized.
     */
    private transient long classId;

    /**
     * Gets the method's id.
     *
     * @return the id.
     */
    public Long getId() {
        return id;
    }


    /**
     * Gets the method's name.
     *
     * @return the method's name.
     */
    public String getMethodName() {
        return methodName;
    }

    /**
     * Gets the method signature.
     *
     * @return the signature
     */
    public String getMethodSignature() {
        return methodSignature;
    }


    /**
     * Equality and the hash depend only on the id, which must be set; two infos with the same id
     * are equal even when their names differ.
     */
    public boolean equals(Object other) {
        return other != null
                && other instanceof MethodInfo2
                && ((MethodInfo2) other).getId().equals(id);
    }


    public int hashCode() {
        return id.hashCode();
    }


    public ClassDescriptor getDeclaringClass() {
        return getOwningClass();
    }


    /**
     * Gets a description for this method that can be presented to the user.
     *
     * @return a description.
     */
    public String getDescription() {
        // Without a resolved owning class, the description starts with the method name alone.
        String desc = "";

        if (owningClass != null)
            desc = owningClass.getDescription() + ".";

        return desc + methodName + "(" + SignatureParser.getVerbose(methodSignature) + ")";
    }


    public String toString() {
        return methodName;
    }


    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }


    public void read(DataInputStream2 in) throws IOException {
        id = in.readObjectId();
        classId = in.readObjectId();
        methodName = in.readUTF().intern();
        methodSignature = in.readUTF().intern();
    }


    /**
     * Gets the defining class.
     */
    public ClassInfo getOwningClass() {
        return owningClass;
    }


    /**
     * Sets the defining class.
     */
    public void setOwningClass(ClassInfo owningClass) {
        this.owningClass = owningClass;
    }


    /**
     * Must run after read, since classId is only set there; a lookup miss leaves the owner as
     * whatever the lookup returns.
     */
    public void resolveClass(ClassLookup<ClassInfo> classLookup) {
        owningClass = classLookup.get(classId);
    }
}
