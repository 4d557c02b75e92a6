/*
 * Card shown when a view has no data: a left-aligned row of leading text, a button for the given
 * action and trailing text, pinned to the top of the panel. getAction exposes the action so the
 * owning card view can enable or disable it.
 */
package com.zendeno.frontend.views.card;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.FrontendView;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel is used in views that do not yet have any data available. The user can click a button to run the given action.
 */
public class RecordNoticePanel <F extends FrontendView> extends AbstractCardPanel<F> {
  private JButton button;
  private ToolbarAction action;
  private String textBefore;
  private String textAfter;

  public RecordNoticePanel(DockableView<F> view, ToolbarAction action, String textBefore, String textAfter) {
    super(view);
    this.action = action;
    this.textBefore = textBefore;
    this.textAfter = textAfter;
    // The fields must be set before these calls, which read action and both texts.
    createButton();
    layoutPanel();
  }

  public ToolbarAction getAction() {
    return action;
  }

  protected void createButton() {
    button = action.createButton(true, true);
    ButtonUtils.whitenButton(button);
    button.setFocusPainted(false);
  }

  protected void layoutPanel() {
    setLayout(new BorderLayout());
    JPanel topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    // Copies the background the base constructor set, white by default, so the row matches the
    // card.
    topPanel.setBackground(getBackground());
    topPanel.add(new JLabel(textBefore));
    topPanel.add(button);
    topPanel.add(new JLabel(textAfter));
    // NORTH keeps the row at its preferred height at the top instead of stretching over the card.
    add(topPanel, BorderLayout.NORTH);
  }
}
