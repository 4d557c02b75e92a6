/*
 * Matches entries by a name reached through two lookups in the reply's entry map. The entry's
 * second id gives its method, and that method's owning class gives a protection domain id whose
 * info holds the name that is compared. If either lookup finds nothing, the entry does not match,
 * and filters are equal when their names are.
 */
package com.zendeno.frontend.tree.filter;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.core.comm.messages.EntryProvider;

import java.util.Map;

public class MethodNameFilter implements RowFilter {
  private String methodName;

  public MethodNameFilter(String methodName) {
    this.methodName = methodName;
  }

  public String getMethodName() {
    return methodName;
  }

  public boolean matches(ObjectSizeEntry objectSizeEntry, EntryProvider replyMarker) {
    Map entryMap = replyMarker.getEntryMap();
    MethodInfo2 methodInfo = (MethodInfo2) entryMap.get(new Long(objectSizeEntry.getSecond()));
    if (methodInfo == null) return false;
    ClassInfo owningClass = methodInfo.getOwningClass();
    MethodInfo2 pdInfo = (MethodInfo2) entryMap.get(owningClass.getProtectionDomainId());
    if (pdInfo == null)
      return false;
    else
      return pdInfo.getMethodName().equals(methodName);
  }

  public boolean equals(Object o) {
    if (!(o instanceof MethodNameFilter)) return false;
    return methodName.equals(((MethodNameFilter) o).methodName);
  }
}
