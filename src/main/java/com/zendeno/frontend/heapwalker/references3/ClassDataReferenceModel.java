/*
 * Supplies the reference table of the class data view, where each row object is a static field, a
 * constant pool reference, an interface reference or the class loader node, and turns each row
 * into an index, a description and a value text. All data comes from the ClassDump held by the
 * owning ClassDataView, so the view must have stored its instance data before rows are rendered.
 * Row kinds are told apart only by their runtime type. Sorting groups the rows by kind in the
 * fixed order of CLASS_ORDER.
 */
package com.zendeno.frontend.heapwalker.references3;

import com.zendeno.core.heapdump.BasicNode;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heapdump.InterfaceReference;
import com.zendeno.core.heapdump.Timestamped;
import com.zendeno.frontend.allocations.view.ReferenceTableModel;

import java.util.ArrayList;
import java.util.List;

public class ClassDataReferenceModel extends ReferenceTableModel
{
  public ClassDataReferenceModel(ClassDataView table)
  {
    super(table);
    this.table = table;
  }

  /**
   * Rows of class data are leaves, so no row expands into children.
   */
  protected boolean hasChildren(Object ref)
  {
    return false;
  }

  /**
   * The index is the position of the reference in the list it came from, not a stored number:
   * constants and interfaces are looked up in the ClassDump, and static fields in the class
   * descriptor. Any other row, such as the class loader node, gets 0, and an object missing from
   * its list gets -1 from indexOf.
   */
  protected int referenceIndex(Object reference)
  {
    if (reference instanceof IndexedReference)
    {
      IndexedReference indexedRef = (IndexedReference)reference;
      return getClassData().getConstants().indexOf(indexedRef);
    }
    else if (reference instanceof InterfaceReference)
    {
      InterfaceReference indexedRef = (InterfaceReference)reference;
      return getClassData().getInterfaces().indexOf(indexedRef);
    }
    else if (reference instanceof FieldInfo)
    {
      FieldInfo fieldInfo = (FieldInfo)reference;
      return getClassInfo().getStaticFields().indexOf(fieldInfo);
    }
    else return 0;
  }

  protected String describeReference(Object reference)
  {
    if (reference instanceof IndexedReference)
    {
      // The number shown is the list position from referenceIndex, not the index stored in the
      // reference.
      return describeIndexed("constant pool reference", String.valueOf(referenceIndex(reference)));
    }
    else if (reference instanceof InterfaceReference)
    {
      return describeIndexed("interface reference", String.valueOf(referenceIndex(reference)));
    }
    else if (reference instanceof BasicNode)
    {
      return "class loader reference";
    }
    else if (reference instanceof FieldInfo)
    {
      return describeField((FieldInfo)reference);
    }
    else return "unknown";
  }

  protected String referenceValue(Object reference)
  {
    if (reference instanceof Timestamped)
    {
      Timestamped t = (Timestamped) reference;
      // A time of null or 0 marks an absent reference and is shown as "null".
      return t.getTime() == null || t.getTime() == 0 ? "null" : "[reference]";
    }
    else if (reference instanceof FieldInfo)
    {
      FieldInfo fieldInfo = (FieldInfo) reference;

      // Field values run parallel to the static field list, so the field's position selects its
      // value.
      Object value = getClassData().getFieldValues().get(
        referenceIndex(reference));
      if (value == null)
        return "N/A";
      else if (fieldInfo.isObjectType())
        return formatFieldValue(fieldInfo, value);
      else return value.toString();
    }
    else
    {
      return "";
    }
  }

  private ClassDump getClassData()
  {
    return table.getInstanceData();
  }

  private ClassInfo getClassInfo()
  {
    return getClassData().getClassDescriptor();
  }

  // different kinds of references are ordered by their position in CLASS_ORDER
  protected int compareReferences(Object ref1, Object ref2)
  {
    Class class1 = ref1.getClass();
    Class class2 = ref2.getClass();
    if (class1 == class2) return 0;
    int ix1 = CLASS_ORDER.indexOf(class1);
    int ix2 = CLASS_ORDER.indexOf(class2);
    return ix1 - ix2;
  }

  private ClassDataView table;
  private static final List<Class> CLASS_ORDER = new ArrayList<Class>();

  static
  {
    CLASS_ORDER.add(FieldInfo.class);
    CLASS_ORDER.add(IndexedReference.class);
    CLASS_ORDER.add(InterfaceReference.class);
    CLASS_ORDER.add(BasicNode.class);
  }
}
