/*
 * Static entry points that instrumented bytecode calls for method entry and exit, line hints,
 * allocations, annotation interceptors and class registration. Each hook forwards to native code
 * or to an interceptor obtained from Agent. Three static flags decide whether a hook forwards
 * anything: call-tree, allocation and annotation recording. The setters change the flags and the
 * hooks read them on every call. Method keys arrive as two shorts and are rebuilt into one int
 * before they reach native code. Class registration caches class names, so component detection
 * runs once per name.
 */
package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.Interceptor;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

public final class InstrumentationCallee {
    /**
     * Read on every allocation hook without synchronization; setAllocRecording is its only writer.
     */
    private static boolean allocRecording = false;
    private static boolean callTreeRecording = false;
    private static boolean annotationRecording = false;

    /**
     * Looked up lazily on the first setAllocRecording call under JVMTI, then reused for every
     * later call.
     */
    private static Field zendenoCallAgentField;
    private static final String ZENDENO_CALL_AGENT_FIELD_NAME = "zendenoCallAgent";

    /**
     * Class names already seen by __zendeno_registerClass, so that component detection runs at
     * most once per name.
     */
    private static ComponentTypeCache componentDetectionCache = new ComponentTypeCache();

    private static native void registerAllocation0(Object allocated, Class clazz);

    static native void enterMethod(int methodKey, short line);

    static native void exitMethod(int methodKey);

    static native void enterFilteredMethod(int methodKey, short line);

    static native void exitFilteredMethod(int methodKey);

    static native void netIOMethod(int methodKey);

    static native void lineNumberHint(short line);

    /**
     * Forwards only while allocation recording is on. The class comes from the object itself, so
     * an instance is recorded under its runtime class, not the declared type.
     */
    public static void registerAllocation(Object allocated) {
        if(allocRecording) {
            registerAllocation0(allocated, allocated.getClass());
        }
    }

    /**
     * Registers every nested sub-array first, by recursing with one fewer dimension, and then the
     * array itself. Example: new int[2][3] with dimensions 2 registers the two int[3] rows and
     * then the outer int[][], three registrations in all.
     */
    public static void registerArrayAllocation(Object allocated, int dimensions) {
        if(allocRecording) {
            if(dimensions > 1) {
                // With more than one dimension each element is itself an array, so the cast to
                // Object[] holds.
                Object[] arr = (Object[]) allocated;
                for(int i = 0; i < arr.length; ++i) {
                    registerArrayAllocation(arr[i], dimensions - 1);
                }
            }
            registerAllocation0(allocated, allocated.getClass());
        }
    }

    private InstrumentationCallee() {
    }

    public static boolean isCallTreeRecording() {
        return callTreeRecording;
    }

    public static void setCallTreeRecording(boolean callTreeRecording) {
        InstrumentationCallee.callTreeRecording = callTreeRecording;
    }

    public static void setAnnotationRecording(boolean annotationRecording) {
        InstrumentationCallee.annotationRecording = annotationRecording;
    }

    /**
     * Under JVMTI the flag is also written into a static boolean field of java.lang.Object, looked
     * up by reflection. The Java-side flag is set afterwards in every case, even when that
     * reflective write failed.
     */
    static void setAllocRecording(boolean on) {
        if(Agent.isJvmtiUsed()) {
            try {
                if(zendenoCallAgentField == null) {
                    // static flag injected into java.lang.Object by the JVMTI agent
                    AccessController.doPrivileged(new PrivilegedExceptionAction() {
                        public Object run() throws NoSuchFieldException {
                            zendenoCallAgentField = Object.class.getDeclaredField(ZENDENO_CALL_AGENT_FIELD_NAME);
                            zendenoCallAgentField.setAccessible(true);
                            return null;
                        }
                    });
                }
                // The receiver is null because the field is static.
                zendenoCallAgentField.setBoolean(null, on);
            } catch(Exception e) {
                // A missing field or a failed access is only printed; the Java-side flag below
                // still changes.
                e.printStackTrace();
            }
        }

        allocRecording = on;
    }

    static boolean isAllocRecording() {
        return allocRecording;
    }

    public static void __zendeno_linenumber_hint(short line) {
        if(callTreeRecording) {
            lineNumberHint(line);
        }
    }

    /**
     * The method key is split across two shorts. The low word is masked to 16 bits so that its
     * sign bit does not spread into the high half. Example: low 0xFFFF (-1) with high 0x0001 gives
     * (1 << 16) | 0xFFFF = 0x1FFFF; without the mask the result would be -1.
     */
    public static void __zendeno_filter_enterMethod(short methodKeyLowWord, short methodKeyHighWord, short linenumber) {
        if(callTreeRecording) {
            enterFilteredMethod(((methodKeyHighWord) << 16) | ((int)methodKeyLowWord & 0xffff), linenumber);
        }
    }

    /**
     * Rebuilds the key the same way as the filtered enter hook, without a line number.
     */
    public static void __zendeno_filter_exitMethod(short methodKeyLowWord, short methodKeyHighWord) {
        if(callTreeRecording) {
            exitFilteredMethod(((methodKeyHighWord) << 16) | ((int)methodKeyLowWord & 0xffff));
        }
    }

    /**
     * Unfiltered counterpart of the filtered enter hook; it forwards to enterMethod only while the
     * call tree is recorded.
     */
    public static void __zendeno_enterMethod(short methodKeyLowWord, short methodKeyHighWord, short linenumber) {
        if(callTreeRecording) {
            enterMethod(((methodKeyHighWord) << 16) | ((int)methodKeyLowWord & 0xffff), linenumber);
        }
    }

    public static void __zendeno_exitMethod(short methodKeyLowWord, short methodKeyHighWord) {
        if(callTreeRecording) {
            exitMethod(((methodKeyHighWord) << 16) | ((int)methodKeyLowWord & 0xffff));
        }
    }

    /**
     * Unlike the other method hooks, this one does not check callTreeRecording, so it reaches
     * native code whenever it is called.
     */
    public static void __zendeno_netIOMethod(short methodKeyLowWord, short methodKeyHighWord) {
        netIOMethod(((methodKeyHighWord) << 16) | ((int)methodKeyLowWord & 0xffff));
    }

    /**
     * Finds the interceptor by the id the call site passes. An unknown id is ignored. Any
     * Throwable from the interceptor is printed and swallowed, so the instrumented method goes on
     * normally.
     */
    public static void __zendeno_annotationEnterMethod(int id, String className, String methodName, String descriptor, Object thiz, Object[] parameters) {
        if(annotationRecording) {
            Interceptor interceptor = Agent.getInterceptor(id);
            if(interceptor == null) {
                return;
            }
            try {
                interceptor.interceptionEnter(thiz, className, methodName, descriptor, parameters);
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * ret carries either the return value or the thrown exception. A Throwable goes to
     * interceptionExceptionExit; anything else, null included, goes to interceptionExit.
     */
    public static void __zendeno_annotationExitMethod(Object ret, int id, String className, String methodName, String descriptor, Object thiz) {
        if(annotationRecording) {
            Interceptor interceptor = Agent.getInterceptor(id);
            if(interceptor == null) {
                return;
            }
            try {
                if(ret != null && ret instanceof Throwable) {
                    interceptor.interceptionExceptionExit(thiz, className, methodName, descriptor, (Throwable) ret);
                } else {
                    interceptor.interceptionExit(thiz, className, methodName, descriptor, ret);
                }
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * The name is cached before Agent.getComponentType runs, so a class whose detection throws is
     * not tried again.
     */
    public static void __zendeno_registerClass(Class clazz) {
        try {
            if(clazz == null) {
                return;
            }

            String className = clazz.getName();
            if(componentDetectionCache.get(className) != null) {
                return;
            }

            componentDetectionCache.put(className, Boolean.TRUE);

            // Only a non-zero type is registered. A display name is registered only when the
            // second getComponentType call writes text into the buffer.
            int type = Agent.getComponentType(clazz);
            if(type != 0) {
                Agent.registerComponentType(clazz.getName(), type);

                StringBuffer displayName = new StringBuffer();
                Agent.getComponentType(clazz, displayName);
                if(displayName.length() > 0) {
                    Agent.registerDisplayName(clazz.getName(), displayName.toString(), type);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * lookupAny, unlike lookup, also returns a descriptor for classes that are not Serializable.
     */
    public static long __zendeno_computeDefaultSUID(Class clazz) {
        return java.io.ObjectStreamClass.lookupAny(clazz).getSerialVersionUID();
    }
}
