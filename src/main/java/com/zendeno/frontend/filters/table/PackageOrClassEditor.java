/*
 * Text field editor for the package-or-class column, reached through PACKAGE_CONTEXT, that puts a
 * button below the field for picking a name from the current session's class path. initTable must
 * run before the button is used, because the handler reads the session and the parent dialog
 * through the filters panel stored there. The picker dialog is created on first use and then
 * reused, and its class path is refreshed each time it opens.
 */
package com.zendeno.frontend.filters.table;

import com.jidesoft.grid.EditorContext;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.filters2.DefineFiltersPanel;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.app.ui.classpath.ClassPickerDialog;
import com.app.common.ui.editor.TextFieldEditor;
import com.app.ui.table.TreeExpandableTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class PackageOrClassEditor extends TextFieldEditor
{
  public static final EditorContext PACKAGE_CONTEXT = new EditorContext("packageOrClass");

  private static final String SETTINGS_KEY = "zendeno.sessions.filters.settings";

  private DefineFiltersPanel filtersPanel;
  private ClassPickerDialog classPathDialog;

  @Override
  protected void initTable(JTable treeTable)
  {
    super.initTable(treeTable);
    // Assumes the table's owner panel is a DefineFiltersPanel; other owners would cause a
    // ClassCastException here.
    filtersPanel = (DefineFiltersPanel)((TreeExpandableTable)treeTable).getOptions().getOwnerComponent();
  }

  @Override
  protected void addTopComponents(List<JComponent> components)
  {
  }

  @Override
  protected void addBottomComponents(List<JComponent> components)
  {
    components.add(createButton(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        String className = chooseFromClassPath();
        if (className != null)
        {
          // A picked name replaces the typed text and is committed at once; a cancelled pick
          // returns null and leaves the field as it was.
          PackageOrClassEditor.this._textField.setText(className);
          commit();
        }
      }
    }, "Choose class or package from class path", CLASS_PATH_ICON));
  }

  private String chooseFromClassPath()
  {
    List classPath = filtersPanel.getOwnerSessionDialog().getSession().getClassPath();
    // With an empty class path there is nothing to pick, so the user is told and the null result
    // makes the button handler do nothing.
    if (classPath.isEmpty())
    {
      String message = "The class path of the current session is empty.\n\nPlease configure the class path in the application settings.";
      FrontendApplication.showMessage(filtersPanel, message, JOptionPane.QUESTION_MESSAGE);
      return null;
    }
    if (classPathDialog == null)
      classPathDialog = ClassPickerDialog.create(filtersPanel.getDisplayDialog(),
                                                 "Packages and classes in your configured class path:",
                                                 true, SETTINGS_KEY);
    classPathDialog.setClassPath(ProfilingSession.convertClassPath(classPath));
    classPathDialog.setVisible(true);
    String className = classPathDialog.getSelectedName();
    if (className != null)
      className = className.replace('/', '.');
    return className;
  }
}
