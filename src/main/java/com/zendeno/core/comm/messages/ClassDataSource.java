package com.zendeno.core.comm.messages;

import com.zendeno.core.util.collections.maps.ClassLookup;
import com.zendeno.core.comm.messages.tree.ClassTreeNode;
import com.zendeno.core.heapdump.ClassInfo;

import java.util.Map;

public interface ClassDataSource {
  ClassLookup<ClassInfo> getClassCache();
  ClassTreeNode getClassTree();
  ClassTreeNode getArrayTree();
  Map<Long, ClassInfo> getClassesById();
  Map<Long, ClassInfo> getClassesByAddress();
}
