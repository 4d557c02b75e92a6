/*
 * Text field editor for group names, selected through GROUP_NAME_CONTEXT; it puts a bold "Group
 * name:" label with the group icon above the field and adds nothing below it.
 */
package com.zendeno.frontend.filters.table;

import com.jidesoft.grid.EditorContext;
import com.app.common.ui.editor.TextFieldEditor;

import java.awt.Font;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class GroupNameEditor extends TextFieldEditor
{
  public static final EditorContext GROUP_NAME_CONTEXT = new EditorContext("groupName");

  @Override
  protected void addTopComponents(List<JComponent> components)
  {
    JLabel label = new JLabel("Group name: ");
    label.setIcon(GroupIconCellRenderer.GROUP_ICON);
    label.setFont(label.getFont().deriveFont(Font.BOLD));
    components.add(label);
  }

  @Override
  protected void addBottomComponents(List<JComponent> components)
  {
  }
}
