package com.zendeno.frontend.calltree;

import com.zendeno.frontend.tree.view.TimedTreeModel;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.views.card.ValueFormat;

/**
 * Tree model of a call tree view. Its root is a call node without values; the nodes below it are
 * built from the call tree data by a CallTreeBuilder.
 */
public class CallTreeModel extends TimedTreeModel {
  private AbstractCallTreeView view;
  private long rootTotal;
  private long threshold;
  private long maxValue;

  public CallTreeModel(AbstractCallTreeView view) {
    super(view);
    this.view = view;
    // The root is built without values; CallTreeBuilder adds the nodes below it.
    setRoot(view.createNode(null, this));
  }

  public AbstractCallTreeView getView() {
    return view;
  }

  /**
   * In tree map mode only the nodes on the way to the selected node are fetched.
   */
  public boolean isLazy() {
    // Only the tree map fetches lazily; all other view types load the full tree.
    return view.getViewType() == ViewMode.TREE_MAP;
  }

  /**
   * The kind of value shown by the nodes of this model.
   */
  public ValueFormat getValues() {
    return view.getValueFormat();
  }

  /**
   * The bar column formats the nodes' values with this (sizes for the allocation trees).
   */
  @Override
  public ValueFormat getTimeUnit() {
    // Same format as getValues, so bars show sizes where the view's values are sizes.
    return getValues();
  }

  /**
   * The total of the root that percentages refer to; 0 means the times of the root's children are
   * summed.
   */
  public long getRootTotal() {
    return rootTotal;
  }

  public void setRootTotal(long rootTotal) {
    this.rootTotal = rootTotal;
  }

  /**
   * The threshold the nodes of the model were built with (nodes below it are left out); 0 for
   * none.
   */
  public long getThreshold() {
    return threshold;
  }

  public void setThreshold(long threshold) {
    this.threshold = threshold;
  }

  /**
   * The largest value of the top-level nodes (hot spot trees): bars are scaled to it. 0 when it
   * is not set; percentages then refer to the root total.
   */
  public long getMaxValue() {
    return maxValue;
  }

  public void setMaxValue(long maxValue) {
    this.maxValue = maxValue;
  }

  public boolean isLoaded() {
    return getRoot() != null;
  }

  /**
   * Takes over the times and the root total of another model.
   */
  public void copyFrom(CallTreeModel model) {
    copyTimesFrom(model);
    // Threshold and max value are copied as well, so percentages and bars match the other model.
    rootTotal = model.rootTotal;
    threshold = model.threshold;
    maxValue = model.maxValue;
  }
}
