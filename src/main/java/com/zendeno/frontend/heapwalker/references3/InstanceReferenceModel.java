/*
 * Table model for the instance view. Rows of a class instance are FieldInfo objects, rows of an
 * array are Integer element indexes, and the kind of the held item decides which of the two
 * readings applies.
 */
package com.zendeno.frontend.heapwalker.references3;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.frontend.allocations.view.ReferenceTableModel;

import java.util.List;

public class InstanceReferenceModel extends ReferenceTableModel
{
  public InstanceReferenceModel(InstanceView table)
  {
    super(table);
    this.table = table;
  }

  protected boolean hasChildren(Object ref)
  {
    return false;
  }

  /**
   * For class instances the index is the field's position across all instance fields, which
   * matches the order of the value list; for arrays the row itself is the index.
   */
  protected int referenceIndex(Object reference)
  {
    if (getInstanceData().getKind() == ObjectKind.INSTANCE_OF_CLASS)
    {
      return getClassInfo().getAllInstanceFields().indexOf(reference);
    }
    else
    {
      Integer index = (Integer)reference;
      return index.intValue();
    }
  }

  protected String describeReference(Object reference)
  {
    if (getInstanceData().getKind() == ObjectKind.INSTANCE_OF_CLASS)
    {
      FieldInfo ref = (FieldInfo)reference;
      return describeField(ref);
    }
    else
    {
      return "array element";
    }
  }

  protected String referenceValue(Object reference)
  {
    HeapItem instanceData = getInstanceData();
    List<Object> instanceValues = instanceData.getFieldValues();

    Object value = instanceValues.get(referenceIndex(reference));
    if (value == null) return "N/A";
    else if (instanceData.getKind() == ObjectKind.INSTANCE_OF_CLASS)
    {
      FieldInfo fieldInfo = (FieldInfo)reference;
      if (fieldInfo.isObjectType()) return formatFieldValue(fieldInfo, value);
    }
    else if (getInstanceData().getKind() == ObjectKind.OBJECT_ARRAY)
    {
      // Object array elements hold heap ids, and 0 means a null element; primitive array elements
      // fall through to toString.
      long heapId = (Long)value;
      return heapId == 0L ? "null" : "[reference]";
    }

    return value.toString();
  }

  private HeapItem getInstanceData()
  {
    return table.getInstanceData();
  }

  private ClassInfo getClassInfo()
  {
    return getInstanceData().getClassDescriptor();
  }

  private InstanceView table;
}
