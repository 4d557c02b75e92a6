package com.zendeno.core.heapdump;

import com.zendeno.core.collection.base.map.ClassLookup;

/**
 * Reference to a class by its id.
 */
public class ClassReference extends Timestamped {

    public ClassReference() {
    }

    public ClassReference(long classId) {
        // The inherited time field holds the class id here.
        time = classId;
    }

    public Long getClassId() {
        return time;
    }

    public String getClassName(ClassLookup<ClassInfo> classLookup) {
        // A missing lookup, id or class all give the placeholder name.
        ClassInfo classInfo = classLookup == null || time == null ? null : classLookup.get(time);
        return classInfo == null ? "<unknown class>" : classInfo.getClassName();
    }
}
