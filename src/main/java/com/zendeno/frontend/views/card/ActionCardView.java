/*
 * Card view that adds one calculate action, hosted by this view, to the end of its menu and
 * toolbar at low priority and to the button on its empty card. fitAction stays null until
 * beforeBuild runs, so configureMenu, configureToolBar and createEmptyPanel need beforeBuild to
 * have run first.
 */
package com.zendeno.frontend.views.card;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.frontend.views.calculate.CalculateAction;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.views.actions.ExportViewAction;
import com.zendeno.frontend.FrontendView;

public abstract class ActionCardView<F extends FrontendView> extends CardPanelView<F> implements com.zendeno.frontend.ui.views.calculate.CalculateHost {

  private CalculateAction fitAction;

  public ActionCardView(ComparisonSettings<F> config) {
    super(config);
  }

  public ActionCardView(ComparisonSettings<F> config, TreeModelHolder<F> tree) {
    super(config, tree);
  }

  /**
   * Export action of the shown card; null until setMetric is called.
   */
  private ExportViewAction metric;

  /** The export action of the shown card. */
  public void setMetric(ExportViewAction metric) {
    this.metric = metric;
  }

  public ExportViewAction getMetric() {
    return metric;
  }


  public CalculateAction getFitAction() {
    return fitAction;
  }

  /**
   * Returns an empty array rather than null, so callers can loop over it without a check.
   */
  public ToolItem[] getTabs() {
    return new ToolItem[0];
  }
  //customisation

  @Override
  protected void beforeBuild() {
    super.beforeBuild();
    fitAction = new CalculateAction(this);
  }

  @Override
  protected void configureMenu(MenuBuilder b) {
    super.configureMenu(b);

    // The item and separator both go last at low priority, so the separator follows the calculate
    // item.
    b.createItemLast(fitAction, MenuBuilder.PRIORITY_LOW);
    b.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
  }

  @Override
  protected void configureToolBar(ToolBarBuilder b) {
    super.configureToolBar(b);

    b.createButtonLast(fitAction, ToolBarBuilder.LOW);
    b.addSpacerLast(ToolBarBuilder.LOW);
  }


  @Override
  protected RecordNoticePanel createEmptyPanel() {
    String propName = getItemName();
    String textBefore, textAfter;

    // With the defaults, getItemName "statistics" and isPlural false, the panel reads "No
    // statistics has been calculated. Press [button] to prepare a new statistics".
    if (isPlural()) {
      textBefore = "No " + propName + " have been calculated. Press";
      textAfter = "to prepare new " + propName;
    } else {
      textBefore = "No " + propName + " has been calculated. Press";
      textAfter = "to prepare a new " + propName;
    }
    // The button on the empty card runs the same fitAction as the menu and toolbar entries.
    return new RecordNoticePanel<>(this, fitAction, textBefore, textAfter);
  }
}
