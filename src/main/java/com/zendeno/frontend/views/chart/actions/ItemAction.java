/*
 * Action for one graph style: the style's text serves as name and tooltip, and performing it asks
 * the owning graph panel to switch to that style.
 */
package com.zendeno.frontend.views.chart.actions;

import com.zendeno.frontend.chart.GraphTypePanel;
import com.zendeno.frontend.choices.GraphStyle;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ItemAction extends AbstractAction {

  private GraphTypePanel<?, ?> owner;

  private GraphStyle item;

  public ItemAction(GraphTypePanel<?, ?> owner, GraphStyle item) {
    this.owner = owner;
    this.item = item;
    String name = item.toString();
    putValue(NAME, name);
    putValue(AbstractAction.SHORT_DESCRIPTION, name);
    // Created disabled; nothing in this class enables it.
    setEnabled(false);
  }

  public GraphStyle getItem() {
    return item;
  }

  public void actionPerformed(ActionEvent e) {
    owner.setGraphType(item);
  }
}
