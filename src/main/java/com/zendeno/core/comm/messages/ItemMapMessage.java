/*
 * Reads MethodInfo2 records, each preceded by a marker byte of 1, into a map by id and into a list
 * awaiting resolution. applyTo then resolves their classes against a ClassDataMessage lookup.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemMapMessage implements Request, EntryProvider {
  private Map<Long,MethodInfo2> entryMap;
  private List<MethodInfo2> entryList = new ArrayList<MethodInfo2>();

  public ItemMapMessage() {
    entryMap = new HashMap<Long,MethodInfo2>();
  }

  public Map<Long,MethodInfo2> getEntryMap() {
    return entryMap;
  }

  public void read(DataInputStream2 in) throws IOException {
    while (in.readByte() == 1) {
      final MethodInfo2 methodInfo = new MethodInfo2();
      methodInfo.read(in);
      // A repeated id replaces its map entry, but both records stay in the list until applyTo.
      entryMap.put(methodInfo.getId(), methodInfo);
      entryList.add(methodInfo);
    }
  }

  public void writeTo(DataWriter out) throws IOException {
    throw new UnsupportedOperationException();
  }

  /**
   * With no new class ids, only the methods read since the last call are resolved. With new ids,
   * every method in the map is resolved again against the updated lookup, and the id set is
   * cleared. The pending list is emptied in both cases.
   */
  public void applyTo(ClassDataMessage classData) {
    ClassLookup<ClassInfo> classCache = classData.getClassCache();
    Collection<Long> ids = classData.getNewClassIds();
    if (ids.size() == 0) {
      for (MethodInfo2 methodInfo : entryList) methodInfo.resolveClass(classCache);
    }
    else {
      for (MethodInfo2 methodInfo : entryMap.values()) methodInfo.resolveClass(classCache);
      ids.clear();
    }
    entryList.clear();
  }
}
