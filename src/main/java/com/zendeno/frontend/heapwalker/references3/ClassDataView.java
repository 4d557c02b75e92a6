/*
 * Shows the data of a selected class in the heap walker: its static fields, constant pool
 * references, interfaces and class loader, fed into a ClassDataReferenceModel. A refresh asks the
 * heap walker for the selected class. The ClassDump that arrives through onResponse or
 * handleResponse is stored as instance data and flattened into one reference list. When a row is
 * picked, applyFieldSelection works out the heap id that row points to, or falls back to the class
 * object itself, and passes the id with a label to the context's filter.
 */
package com.zendeno.frontend.heapwalker.references3;

import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.SingleValueReply;
import com.zendeno.core.heapdump.BasicNode;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.FieldInfo;
import com.zendeno.core.heapdump.IndexedReference;
import com.zendeno.core.heapdump.InterfaceReference;
import com.zendeno.frontend.heapwalker.view.action.DataAction;
import com.zendeno.frontend.allocations.view.HeapWalkerContext;

import java.util.ArrayList;
import java.util.List;

public class ClassDataView extends HeapWalkerView<ClassDataReferenceModel>
{
  public ClassDataView(HeapWalkerContext model, com.zendeno.frontend.views.heapwalker.HeapWalkerView main)
  {
    super(model, main);
    this.model = model;
    setName("Heap walker - Class data");
  }

  public String getViewId()
  {
    return DATA_ID;
  }

  public ClassDump getInstanceData()
  {
    return (ClassDump)super.getInstanceData();
  }

  public void refresh()
  {
    ClassInfo classInfo = model.getSelectedInstance();
    if (classInfo != null)
    {
      // The reply comes back through the data view's setClassObject, which hands it to
      // handleResponse.
      model.getView().getHeapWalker().requestMonitor(classInfo);
    }
  }

  /**
   * Returns true only when the chosen row references an object with a nonzero id. The label has
   * three parts; a static field named cache of class Foo gives "static field ", "cache" and " of
   * class Foo". When no object is found, the filter still gets the class object's heap id, with no
   * data action and single set to false.
   */
  public boolean applyFieldSelection(Object fieldObj)
  {
    String[] array = null;
    boolean single = true;
    Long id = null;

    ClassDump classData = getInstanceData();
    if (fieldObj != null)
    {
      ClassInfo ci = classData.getClassDescriptor();
      if (fieldObj instanceof FieldInfo)
      {
        FieldInfo fi = (FieldInfo)fieldObj;
        if (fi.isObjectType())
        {
          List<FieldInfo> staticFields = ci.getStaticFields();
          int ix = staticFields.indexOf(fi);
          // The cast assumes that an object-typed static field stores its heap id as a Long; a
          // missing value is treated like a null field.
          id = (Long)classData.getFieldValues().get(ix);

          if (id == null || id == 0L) id = null;
          else array = new String[] { "static field ", fi.getName(), " of class " + ci.getClassName() };
        }
      }
      else if (fieldObj instanceof IndexedReference)
      {
        IndexedReference indexed = (IndexedReference)fieldObj;
        // The time value serves as the heap id here, and null or 0 means nothing is referenced.
        if (indexed.getTime() != null)
        {
          id = indexed.getTime();
          if (id == 0L) id = null;
          else array = new String[] { "constant reference ", String.valueOf(indexed.getIndex()), " of class " + ci.getClassName() };
        }
      }
      else if (fieldObj instanceof InterfaceReference)
      {
        InterfaceReference iface = (InterfaceReference)fieldObj;
        if (iface.getTime() != null)
        {
          id = iface.getTime();
          if (id == 0L) id = null;
          else array = new String[] { "interface reference ",
            String.valueOf(getTableModel().referenceIndex(iface)), " of class " + ci.getClassName() };
        }
      }
      else if (fieldObj instanceof BasicNode)
      {
        BasicNode node = (BasicNode)fieldObj;
        if (node.getTime() != null)
        {
          id = node.getTime();
          if (id == 0L) id = null;
          else array = new String[] { "class loader reference of class " + ci.getClassName(), "", "" };
        }
      }
    }

    HeapViewAction da = model.getView().getDataButton();
    boolean found = id != null;
    if (id == null && classData != null)
    {
      // without a referenced object the java.lang.Class object itself is selected
      id = classData.getHeapId();
      ClassInfo cl = classData.getClassDescriptor();
      if (cl != null) array = new String[] { "java.lang.Class object " + cl.getClassName(), "", "" };
      else array = new String[] { "java.lang.Class object", "", "" };
      da = null;
      single = false;
    }

    model.applyFilter(id, array, da, single);

    return found;
  }

  protected ClassDataReferenceModel createModel()
  {
    return new ClassDataReferenceModel(this);
  }

  protected String getSortLabel()
  {
    return "Fields";
  }

  public Object[] onResponse(InstanceDataMessage message)
  {
    if (message != null)
    {
      // The message data is cast to ClassDump, so this view expects only class data messages.
      displayClassData((ClassDump)message.getData());
      setDataLoaded(true);
    }
    else setDataLoaded(false);

    // The same one-cell header row is returned whether or not data arrived.
    return CLASS_DATA_ROW;
  }

  public void handleResponse(SingleValueReply response)
  {
    if (response != null)
    {
      displayClassData(response.getValue());
      setDataLoaded(true);
    }
    else setDataLoaded(false);
  }

  /**
   * A null dump leaves the previous instance data and rows in place. A dump without a class
   * descriptor is stored, but the old rows stay.
   */
  private void displayClassData(ClassDump data)
  {
    if (data != null)
    {
      setInstanceData(data);
      if (data.getClassDescriptor() != null)
      {
        // Rows go static fields first, then constants, then interfaces, and the class loader last.
        // The static field list is copied, so adding the other rows leaves the descriptor's list
        // as it is.
        List<Object> refs = new ArrayList<Object>(data.getClassDescriptor().getStaticFields());
        refs.addAll(data.getConstants());
        refs.addAll(data.getInterfaces());
        refs.add(data.getClassLoader());
        getTableModel().setReferences(refs);
      }
    }
  }

  private HeapWalkerContext model;
  private static final String DATA_ID = "zendeno.views.heapwalker.data.classes";
  private static final Object[] CLASS_DATA_ROW = { "Class data" };
}
