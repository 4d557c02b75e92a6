/*
 * Builds class info from a load-class record. It reads the class object id and the name string id,
 * rewrites the stored name in dotted form, and creates heap statistics keyed by the class object
 * id. Field lists are attached later through setFieldLists.
 */
package com.zendeno.core.hprof.dump.records;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.heapdump.ClassHeapStats;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.hprof.HprofHeapReader;
import com.zendeno.core.storage.DataReader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Record describing a java class
 */
public class LoadClassRecord extends ClassInfo {
    /**
     * Create a class record
     */
    public LoadClassRecord(HprofHeapReader heapReader, ClassLookup<ClassInfo> classLookup) throws IOException {
        super(classLookup);
        DataReader reader = heapReader.getStore();
        reader.skipBytes(4);
        classObjectId = reader.readPointer();
        reader.skipBytes(4);
        // For example, a stored name "java/util/HashMap" becomes "java.util.HashMap".
        className = heapReader.getString(reader.readPointer()).replace('/', '.');
        // A trailing semicolon is dropped, so "Ljava/lang/String;" ends as "Ljava.lang.String"
        // with its leading letter kept.
        if (className.endsWith(";")) {
            className = className.substring(0, className.length() - 1);
        }
        javaLangClass = className.equals("java.lang.Class");
        instanceInfo = new ClassHeapStats(getObjectKind(), Long.valueOf(classObjectId));
    }

    /**
     * Both lists are kept as passed, not copied, and fieldListsSet records that they are present.
     */
    public void setFieldLists(ArrayList<FieldInfo> statics, ArrayList<FieldInfo> nonStatics) {
        staticFields = statics;
        instanceFields = nonStatics;
        fieldListsSet = true;
    }
}
