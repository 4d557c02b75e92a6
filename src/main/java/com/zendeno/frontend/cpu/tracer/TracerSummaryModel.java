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
    this.view = view;
    initialize();
  }

  //---Overridden methods---------------------------------------------------

  @Override
  protected void buildMenu(MenuBuilder builder) {
    TreeTable2 table = view.getTable();

    // Menu groups, lowest priority first, with separators between them: first and second view
    // actions; time and count actions; min and max actions; the third action; the fourth action;
    // and the settings action.
    builder.createItemLast(view.getFirstAction(), MenuBuilder.PRIORITY_LOW);
    builder.createItemLast(view.getSecondAction(), MenuBuilder.PRIORITY_LOW);

    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    builder.createItemLast(table.getTimeAction(), MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(table.getCountAction(), MenuBuilder.PRIORITY_MEDIUM);

    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    builder.createItemLast(table.getMinAction(), MenuBuilder.PRIORITY_MEDIUM);
    builder.createItemLast(table.getMaxAction(), MenuBuilder.PRIORITY_MEDIUM);

    builder.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);

    builder.createItemLast(view.getThirdAction(), MenuBuilder.PRIORITY_HIGH);

    builder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);

    builder.createItemLast(view.getFourthAction(), MenuBuilder.PRIORITY_HIGH);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);

    builder.createItemLast(view.getFrontend().getSettingsAction(), MenuBuilder.PRIORITY_HIGHEST);
  }
}
