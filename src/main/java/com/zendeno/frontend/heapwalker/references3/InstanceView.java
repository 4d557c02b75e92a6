/*
 * Shows the fields of a selected object, or the elements of an array, in the heap walker. A reply
 * through onResponse stores the heap item and rebuilds the table rows from it. It also returns
 * header values for the info list: a title and, for class instances, a separator followed by the
 * class and each of its superclasses. Selecting a row resolves the heap id that the field or
 * element references and hands it with a label to the context's filter.
 */
package com.zendeno.frontend.heapwalker.references3;

import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.StatusMessage;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.ObjectKind;
import com.zendeno.frontend.heapwalker.view.action.DataAction;
import com.zendeno.frontend.allocations.view.HeapWalkerContext;

import java.util.ArrayList;
import java.util.List;

public class InstanceView extends HeapWalkerView<InstanceReferenceModel>
{
  public InstanceView(HeapWalkerContext model, com.zendeno.frontend.views.heapwalker.HeapWalkerView main)
  {
    super(model, main);
    this.model = model;
    setName("Heap walker - Instances");
  }

  public String getViewId()
  {
    return DATA_ID;
  }

  protected InstanceReferenceModel createModel()
  {
    return new InstanceReferenceModel(this);
  }

  protected String getSortLabel()
  {
    return "Fields";
  }

  public void refresh()
  {
    // The pager requests the object at its position unless it did already; the reply comes back
    // through the data view's setSelectedObject.
    if (!model.getRestrictionState().isAvailable())
      model.getRestrictionState().onRelease();
  }

  /**
   * Returns true only when a row references a nonzero heap id. Primitive fields, primitive arrays
   * and null references leave the id empty.
   */
  public boolean applyFieldSelection(Object fieldObj)
  {
    String[] array = null;
    boolean single = true;
    Long instanceId = null;

    HeapItem instanceData = getInstanceData();
    if (fieldObj != null)
    {
      if (fieldObj instanceof FieldInfo)
      {
        FieldInfo fieldInfo = (FieldInfo)fieldObj;
        if (fieldInfo.isObjectType())
        {
          ClassInfo ci = instanceData.getClassDescriptor();

          List<FieldInfo> allInstanceFields = ci.getAllInstanceFields();
          int ix = allInstanceFields.indexOf(fieldInfo);
          // Assumes that object-typed field values are Long heap ids; a null value references
          // nothing.
          instanceId = (Long)instanceData.getFieldValues().get(ix);

          if (instanceId == null || instanceId == 0L) instanceId = null;
          else array = new String[] { "field ", fieldInfo.getName() + " ", "of class " + ci.getClassName() };
        }
      }
      else if (fieldObj instanceof Integer)
      {
        // An Integer row is an array index, and only object arrays hold heap ids to follow.
        if (instanceData.getKind() == ObjectKind.OBJECT_ARRAY)
        {
          instanceId = (Long)instanceData.getFieldValues().get((Integer)fieldObj);
          if (instanceId == null || instanceId == 0L) instanceId = null;
          else array = new String[] { "array element ", String.valueOf(fieldObj) + " ", "" };
        }
      }
    }

    StatusMessage status = model.getView().getHeapWalker().getCurrentSet();
    // The fallback to the instance itself applies only when the current set holds more than one
    // object; a set of one, or no set at all, leaves the filter with a null id.
    boolean referencePresent = (status != null && status.getTotalCount() > 1);

    HeapViewAction da = model.getView().getDataButton();
    boolean found = instanceId != null;
    if (instanceId == null && referencePresent && instanceData != null)
    {
      // without a referenced object the inspected instance itself is selected
      instanceId = instanceData.getHeapId();
      ClassInfo ci = instanceData.getClassDescriptor();
      if (ci != null) array = new String[] { "Selected instance of class " + ci.getClassName(), "", "" };
      else array = new String[] { "Selected instance", "", "" };
      da = null;
      single = false;
    }

    model.applyFilter(instanceId, array, da, single);

    return found;
  }

  public Object[] onResponse(InstanceDataMessage response)
  {
    List<Object> values = new ArrayList<Object>();
    values.add("Instance data ");
    // A null response marks the view as not ready and leaves the rows and instance data unchanged,
    // while a response with null data clears the rows.
    setDataLoaded(response != null);
    if (response != null)
    {
      HeapItem instanceData = response.getData();
      setInstanceData(instanceData);
      if (instanceData != null)
      {
        if (instanceData.getKind() == ObjectKind.INSTANCE_OF_CLASS) addInstanceFields(values);
        else addArrayElements();
      }
      else getTableModel().setReferences(new ArrayList<Object>());
    }

    return values.toArray();
  }

  private void addInstanceFields(List<Object> values)
  {
    ClassInfo info = getInstanceData().getClassDescriptor();
    List<FieldInfo> allInstanceFields = info.getAllInstanceFields();
    List<Object> refs;
    refs = new ArrayList<Object>(allInstanceFields);
    getTableModel().setReferences(refs);
    values.add(SeparatorCellRenderer.SEPARATOR);
    // The chain ends when getSuperClass returns null, so a class with two superclasses adds three
    // entries after the separator.
    while (info != null)
    {
      values.add(info);
      info = info.getSuperClass();
    }
  }

  private void addArrayElements()
  {
    int nrOfElements = getInstanceData().getFieldValues().size();
    List<Object> refs = new ArrayList<Object>(nrOfElements);
    // Adds one Integer row per element, from 0 to size minus one, so an array of 3 gives rows 0, 1
    // and 2.
    for (int i = 0; i < nrOfElements; i++) refs.add(i);
    getTableModel().setReferences(refs);
  }

  private HeapWalkerContext model;
  private static final String DATA_ID = "zendeno.views.heapwalker.data.instances";
}
