package com.zendeno.agent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is to handle annotations.
 */
public class AnnotationHandler {

    /**
     * Map from call tree id to the chain of annotations stored for it
     */
    private static final ComponentTypeCache annotationMap = new ComponentTypeCache();

    /**
     * Map to find duplicate annotations
     */
    private static HashMap<BasePayloadInfo, BasePayloadInfo> duplicateMap = new HashMap<BasePayloadInfo, BasePayloadInfo>();

    /**
     * Holds the map and the streams used to build the annotation bytes.
     */
    private static JavaCollector javaCollector = new JavaCollector(annotationMap);

    /**
     * Merges annotation times for annotation method call trees
     */
    private static PayloadCollector annotationMerger = new PayloadCollector();

    /**
     * Merges annotation times for exceptional annotation method call trees
     */
    private static PayloadCollector exceptionalAnnotationMerger = new PayloadCollector();

    /**
     * One reusable exit snapshot per thread, so calculateTime allocates nothing. Each call
     * overwrites it completely before reading it.
     */
    private static ThreadLocal exitAnnotationInfoTL = new ThreadLocal() {
        protected Object initialValue() {
            return new BasePayloadInfo();
        }
    };

    // Native section

    public static native long enterAnnotationMethod(String tag);

    public static native void exitAnnotationMethod(long beginTime);
    private static native void fillAnnotationInfo(long[] data, int type, boolean zero);
    native static int getAnnotationCap();

    // Java section

    /**
     * Fills the data of one {@link BasePayloadInfo} through the native agent.
     * @param info the BasePayloadInfo object to fill
     * @param zero flag passed on to the native agent
     */
    public static void fillAnnotationInfo(BasePayloadInfo info, boolean zero) {
        fillAnnotationInfo(info.data, info.getType(), zero);
    }

    /**
     * Adds a base annotation method to the list.
     */
    public static void addAnnotation(BasePayloadInfo payload, boolean mergeDuplicates) {
        addAnnotation(payload, mergeDuplicates, true);
    }

    /**
     * Adds a base annotation method to the list. Payloads with a call tree id of 0 are ignored. Duplicates are
     * detected by call tree id, thread manager id, type and description.
     * @param payload the BasePayloadInfo object
     * @param mergeDuplicates if set to true, a duplicate entry is merged into the existing one. Otherwise a new
     *                        BasePayloadInfo object is added to the list.
     * @param endEntry passed on to the payload chain of the call tree id
     */
    public static void addAnnotation(BasePayloadInfo payload, boolean mergeDuplicates, boolean endEntry) {
        // A call tree id of 0 means the payload has no call tree node, so it is dropped before
        // taking the lock.
        if (payload.getCallTreeId() == 0) {
            return;
        }
        // Both duplicateMap and annotationMap are guarded by the annotationMap monitor.
        synchronized (annotationMap) {
            if (mergeDuplicates) {
                // The lookup uses BasePayloadInfo equality: call tree id, thread manager id, type
                // and description. The first payload becomes both key and value. Later equal
                // payloads are folded into it and never enter a chain themselves.
                BasePayloadInfo oldInfo = duplicateMap.get(payload);
                if (oldInfo != null) {
                    oldInfo.merge(payload);
                }
                else {
                    duplicateMap.put(payload, payload);
                    add(payload, endEntry);
                }
            } else {
                add(payload, endEntry);
            }
        }
    }

    /**
     * Callers hold the annotationMap lock. The first payload for a call tree id creates its chain;
     * later ones are appended to it.
     */
    private static void add(BasePayloadInfo payload, boolean endEntry) {
        Long call_tree_id = new Long(payload.getCallTreeId());
        PayloadChain pc = (PayloadChain) annotationMap.get(call_tree_id);
        if (pc == null) {
            pc = new PayloadChain(payload, endEntry);
            annotationMap.put(call_tree_id, pc);
        } else {
            pc.addPayload(payload, endEntry);
        }
    }

    /**
     * Calculates the duration of this annotation method.
     */
    public static void calculateTime(BasePayloadInfo entryInfo) {
        // The exit snapshot is taken now, and the difference is stored in entryInfo. Example:
        // entry runnable 40, exit runnable 70 gives 30.
        BasePayloadInfo exitInfo = (BasePayloadInfo) exitAnnotationInfoTL.get();
        fillAnnotationInfo(exitInfo, false);
        entryInfo.calcDifference(exitInfo);
    }

    /**
     * Used to determine whether the given methods are the annotation method.
     *
     * @param className class name of the method to check
     * @param methodName method name of the method to check
     * @param annotationClassName class name of the annotation method
     * @param annotationMethodName method name of the annotation method
     *
     * @return whether the first method is the annotation method
     */
    public static boolean isTargetMethod(String className, String methodName, String annotationClassName, String annotationMethodName) {
        return className.equals(annotationClassName) && methodName.equals(annotationMethodName);
    }

    /**
     * Both maps are cleared together so that a later duplicate is never merged into a payload that
     * no longer sits in any chain.
     */
    static void reset() {
        synchronized (annotationMap) {
            duplicateMap.clear();
            annotationMap.clear();
        }
    }

    /**
     * When frozen, the collector reads a copy of the map, so annotations added meanwhile do not
     * change what getBytes sees. Unfreezing points it back at the live map.
     */
    static void setFreeze(boolean f) {
        if (f) {
            javaCollector.map = new HashMap(annotationMap);
        } else {
            javaCollector.map = annotationMap;
        }
    }

    static JavaCollector getJavaCollector() {
        return javaCollector;
    }

    /**
     * Moves the annotation objects under the root_id id to <code>id</code>.
     *
     * @param root_id source call tree root id
     * @param id target call tree node id
     * @param copyNew if set to true, the annotation objects are added again with duplicate merging,
     *                otherwise the whole chain is moved
     */
    static void moveAnnotations(long root_id, long id, boolean copyNew) {
        synchronized (annotationMap) {
            Long root_id_obj = new Long(root_id);
            // The chain is detached first. An unknown root id leaves everything unchanged.
            PayloadChain payloadChain = (PayloadChain) annotationMap.remove(root_id_obj);
            if (payloadChain == null) return;

            // Each payload is unlinked and added again under the new id, so it may merge into
            // payloads already stored there. The duplicate key is removed before the id changes
            // because its hash depends on the call tree id. The next link is saved before it is
            // cleared. The nested addAnnotation reenters the same monitor.
            if (copyNew) {
                BasePayloadInfo info = payloadChain.oldest;
                while (info != null) {
                    cleanupReferencesTo(info);
                    info.setCallTreeId(id);
                    BasePayloadInfo nextInfo = info.nextPayload;
                    info.nextPayload = null;
                    addAnnotation(info, true, false);
                    info = nextInfo;
                }

                // Newest payloads are re-added with endEntry true, while oldest ones above use
                // false.
                info = payloadChain.newest;
                while (info != null) {
                    cleanupReferencesTo(info);
                    info.setCallTreeId(id);
                    BasePayloadInfo nextInfo = info.nextPayload;
                    info.nextPayload = null;
                    addAnnotation(info, true, true);
                    info = nextInfo;
                }
            } else {
                // The payloads keep their links and only get the new id. The whole chain is then
                // stored under id, replacing any chain already there.
                BasePayloadInfo info = payloadChain.oldest;
                while (info != null) {
                    changeCallTreeId(info, id);
                    info = info.nextPayload;
                }

                info = payloadChain.newest;
                while (info != null) {
                    changeCallTreeId(info, id);
                    info = info.nextPayload;
                }
                annotationMap.put(new Long(id), payloadChain);
            }
        }
    }

    /**
     * Output format: each payload is preceded by a true marker, with no end marker added here. The
     * merger is reset so the next collection starts empty. Returns null on any failure.
     */
    static byte[] getBytes(JavaCollector javaCollector, long[] threadIds) {
        try {
            Collection coll = annotationMerger.collectAll(javaCollector.map, threadIds);
            javaCollector.bos.reset();
            for (Iterator it = coll.iterator(); it.hasNext();) {
                BasePayloadInfo payload = (BasePayloadInfo) it.next();
                javaCollector.dos.writeBoolean(true);
                payload.write(javaCollector.dos);
            }
            annotationMerger.reset();
            return javaCollector.bos.toByteArray();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * File format: each oldest, newest and earlier-call payload is preceded by true, and a final
     * false follows even if writing the entries failed. The name bytes are decoded with the
     * platform default charset.
     */
    static void save(byte[] name) {
        DataOutputStream out;

        try {
            out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new String(name))));

            try {
                Collection coll = annotationMap.values();
                Iterator it = coll.iterator();
                while (it.hasNext()) {
                    PayloadChain payloadChain = (PayloadChain) it.next();
                    if (payloadChain != null) {
                        for (BasePayloadInfo p = payloadChain.oldest; p != null;) {
                            out.writeBoolean(true);
                            p.save(out);
                            p = p.nextPayload;
                        }
                        for (BasePayloadInfo p = payloadChain.newest; p != null;) {
                            out.writeBoolean(true);
                            p.save(out);
                            p = p.nextPayload;
                        }
                        List others = payloadChain.earlierCalls;
                        for (int i = 0; others != null && i < others.size(); i++) {
                            BasePayloadInfo pi = (BasePayloadInfo) others.get(i);
                            out.writeBoolean(true);
                            pi.save(out);
                        }
                    }
                }
            } catch (Throwable tt) {
                tt.printStackTrace();
            }

            out.writeBoolean(false);

            out.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    static void cleanupReferencesTo(BasePayloadInfo payload) {
        duplicateMap.remove(payload);
    }

    /**
     * Callers hold the annotationMap lock. A payload kept in duplicateMap is stored again under its new hash.
     */
    private static void changeCallTreeId(BasePayloadInfo info, long id) {
        boolean tracked = duplicateMap.get(info) == info;
        if (tracked) duplicateMap.remove(info);
        info.setCallTreeId(id);
        if (tracked) duplicateMap.put(info, info);
    }

}
