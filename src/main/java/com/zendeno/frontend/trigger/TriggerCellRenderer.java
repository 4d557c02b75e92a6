/*
 * Draws each trigger in the list as an icon beside two lines: a bold title with the trigger type
 * (plus its group ID when it has one) and a detail line with the description. One panel and its
 * labels are reused for every cell. On each call a DefaultListCellRenderer is run only to pick up
 * the look-and-feel colors and border for the current selection and focus, which are then copied
 * onto this panel.
 */
package com.zendeno.frontend.trigger;

import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerType;
import com.ui.widgets.ListCellRendererPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import net.miginfocom.swing.MigLayout;

public class TriggerCellRenderer extends ListCellRendererPanel {
  /**
   * Gray used for the group ID part of the title, and only on unselected rows.
   */
  private static final Color groupColor = new Color(128, 128, 128);


  public TriggerCellRenderer() {
    titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
    titleLabel.setBackground(Color.WHITE);
    detailLabel.setBackground(Color.WHITE);
    setLayout(new MigLayout("fillx, insets 4", "[]8[grow, fill]", "[]6[]"));
    add(iconLabel, "spany 2");
    add(titleLabel, "wrap");
    add(detailLabel, "wrap");
  }

  
  @Override
  public Component getListCellRendererComponent(JList aJList, Object aValue, int aIndex, boolean aIsSelected, boolean aHasFocus) {
    // The panel paints its background only for a selected row, so unselected rows show the list
    // behind them.
    setOpaque(aIsSelected);
    defaultRenderer.getListCellRendererComponent(aJList, aValue, aIndex, aIsSelected, aHasFocus);
    Trigger trigger = (Trigger) aValue;
    TriggerType triggerType = TriggerType.forTrigger(trigger);
    boolean enabled = trigger.isEnabled();
    titleLabel.setEnabled(enabled);
    detailLabel.setEnabled(enabled);
    iconLabel.setEnabled(enabled);

    StyledLabelBuilder slb = new StyledLabelBuilder();
    slb.add(triggerType.toString());
    String groupId = trigger.getGroupId();
    // An empty group ID leaves just the type name in the title. On a selected row the color is
    // null, so the group text keeps the label's selection foreground instead of gray.
    if (groupId.length() > 0) {
      Color attributeColor = aIsSelected ? null : groupColor;
      slb.add(" [Group ID ", attributeColor);
      slb.add(groupId, attributeColor);
      slb.add("]", attributeColor);
    }
    // The label is shared by every row, so the previous cell's style ranges must be cleared before
    // the new ones are applied.
    titleLabel.clearStyleRanges();
    slb.configure(titleLabel);
    detailLabel.setText(trigger.getDescription());
    iconLabel.setIcon(triggerType.getLargeIcon());

    // Colors and border come from the default renderer configured above, so selection and focus
    // look as they do in a plain list.
    Color bgColor = defaultRenderer.getBackground();
    setBackground(bgColor);
    titleLabel.setShadowColor(bgColor);
    detailLabel.setShadowColor(bgColor);
    Color fgColor = defaultRenderer.getForeground();
    iconLabel.setForeground(fgColor);
    titleLabel.setForeground(fgColor);
    detailLabel.setForeground(fgColor);
    setBorder(defaultRenderer.getBorder());

    return this;
  }


  private DefaultListCellRenderer defaultRenderer = new DefaultListCellRenderer();
  private JLabel iconLabel = new JLabel();
  private ShadowLabel titleLabel = new ShadowLabel();
  private ShadowLabel detailLabel = new ShadowLabel();
}
