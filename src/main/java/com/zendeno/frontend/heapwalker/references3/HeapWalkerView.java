/*
 * Base panel for the heap walker's reference views: it keeps the heap item being shown and a
 * loaded flag, and routes a table selection to the subclass's applyFieldSelection. Subclasses
 * supply refresh, onResponse and the field handling. The base adds navigation info rows, writes
 * the selection out as HTML and installs a popup menu that offers the context's use action.
 */
package com.zendeno.frontend.heapwalker.references3;

import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.allocations.view.HeapWalkerContext;
import com.zendeno.frontend.allocations.view.ReferenceTableModel;
import com.zendeno.frontend.allocations.view.ViewPanel;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.sortedtable.SortMenuSection;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

public abstract class HeapWalkerView<M extends ReferenceTableModel> extends ViewPanel<M>
{
  public HeapWalkerView(HeapWalkerContext model, com.zendeno.frontend.views.heapwalker.HeapWalkerView mainView)
  {
    super(model, mainView, false);
    this.model = model;
    initialize();
  }

  public boolean applySelection(Object[] selectedObjects)
  {
    return acceptSelection(selectedObjects);
  }

  /**
   * Only the first selected object counts; a null or empty selection passes null, which subclasses
   * treat as no field chosen.
   */
  public boolean acceptSelection(Object[] array)
  {
    return applyFieldSelection((array != null && array.length != 0) ? array[0] : null);
  }

  protected abstract boolean applyFieldSelection(Object fieldObj);

  public abstract void refresh();

  public abstract Object[] onResponse(InstanceDataMessage response);

  public HeapWalkerContext getOwner()
  {
    return model;
  }

  public HeapItem getInstanceData()
  {
    return instanceData;
  }

  protected void setInstanceData(HeapItem heapItem)
  {
    instanceData = heapItem;
  }

  protected void onInit()
  {
  }

  protected void addInfoRows(List<ToolItem> items)
  {
    model.addSummaryEntries(items);
    // The restriction index is zero-based and is shown plus one, so index 0 of 5 reads "1 of 5".
    items.add(new ToolItem("Instance navigation",
      (model.getRestrictionState().getIndex() + 1) + " of " + model.getRestrictionState().getCount()));
    super.addInfoRows(items);
  }

  protected synchronized boolean writeBody(PrintWriter out, File dir)
  {
    // The base body is written first, and then the context appends the current selection as HTML
    // to the same writer.
    super.writeBody(out, dir);
    model.writeSelectionHtml(out, dir);
    return true;
  }

  public SettingsBase getCurrentItem()
  {
    return null;
  }

  protected SortMenuSection createPopupMenu()
  {
    return new SelectFieldPopupMenu(this);
  }

  public boolean isReady()
  {
    return dataLoaded;
  }

  /**
   * Whether the view holds the data of an object (or of a class) to show.
   */
  protected void setDataLoaded(boolean dataLoaded)
  {
    this.dataLoaded = dataLoaded;
  }

  private HeapWalkerContext model;
  private HeapItem instanceData;
  private boolean dataLoaded;
}
