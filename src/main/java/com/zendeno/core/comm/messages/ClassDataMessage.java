package com.zendeno.core.comm.messages;

import com.zendeno.core.util.collections.maps.ClassLookup;
import com.zendeno.core.util.collections.maps.HashObjectMap;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.messages.tree.ArrayKindNode;
import com.zendeno.core.comm.messages.tree.ClassLeafNode;
import com.zendeno.core.comm.messages.tree.ClassTreeNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.ObjectKind;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.tree.TreeNode;

public class ClassDataMessage implements Request, ClassDataSource {
  private ClassLookup<ClassInfo> classCache;
  private Map<Long, ClassInfo> classesById;
  private Map<Long, ClassInfo> classesByAddress;
  private Collection<Long> newClassIds;
  private ClassTreeNode classTree;
  private ClassTreeNode arrayTree;
  private boolean includeArrays;


  public ClassDataMessage() {
    classCache = new HashObjectMap<>();
    classesById = new HashMap<Long, ClassInfo>();
    classesByAddress = new HashMap<Long, ClassInfo>();
    newClassIds = new HashSet<Long>();
    classTree = new ClassTreeNode();
    arrayTree = new ClassTreeNode();
  }

  public void setIncludeArrays(boolean includeArrays) {
    if (includeArrays && !this.includeArrays) {
      arrayTree.removeAllChildren();
      arrayTree.add(new ArrayKindNode(ObjectKind.BOOLEAN_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.BYTE_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.CHAR_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.DOUBLE_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.FLOAT_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.INT_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.LONG_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.SHORT_ARRAY));
      arrayTree.add(new ArrayKindNode(ObjectKind.OBJECT_ARRAY));
    }
    this.includeArrays = includeArrays;
  }

  public ClassLookup<ClassInfo> getClassCache() {
    return classCache;
  }

  public ClassTreeNode getClassTree() {
    return classTree;
  }

  public ClassTreeNode getArrayTree() {
    return arrayTree;
  }

  public Map<Long, ClassInfo> getClassesById() {
    return classesById;
  }

  public Map<Long, ClassInfo> getClassesByAddress() {
    return classesByAddress;
  }

  public Collection<Long> getNewClassIds() {
    return newClassIds;
  }

  public void writeTo(DataWriter out) throws IOException {
    throw new UnsupportedOperationException();
  }

  public void read(DataInputStream2 in) throws IOException {
    while (in.readByte() == 1) {
      final ClassInfo classInfo = new ClassInfo(classCache);
      classInfo.read(in);
      Long classId = classInfo.getClassId();
      if (classCache.contains(classId)) {
        newClassIds.add(classId);
      }
      classCache.put(classId, classInfo);
      classesById.put(classInfo.getClassLoaderId(), classInfo);
      classesByAddress.put(classInfo.getSignersId(), classInfo);

      addClassToTree(classInfo);
    }
  }

  private void addClassToTree(final ClassInfo classInfo) {
    String className = classInfo.getClassName();
    if (isPrimitiveDescriptor(className)) return;
    ComponentType componentType = classInfo.getKind();
    if ((componentType == ComponentType.ANNOTATION_CLASS) || (componentType == ComponentType.CUMULATION_CLASS)) return;

    boolean array = className.startsWith("[");
    ClassTreeNode classTree = this.classTree;
    if (array) {
      if (includeArrays) return;
      classTree = arrayTree;
      className = classInfo.getArrayDisplayName();
    }

    StringTokenizer st = new StringTokenizer(className, ".");
    while (st.hasMoreTokens()) {
      String t = st.nextToken();
      boolean last = !st.hasMoreTokens();

      ClassTreeNode node = classTree;

      if (last) {
        addLeafNode(classInfo, t, node, array);
      }
      else {
        classTree = getOrAddChildNode(node, t);
      }
    }
  }

  private boolean isPrimitiveDescriptor(String className) {
    if (className.length() != 1) return false;
    switch (className.charAt(0)) {
      case 'B':
        return true;
      case 'C':
        return true;
      case 'D':
        return true;
      case 'F':
        return true;
      case 'I':
        return true;
      case 'J':
        return true;
      case 'S':
        return true;
      case 'V':
        return true;
      case 'Z':
        return true;
      default:
        return false;
    }
  }

  private ClassTreeNode getOrAddChildNode(ClassTreeNode node, String t) {
    int insert = node.getChildCount();

    for (int i = 0; i < insert; i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof ClassTreeNode) {
        ClassTreeNode classNode = (ClassTreeNode)child;
        String name = classNode.getName();
        if (name.equals(t)) return classNode;
      }
    }

    ClassTreeNode newNode = new ClassTreeNode(t);

    // package nodes stay sorted by name and ahead of all other child nodes
    for (int i = 0; i < insert; i++) {
      TreeNode child = node.getChildAt(i);
      if (!(child instanceof ClassTreeNode) || (((ClassTreeNode)child).getName().compareTo(t) > 0)) {
        insert = i;
        break;
      }
    }
    if (insert < node.getChildCount()) {
      node.insert(newNode, insert);
    }
    else {
      node.add(newNode);
    }
    return newNode;
  }

  private void addLeafNode(ClassInfo classInfo, String name, ClassTreeNode node, boolean arrayNode) {
    int insert = node.getChildCount();

    ClassLeafNode newLeafNode;

    if (arrayNode) {
      newLeafNode = new ArrayKindNode(name, classInfo);
    }
    else {
      newLeafNode = new ClassLeafNode(name, classInfo);
    }


    for (int i = 0; i < insert; i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof ClassLeafNode) {
        int c = ((ClassLeafNode)child).getName().compareTo(name);
        if (c == 0) {
          ((ClassLeafNode)child).addClass(classInfo);
          return;
        }
        if (c > 0) {
          insert = i;
          break;
        }
      }
    }
    if (insert < node.getChildCount()) {
      node.insert(newLeafNode, insert);
    }
    else {
      node.add(newLeafNode);
    }
  }
}
