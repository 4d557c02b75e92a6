/*
 * Builds the tracer view's context menu from actions owned by the TreeView and its trace table.
 * Each item and separator is added with a priority that groups it.
 */
package com.zendeno.frontend.cpu.tracer;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.ui.InitializableMenu;

/**
 * The context menu of the tracer view.
 */
public class TracerSummaryModel extends InitializableMenu {

  //---Attributes------------------------------------------------------------

  private TreeView view;

  //---Constructors---------------------------------------------------------

  public TracerSummaryModel(TreeView view) {
    // view is assigned before initialize(), since buildMenu reads it.
    this.view = view;
    initialize();
  }

  //---Overridden methods---------------------------------------------------

  @Override
  protected void buildMenu(MenuBuilder builder) {
    // The table provides the details, source, expand and collapse actions, and the view provides
    // the rest.
    TreeTable2 table = view.getTraceTable();

    // Groups, lowest priority first, with separators between them: hide / show hidden; show
    // source / bytecode; expand / collapse; find; export; and the settings action.
    builder.createItemLast(view.getRemoveAction(), MenuBuilder.PRIORITY_LOW);
    // The remove and hide actions form the PRIORITY_LOW group.
    builder.createItemLast(view.getHideAction(), MenuBuilder.PRIORITY_LOW);

    // This separator ends the low group, and the next two separators split the medium group into
    // pairs.
    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    builder.createItemLast(table.getDetailsAction(), MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(table.getSourceAction(), MenuBuilder.PRIORITY_MEDIUM);

    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    builder.createItemLast(table.getExpandAction(), MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(table.getCollapseAction(), MenuBuilder.PRIORITY_MEDIUM);

    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    // The find action sits alone in a PRIORITY_HIGH group between two separators.
    builder.createItemLast(view.getFindAction(), MenuBuilder.PRIORITY_HIGH);

    builder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);

    // The export button is added as a menu item with the same PRIORITY_HIGH, fenced off by its own
    // separator.
    builder.createItemLast(view.getExportButton(), MenuBuilder.PRIORITY_HIGH);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);

    // The settings action comes from the view's model, takes the highest priority and is followed
    // by no separator.
    builder.createItemLast(view.getModel().getSettingsAction(), MenuBuilder.PRIORITY_HIGHEST);
  }
}
