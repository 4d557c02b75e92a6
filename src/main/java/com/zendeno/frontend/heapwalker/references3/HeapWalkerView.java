package com.zendeno.frontend.heapwalker.references3;

import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.heapwalker.HeapWalkerMainView;
import com.zendeno.frontend.allocations.view.HeapWalkerContext;
import com.zendeno.frontend.allocations.view.ReferenceTableModel;
import com.zendeno.frontend.allocations.view.ViewPanel;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.sortedtable.SortMenuSection;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

/**
 * Base class for heap walker tables; keeps the heap item that the reference model reads from.
 */
public abstract class HeapWalkerView<M extends ReferenceTableModel> extends ViewPanel<M>
{
  public HeapWalkerView(HeapWalkerContext model, HeapWalkerMainView mainView)
  {
    super(model, mainView, false);
    this.model = model;
    init();
  }

  /**
   * Only the first selected row counts; an empty or null array clears the selection.
   */
  public boolean acceptSelection(Object[] array)
  {
    return applySelection((array != null && array.length != 0) ? array[0] : null);
  }

  protected abstract boolean applySelection(Object fieldObj);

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
    model.addBaseInfo(items);
    items.add(new ToolItem("Instance navigation",
      (model.getNavigator().getIndex() + 1) + " of " + model.getNavigator().getCount()));
    super.addInfoRows(items);
  }

  /**
   * The export writes the exporter output first, then the table, then the info rows.
   */
  protected synchronized boolean exportTo(PrintWriter out, File dir)
  {
    model.getExporter().exportTo(out, dir);
    super.exportTo(out, dir);
    model.exportInfo(out, dir);
    return true;
  }

  public SettingsBase getHelp()
  {
    return null;
  }

  protected SortMenuSection createPopupMenu()
  {
    return new SelectFieldPopupMenu(this);
  }

  public boolean isReady()
  {
    return model.isLoaded();
  }

  private HeapWalkerContext model;
  private HeapItem instanceData;
}
