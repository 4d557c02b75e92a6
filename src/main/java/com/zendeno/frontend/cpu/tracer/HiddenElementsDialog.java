/*
 * Dialog that lists hidden row filters and lets the user pick several to show again.
 * setHiddenElements fills the list, and getRemovedElements returns the user's picks. The list's
 * cell renderer gets this dialog so it can reach the tracer's data and turn each filter into a
 * name.
 */
package com.zendeno.frontend.cpu.tracer;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ListSelectionDialog;
import com.zendeno.frontend.tree.filter.RowFilter;

import javax.swing.ListSelectionModel;

/**
 * Used to show currently hidden elements.
 */
public class HiddenElementsDialog extends ListSelectionDialog<RowFilter> {

  //---Attributes------------------------------------------------------------------------------

  private TreeView tracer;

  /**
   * Returned from getHelpKey as the dialog's help key.
   */
  private static final String SHOW_HIDDEN_KEY
          = "zendeno.views.cpu.tracer.showHiddenDialog";

  private static final int DIALOG_HEIGHT = 500;

  private static final int DIALOG_WIDTH = 500;

  //---Constructors----------------------------------------------------------------------------

  public HiddenElementsDialog(BaseFrame base, TreeView tracer) {
    // The width and height are both 500. The second argument is passed as null.
    super(base,
            null,
            "Select Hidden Elements to be Shown",
            "Currently hidden elements:",
            DIALOG_WIDTH,
            DIALOG_HEIGHT);

    this.tracer = tracer;
  }

  //---Public methods--------------------------------------------------------------------------

  public TreeView getTracer() {
    return tracer;
  }

  /** The elements listed (a copy is shown; the caller's list is not changed). */
  public void setHiddenElements(java.util.List<RowFilter> hiddenElements) {
    // Copies into a new ArrayList, so later selection changes in the dialog cannot change the
    // caller's list.
    setItems(new java.util.ArrayList<RowFilter>(hiddenElements));
  }

  /** The elements the user picked to be shown again. */
  public java.util.List<RowFilter> getRemovedElements() {
    // Returns whatever rows are selected, which may be none.
    return getSelectedValues();
  }

  //---Overridden methods----------------------------------------------------------------------

  @Override
  protected boolean isDisposeOnHide() {
    // Overrides the base dialog's dispose-on-hide hook with false.
    return false;
  }

  @Override
  protected int getSelectionMode() {
    // Multiple interval selection lets the user pick several filters at once, including ones that
    // are not next to each other.
    return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
  }

  @Override
  protected void createButtons() {
    super.createButtons();

    // Runs after the base buttons are built. The renderer is given this dialog so it can reach
    // getTracer().
    getList().setCellRenderer(new TracerListCellRenderer(this));
  }

  @Override
  protected String getHelpKey() {
    return SHOW_HIDDEN_KEY;
  }

  @Override
  protected boolean isFilterEnabled() {
    return false;
  }
}
