/*
 * Shows the session's recording filters as a tree table whose top-level rows are single filters or
 * groups, and turns those rows back into a filter list. Toolbar buttons and menu items all report
 * to actionPerformed, which picks the action by event source: add, reset, group, ungroup, or
 * load/save a template. updateState recomputes from the current selection which of the group,
 * ungroup and save actions are enabled. Template actions read and write the filter templates held
 * in the ApplicationContext settings. The add, group, ungroup and reset actions finish by calling
 * onItemsChanged, which marks the owning DefineFiltersPanel as modified.
 */
package com.zendeno.frontend.filters.table;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.YesNo;
import com.A.A.B.chooser.ChooseMode;
import com.A.A.B.chooser.ChooseResult;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.table.AbstractTreeTablePanel;
import com.app.ui.table.ColumnProvider;
import com.app.ui.table.ColumnTreeTableModel;
import com.app.ui.table.TreeExpandableTable;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.CellRendererManager;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.zendeno.frontend.sessiondialogs.SessionSettingsDialog;
import com.zendeno.frontend.filters2.DefineFiltersPanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfileTemplate;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterGroup;
import com.zendeno.frontend.filters.FilterList;
import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.filters.FilterSet;
import com.zendeno.frontend.config.ProfilerSettings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class FilterTreePanel extends AbstractTreeTablePanel<FilterRow> implements ItemsChangedListener
{
  /**
   * Icons are loaded once per class and shared by every panel instance.
   */
  private static final Icon createGroupIcon = FrontendApplication.loadIcon("group_create_16.png"); //NOI18N
  private static final Icon dissolveGroupIcon = FrontendApplication.loadIcon("group_dissolve_16.png"); //NOI18N
  private static final Icon resetFiltersIcon = FrontendApplication.loadIcon("reset_filters_16.png"); //NOI18N

  private JPopupMenu      popupMenu;
  private JMenuItem       addInclusiveItem;
  private JMenuItem       addExclusiveItem;
  private JButton         resetButton;
  private JMenuItem       groupItem;
  private JMenuItem       ungroupItem;
  private JButton         loadTemplateButton;
  private JButton         saveTemplateButton;
  private DefineFiltersPanel view;
  /**
   * Created lazily on the first template action and reused for later ones.
   */
  private FilterTemplateList templateChooser;

  /**
   * Runs once when the class loads, before any panel builds its table; each String editor or
   * renderer is registered under its own context key, so only cells that ask for that context get
   * the package/class editor or the group name editor and icon renderer.
   */
  static
  {
    CellEditorManager.registerEditor(String.class, new CellEditorFactory()
    {
      public CellEditor create()
      {
        return new PackageOrClassEditor();
      }
    }, PackageOrClassEditor.PACKAGE_CONTEXT);
    CellEditorManager.registerEditor(String.class, new CellEditorFactory()
    {
      public CellEditor create()
      {
        return new GroupNameEditor();
      }
    }, GroupNameEditor.GROUP_NAME_CONTEXT);
    CellRendererManager.registerRenderer(String.class, new GroupIconCellRenderer(), GroupNameEditor.GROUP_NAME_CONTEXT);
  }

  public FilterTreePanel(DefineFiltersPanel view)
  {
    super(view);
    this.view = view;
  }

  /**
   * Group and ungroup run only when isActionAllowed agrees; sources not handled here go to the
   * superclass handler.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    Object source = actionEvent.getSource();
    if (source == loadTemplateButton)
      openTemplate();
    else if (source == saveTemplateButton)
      saveTemplate();
    else if (source == resetButton)
      resetFilters();
    else if (source == addInclusiveItem)
      addFilter(FilterMode.INCLUSIVE);
    else if (source == addExclusiveItem)
      addFilter(FilterMode.EXCLUSIVE);
    else if (source == groupItem)
    {
      if (isActionAllowed())
        groupSelected();
    }
    else if (source == ungroupItem)
    {
      if (isActionAllowed())
        ungroupSelected();
    }
    else
      super.actionPerformed(actionEvent);
  }

  /**
   * Builds one row per top-level filter, a GroupRow for each FilterGroup and a FilterRow
   * otherwise, then replaces all existing rows with setRows; onItemsChanged is not called here.
   */
  public void loadFilters(FilterList filterList)
  {
    final List<Filter> filters = filterList.getFilters();
    final List<FilterRow> rows = new ArrayList<FilterRow>(filters.size());
    for (Filter filter : filters)
    {
      FilterRow row;
      if (filter instanceof FilterGroup)
        row = new GroupRow((FilterGroup)filter, this);
      else
        row = new FilterRow(filter, this);
      rows.add(row);
    }
    setRows(rows);
  }

  /**
   * Yields one Filter per top-level row, in row order; a group row contributes the filter it wraps
   * rather than its members.
   */
  public List<Filter> getFilters()
  {
    final List<FilterRow> rows = getRows();
    final List<Filter> result = new ArrayList<Filter>();
    for (FilterRow row : rows)
      result.add(row.getFilter());
    return result;
  }

  public ColumnProvider[] getColumns()
  {
    return FilterColumn.values();
  }

  public boolean isRootRowVisible()
  {
    return true;
  }

  /**
   * Opens the add menu just below the add button.
   */
  protected void onAdd()
  {
    // The offsets are relative to the button's parent, so showing the menu at the button's y plus
    // its height places it at the button's lower edge.
    final JButton anchorButton = getAddButton();
    popupMenu.show(anchorButton.getParent(), anchorButton.getX(), anchorButton.getY() + anchorButton.getHeight());
  }

  protected void createWidgets()
  {
    super.createWidgets();

    resetButton = new JButton(resetFiltersIcon);
    resetButton.setToolTipText("Reset filters to the default excludes");
    ButtonUtils.makeToolbarButton(resetButton);

    loadTemplateButton = new JButton(SessionSettingsDialog.openIcon);
    loadTemplateButton.setToolTipText("Replace the current filters with a saved filter template");
    ButtonUtils.makeToolbarButton(loadTemplateButton);

    saveTemplateButton = new JButton(SessionSettingsDialog.saveIcon);
    saveTemplateButton.setToolTipText("Save a filter template from the current filters");
    ButtonUtils.makeToolbarButton(saveTemplateButton);

    // Only the two add items go into this popup; the group and ungroup items are placed by
    // populateToolbar.
    popupMenu = new JPopupMenu();
    addInclusiveItem = new JMenuItem("Add inclusive filter", FilterMode.INCLUSIVE.getFilterIcon());
    popupMenu.add(addInclusiveItem);
    addExclusiveItem = new JMenuItem("Add exclusive filter", FilterMode.EXCLUSIVE.getFilterIcon());
    popupMenu.add(addExclusiveItem);
    groupItem = new JMenuItem("Group selected filters", createGroupIcon);
    ungroupItem = new JMenuItem("Ungroup selected groups", dissolveGroupIcon);
  }

  /**
   * Relies on createWidgets having run first, since every field registered here is null until
   * then.
   */
  protected void addListeners()
  {
    super.addListeners();

    resetButton.addActionListener(this);
    loadTemplateButton.addActionListener(this);
    saveTemplateButton.addActionListener(this);
    addInclusiveItem.addActionListener(this);
    addExclusiveItem.addActionListener(this);
    groupItem.addActionListener(this);
    ungroupItem.addActionListener(this);
  }

  protected Box createButtonPanel()
  {
    // The vertical glue pushes the template buttons and move buttons away from the
    // add/remove/reset buttons, and the 10-pixel strut separates the template buttons from the
    // move buttons.
    return ButtonUtils.createBox(new Component[] { getAddButton(), getRemoveButton(), resetButton, Box.createVerticalGlue(),
                                         loadTemplateButton, saveTemplateButton, Box.createVerticalStrut(10),
                                         getMoveUpButton(), getMoveDownButton() }, 0);
  }

  protected void populateToolbar(MenuBuilder builder)
  {
    super.populateToolbar(builder);
    // Appended after the inherited entries at low priority, followed by a separator.
    builder.addItemLast(groupItem, MenuBuilder.PRIORITY_LOW);
    builder.addItemLast(ungroupItem, MenuBuilder.PRIORITY_LOW);
    builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
  }

  protected void updateState()
  {
    super.updateState();

    // A template can be saved only when the root has at least one child row.
    saveTemplateButton.setEnabled(getRootRow().getChildrenCount() > 0);
    // Ist alles selektierte gleicher Art?
    final TreeExpandableTable table = getTable();
    final int[] selectedRows = table.getSelectedRows();
    boolean groupable = false;
    // Grouping needs at least two selected rows, all of one kind, with the first one directly
    // under the root; the loop then demands a single filter mode, so two exclusive filters are
    // groupable but one inclusive plus one exclusive are not.
    if (selectedRows.length > 1 && allSelectedSameKind(selectedRows) &&
        (table.getRowAt(selectedRows[0])).getParent() == getRootRow())
    {
      FilterMode mode = null;
      groupable = true;
      for (int selectedRow : selectedRows)
      {
        FilterRow row = (FilterRow)table.getRowAt(selectedRow);
        final FilterMode filterMode = row.getFilter().getMode();
        if (mode == null)
          mode = filterMode;
        else if (mode != filterMode)
        {
          groupable = false;
          break;
        }
      }
    }
    groupItem.setEnabled(groupable);
    // Unterhalb der Root befindet sich eine Gruppe?
    boolean ungroupable = false;
    // Ungrouping is enabled as soon as any selected row holds a FilterGroup.
    for (int selectedRow : selectedRows)
    {
      FilterRow row = (FilterRow)table.getRowAt(selectedRow);
      if (row.getFilter() instanceof FilterGroup)
      {
        ungroupable = true;
        break;
      }
    }
    ungroupItem.setEnabled(ungroupable);
  }

  /**
   * True if the rows are all groups or all single filters.
   */
  private boolean allSelectedSameKind(int[] selectedRows)
  {
    // -1 means no kind seen yet, so an empty selection returns true.
    int kind = -1;
    for (int selectedRow : selectedRows)
    {
      int rowKind = getRowAt(selectedRow) instanceof GroupRow ? FilterRow.KIND_GROUP : FilterRow.KIND_FILTER;
      if (kind != -1 && kind != rowKind)
        return false;
      kind = rowKind;
    }
    return true;
  }

  /**
   * Only the first selected row's parent is checked; a selection starting inside a group is never
   * movable, otherwise the superclass rules decide.
   */
  protected boolean allSelectedMovable(int[] selectedRows)
  {
    if (selectedRows.length > 0)
    {
      final Row row = getTable().getRowAt(selectedRows[0]);
      if (row.getParent() != getRootRow())
        return false;
    }
    return super.allSelectedMovable(selectedRows);
  }

  protected void removeSelected()
  {
    // Removing members can leave a group with no children, so those groups are cleared out
    // afterwards.
    super.removeSelected();
    removeEmptyGroups();
  }

  private void removeEmptyGroups()
  {
    final ExpandableRow rootRow = getRootRow();
    // Walks backwards so removing a child does not shift the indexes still to be visited.
    for (int i = rootRow.getChildrenCount() - 1; i >= 0; i--)
    {
      FilterRow row = (FilterRow)rootRow.getChildAt(i);
      if (row instanceof GroupRow && row.getChildrenCount() == 0)
        getTreeModel().removeRow(row);
    }
  }

  private void addFilter(FilterMode mode)
  {
    // The placeholder pattern is opened straight away in the NAME cell so the user can type the
    // real one.
    Filter filter = new Filter();
    filter.setMode(mode);
    filter.setPattern("package.or.class");
    FilterRow row = new FilterRow(filter, this);
    addRow(row);
    editRow(row);
    onItemsChanged();
  }

  private void editRow(FilterRow row)
  {
    // getColumns returns FilterColumn.values(), so an enum's ordinal is its column index.
    editCell(row, FilterColumn.NAME.ordinal());
  }

  private void groupSelected()
  {
    TreeExpandableTable table = getTable();
    final int[] selectedRows = table.getSelectedRows();

    // updateState enables grouping only when all members share a mode, so the mode copied from
    // each member in turn ends as that shared mode.
    FilterGroup group = new FilterGroup();
    group.setPattern("Filter group"); //NOI18N
    final Row row = table.getRowAt(selectedRows[0]);
    // The group takes the root position of the first selected row: selecting root children 2 and 4
    // removes both, and the group is inserted at index 2, before the former child 3.
    final int groupIndex = getRootRow().getChildIndex(row);
    List<Filter> filterList = new ArrayList<Filter>();
    for (int selectedRow : selectedRows)
    {
      final FilterRow filterRow = (FilterRow)table.getRowAt(selectedRow);
      final Filter filter = filterRow.getFilter();
      group.setMode(filter.getMode());
      filterList.add(filter);
    }
    group.setMembers(filterList);

    ColumnTreeTableModel model = getModel();
    // Removing from the highest selected index down keeps the lower indexes pointing at the rows
    // they named.
    for (int i = selectedRows.length - 1; i >= 0; i--)
      model.removeRow(selectedRows[i]);
    GroupRow groupRow = new GroupRow(group, this);
    model.addRow(getRootRow(), groupIndex, groupRow);
    // The new group is selected and its name cell opened for editing.
    table.selectRow(groupRow, true);
    editRow(groupRow);
    onItemsChanged();
  }

  private void ungroupSelected()
  {
    TreeExpandableTable table = getTable();
    ColumnTreeTableModel model = getModel();
    ExpandableRow rootRow = getRootRow();
    final int[] selectedRows = table.getSelectedRows();
    // The selection is cleared so that only the children moved to the root end up selected.
    table.clearSelection();
    // Processing from the last selected row backwards means inserting children never shifts the
    // rows still to be handled.
    for (int i = selectedRows.length - 1; i >= 0; i--)
    {
      final Row row = table.getRowAt(selectedRows[i]);
      if (row instanceof GroupRow)
      {
        final GroupRow groupRow = (GroupRow)row;
        // Children replace the group at its former position, in order: a group at index 1 with
        // children A and B yields A at 1 and B at 2.
        final int groupIndex = rootRow.getChildIndex(groupRow);
        model.removeRow(groupRow);
        int index = groupIndex;
        for (FilterRow child : (List<FilterRow>)(List)groupRow.getChildren())
        {
          model.addRow(rootRow, index, child);
          table.getSelectionModel().addSelectionInterval(index, index);
          index++;
        }
      }
    }
    onItemsChanged();
  }

  private void openTemplate()
  {
    // An empty result means the chooser was dismissed; otherwise the chosen template replaces all
    // current rows.
    final ChooseResult<FilterSet> result = runTemplateChooser(ChooseMode.OPEN);
    if (result.isEmpty())
      return;
    loadFilters((FilterList)result.getItem());
  }

  private void saveTemplate()
  {
    final ChooseResult<FilterSet> result = runTemplateChooser(ChooseMode.SAVE);
    if (result.isEmpty())
      return;
    // add filters to template items and save settings
    final ApplicationContext ctx = ApplicationContext.getInstance();
    final FilterSet filterSet = result.getItem();
    final String templateName = result.getName();
    FilterSet template;
    // If the picked template's name equals the entered name, that template is overwritten in
    // place; otherwise a new template with the entered name is appended to the settings list, and
    // in both cases settings are saved.
    if (filterSet != null && result.getItem().getName().equals(templateName))
    {
      template = filterSet;
      template.getFilters().clear();
    }
    else
    {
      (template = new FilterSet()).setName(result.getName());
      ctx.getSettings().getFilterTemplates().add(template);
    }
    template.setFilters(getFilters());
    ctx.saveSettings();
  }

  private ChooseResult<FilterSet> runTemplateChooser(final ChooseMode _type)
  {
    // The chooser is owned by the display dialog of the enclosing view.
    if (templateChooser == null)
      templateChooser = new FilterTemplateList(view.getDisplayDialog());
    ApplicationContext ctx = ApplicationContext.getInstance();
    ProfilerSettings settings = ctx.getSettings();
    List<FilterSet> items = settings.getFilterTemplates();
    ChooseResult<FilterSet> result = templateChooser.showDialog(_type, items);
    // Edits made inside the chooser, such as renames or deletions, are stored and saved even when
    // the user then cancels the open or save.
    if (templateChooser.isModified())
    {
      settings.setFilterTemplates(result.getItems());
      ctx.saveSettings();
    }
    return result;
  }

  private void resetFilters()
  {
    // After a yes, all rows are replaced by a single group holding the default excludes.
    if (FrontendApplication.askChoice(this, "The current filters will be lost when you reset the filters to the default excludes.\n" +
                                  "\nContinue?", YesNo.YES, YesNo.NO, JOptionPane.QUESTION_MESSAGE).isYes())
    {
      FilterGroup filterGroup = ProfileTemplate.getDefaultExcludes();
      GroupRow groupRow = new GroupRow(filterGroup, this);
      List<FilterRow> rowList = new ArrayList<FilterRow>();
      rowList.add(groupRow);
      setRows(rowList);
      onItemsChanged();
    }
  }

  /**
   * Rows cannot be inserted between existing ones; add appends instead.
   */
  public boolean canInsertRows()
  {
    return false;
  }

  public void onItemsChanged()
  {
    // Every change reported by the rows or by this panel marks the enclosing filter view as
    // modified.
    view.markModified();
  }
}
