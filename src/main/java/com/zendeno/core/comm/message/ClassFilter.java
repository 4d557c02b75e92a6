/*
 * Describes which classes a request covers in one of three ways: a name pattern, an explicit array
 * of class references with a resolver used for labels, or ALL_CLASSES, which has neither. A
 * FilterTarget can be attached after construction. Equality compares only the classes or only the
 * pattern, so neither the target nor the resolver ever affects it.
 */
package com.zendeno.core.comm.message;

import com.zendeno.core.comm.messages.data.FilterTarget;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.HeapObjectRef;
import com.zendeno.core.collection.base.map.ClassLookup;

import java.util.Arrays;

public class ClassFilter {
    /**
     * Has no pattern and no classes, so equals matches it only by identity.
     */
    public static final ClassFilter ALL_CLASSES = new ClassFilter();

    private String pattern;
    private FilterTarget target;
    private HeapObjectRef[] classes;
    private ClassLookup<ClassInfo> resolver;

    private ClassFilter() {
    }

    public ClassFilter(String pattern) {
        this.pattern = pattern;
    }

    public ClassFilter(HeapObjectRef[] classes, ClassLookup<ClassInfo> resolver) {
        this.classes = classes;
        this.resolver = resolver;
    }

    public boolean hasClasses() {
        return classes != null;
    }

    public boolean hasPattern() {
        return pattern != null;
    }

    public String getPattern() {
        return pattern;
    }

    public HeapObjectRef[] getClasses() {
        return classes;
    }

    public FilterTarget getTarget() {
        return target;
    }

    public void setTarget(FilterTarget target) {
        this.target = target;
    }

    public String toString() {
         // A class-based filter is labelled by its first class alone, and a pattern is shown with
         // ".*" appended, so "com.foo" becomes "com.foo.*".
         return hasClasses() ? classes[0].getLabel(resolver) : (hasPattern() ? (pattern + ".*") : "All classes");
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClassFilter other = (ClassFilter) o;

        // A class-based filter never equals a pattern-based one, and two filters that have neither
        // are unequal unless they are the same object.
        if (hasClasses() && other.hasClasses()) {
            return Arrays.equals(classes, other.classes);
        } else if (hasPattern() && other.hasPattern()) {
            return pattern != null ? pattern.equals(other.pattern) : other.pattern == null;
        } else {
            return false;
        }
    }
}
