package com.zendeno.frontend.views.card;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.frontend.views.calculate.CalculateAction;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.window.views.ViewConfig;
import com.zendeno.frontend.views.actions.ExportAction;
import com.zendeno.frontend.FrontendView;

public abstract class ActionCardView<F extends FrontendView> extends CardPanelView<F> {

  /**
   * The same action drives the menu item, the toolbar button and the empty panel's button.
   * Enabling or disabling it affects all three.
   */
  private CalculateAction fitAction;

  public ActionCardView(ViewConfig<F> config) {
    super(config);
  }

  public ActionCardView(ViewConfig<F> config, TreeModelHolder<F> tree) {
    super(config, tree);
  }

  public void setMetric(ExportAction metric) {
    applyMetric(metric);
  }


  public CalculateAction getFitAction() {
    return fitAction;
  }

  public ToolItem[] getTabs() {
    return new ToolItem[0];
  }
  //customisation

  @Override
  protected void beforeBuild() {
    super.beforeBuild();
    // createEmptyPanel passes fitAction to RecordNoticePanel, which builds its button from it at
    // once. It must therefore exist before buildComponents runs.
    fitAction = new CalculateAction(this);
  }

  @Override
  protected void addMenus(MenuBuilder b) {
    super.addMenus(b);

    b.createItemLast(fitAction, MenuBuilder.PRIORITY_LOW);
    b.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
  }

  @Override
  protected void addToolbarButtons(ToolBarBuilder b) {
    super.addToolbarButtons(b);

    b.createButtonLast(fitAction, ToolBarBuilder.LOW);
    b.addSpacerLast(ToolBarBuilder.LOW);
  }


  @Override
  protected RecordNoticePanel createEmptyPanel() {
    String propName = getItemName();
    String textBefore, textAfter;

    // The texts sit either side of the button. With item name "snapshots" and plural, the panel
    // reads "No snapshots have been calculated. Press [button] to prepare new snapshots".
    if (isPlural()) {
      textBefore = "No " + propName + " have been calculated. Press";
      textAfter = "to prepare new " + propName;
    } else {
      textBefore = "No " + propName + " has been calculated. Press";
      textAfter = "to prepare a new " + propName;
    }
    return new RecordNoticePanel<>(this, fitAction, textBefore, textAfter);
  }
}
