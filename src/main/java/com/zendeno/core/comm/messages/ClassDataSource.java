/*
 * Read-only view of the class indexes and name trees that ClassDataMessage builds, so consumers
 * can use them without its reading or array settings.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;

import java.util.Map;

public interface ClassDataSource {
  ClassLookup<ClassInfo> getClassCache();
  PackageNode getClassTree();
  PackageNode getArrayTree();
  Map<Long, ClassInfo> getClassesById();
  Map<Long, ClassInfo> getClassesByAddress();
}
