/*
 * Matches entries whose method, found by the entry's second id in the reply's entry map, belongs
 * to the given class. An id missing from the map never matches, and filters are equal when their
 * classes are.
 */
package com.zendeno.frontend.tree.filter;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.core.comm.messages.EntryProvider;

import java.util.Map;

public class MethodFilter implements RowFilter {
  private ClassInfo classInfo;

  public MethodFilter(ClassInfo classInfo) {
    this.classInfo = classInfo;
  }

  public ClassInfo getClassInfo() {
    return classInfo;
  }

  public boolean matches(ObjectSizeEntry objectSizeEntry, EntryProvider reply) {
    Map entryMap = reply.getEntryMap();
    // The map is keyed by boxed Long ids, so the primitive id is wrapped before the lookup.
    MethodInfo2 methodInfo = (MethodInfo2) entryMap.get(new Long(objectSizeEntry.getSecond()));
    return methodInfo != null && methodInfo.getOwningClass().equals(classInfo);
  }

  public boolean equals(Object o) {
    if (!(o instanceof MethodFilter)) return false;
    return classInfo.equals(((MethodFilter) o).classInfo);
  }
}
