/*
 * Reads a stream of class records and indexes each one four ways: in a shared class lookup, in
 * maps keyed by class id and by getSignersId, and in one of two name trees. The name trees are
 * built from PackageNode parents and LocationNode leaves. read drives the work: it parses each
 * record, records it, then calls addClassToTree, which splits a dotted name into package nodes
 * kept in sorted order and attaches a leaf at the end. Ids not seen before collect in newClassIds
 * until ItemMapMessage.applyTo consumes and clears them. writeTo throws
 * UnsupportedOperationException.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.collection.base.map.HashObjectMap;
import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.response.tree.TypedTreeNode;
import com.zendeno.core.comm.response.tree.LocationNode;
import com.zendeno.core.comm.response.tree.PackageNode;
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
  /**
   * Shared lookup handed to every ClassInfo at construction and updated on every record, so it can
   * already hold ids from an earlier read call.
   */
  private ClassLookup<ClassInfo> classCache;
  private Map<Long, ClassInfo> classesById;
  private Map<Long, ClassInfo> classesByAddress;
  /**
   * Ids that read found absent from classCache; they stay here until ItemMapMessage.applyTo clears
   * them.
   */
  private Collection<Long> newClassIds;
  private PackageNode classTree;
  /**
   * Root for array classes; setIncludeArrays seeds it with one TypedTreeNode per array kind.
   */
  private PackageNode arrayTree;
  private boolean includeArrays;


  public ClassDataMessage() {
    classCache = new HashObjectMap<>();
    classesById = new HashMap<Long, ClassInfo>();
    classesByAddress = new HashMap<Long, ClassInfo>();
    newClassIds = new HashSet<Long>();
    classTree = new PackageNode();
    arrayTree = new PackageNode();
  }

  /**
   * Only a false-to-true change rebuilds arrayTree: it drops any prior children and adds nine
   * fixed nodes. Passing true again, or passing false, leaves the existing nodes in place.
   */
  public void setIncludeArrays(boolean includeArrays) {
    if (includeArrays && !this.includeArrays) {
      arrayTree.removeAllChildren();
      arrayTree.add(new TypedTreeNode(ObjectKind.BOOLEAN_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.BYTE_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.CHAR_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.DOUBLE_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.FLOAT_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.INT_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.LONG_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.SHORT_ARRAY));
      arrayTree.add(new TypedTreeNode(ObjectKind.OBJECT_ARRAY));
    }
    this.includeArrays = includeArrays;
  }

  public ClassLookup<ClassInfo> getClassCache() {
    return classCache;
  }

  public PackageNode getClassTree() {
    return classTree;
  }

  public PackageNode getArrayTree() {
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
    // Each record is preceded by a marker byte, and the first byte other than 1 ends the loop.
    while (in.readByte() == 1) {
      final ClassInfo classInfo = new ClassInfo(classCache);
      classInfo.read(in);
      Long classId = classInfo.getClassId();
      // The newness check must run before put; otherwise every id would already be present.
      if (!classCache.contains(classId)) {
        newClassIds.add(classId);
      }
      classCache.put(classId, classInfo);
      classesById.put(classId, classInfo);
      classesByAddress.put(classInfo.getSignersId(), classInfo);

      addClassToTree(classInfo);
    }
  }

  /**
   * Skips one-letter primitive descriptors and the ANNOTATION_CLASS and CUMULATION_CLASS kinds. A
   * name starting with '[' goes under arrayTree by its display name while includeArrays is false,
   * and is skipped when it is true. The local classTree shadows the field and descends one level
   * per token. For example, com.acme.Foo finds or creates packages com and acme, then adds leaf
   * Foo under acme.
   */
  private void addClassToTree(final ClassInfo classInfo) {
    String className = classInfo.getClassName();
    if (isPrimitiveDescriptor(className)) return;
    ComponentType componentType = classInfo.getKind();
    if ((componentType == ComponentType.ANNOTATION_CLASS) || (componentType == ComponentType.CUMULATION_CLASS)) return;

    boolean array = className.startsWith("[");
    PackageNode classTree = this.classTree;
    if (array) {
      if (includeArrays) return;
      classTree = arrayTree;
      className = classInfo.getArrayDisplayName();
    }

    // A name without dots gives one token, so its leaf goes straight under the root; an empty name
    // gives no tokens and adds nothing.
    StringTokenizer st = new StringTokenizer(className, ".");
    while (st.hasMoreTokens()) {
      String t = st.nextToken();
      boolean last = !st.hasMoreTokens();

      PackageNode node = classTree;

      if (last) {
        addLeafNode(classInfo, t, node, array);
      }
      else {
        classTree = getOrAddChildNode(node, t);
      }
    }
  }

  /**
   * True only for a one-character name among B, C, D, F, I, J, S, V and Z, the JVM descriptor
   * letters for primitives and void.
   */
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

  /**
   * Returns the existing PackageNode child named t, or else inserts a new one. The second scan
   * stops at the first non-package child or at the first package whose name sorts after t. For
   * children [a, c, Leaf] and t = b, the new node lands at index 1.
   */
  private PackageNode getOrAddChildNode(PackageNode node, String t) {
    int insert = node.getChildCount();

    for (int i = 0; i < insert; i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof PackageNode) {
        PackageNode classNode = (PackageNode)child;
        String name = classNode.getName();
        if (name.equals(t)) return classNode;
      }
    }

    PackageNode newNode = new PackageNode(t);

    // package nodes stay sorted by name and ahead of all other child nodes
    for (int i = 0; i < insert; i++) {
      TreeNode child = node.getChildAt(i);
      if (!(child instanceof PackageNode) || (((PackageNode)child).getName().compareTo(t) > 0)) {
        insert = i;
        break;
      }
    }
    // insert still equals the child count when the scan found no stop, so the node is appended.
    if (insert < node.getChildCount()) {
      node.insert(newNode, insert);
    }
    else {
      node.add(newNode);
    }
    return newNode;
  }

  /**
   * A same-named LocationNode receives this ClassInfo through addLocation instead of getting a
   * second leaf. Otherwise the new leaf goes before the first leaf whose name sorts after it, and
   * package children are skipped in the comparison. Assigning a TypedTreeNode to newLeafNode
   * relies on it being a LocationNode subtype.
   */
  private void addLeafNode(ClassInfo classInfo, String name, PackageNode node, boolean arrayNode) {
    int insert = node.getChildCount();

    LocationNode newLeafNode;

    if (arrayNode) {
      newLeafNode = new TypedTreeNode(name, classInfo);
    }
    else {
      newLeafNode = new LocationNode(name, classInfo);
    }


    for (int i = 0; i < insert; i++) {
      TreeNode child = node.getChildAt(i);
      if (child instanceof LocationNode) {
        int c = ((LocationNode)child).getName().compareTo(name);
        if (c == 0) {
          ((LocationNode)child).addLocation(classInfo);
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
