/*
 * Startup page for editing the session's class filters, which decide what CPU profiling records.
 * loadSettings copies the session's filter store into a table-based editor. checkReady writes the
 * editor's filters back only after any unfinished cell edit has been committed. A button opens a
 * separate filter tree window, built on the first click and reused after that.
 */
package com.zendeno.frontend.filters2;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterMode;
import com.zendeno.frontend.filters.Filters;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.filters.tree.FilterTreePanel;
import com.ui.widgets.StyledHtmlPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class DefineFiltersPanel extends AbstractStartupDialog {
  private static final String helpKey = "zendeno.sessions.filters.define";

  /**
   * Table-based editor; it shares its simple name with the tree window class below, hence the
   * qualified type.
   */
  private com.zendeno.frontend.filters.table.FilterTreePanel filterEditor;
  private JButton showTreeButton;
  /**
   * Created lazily by showFilterTree and null until the button is first pressed.
   */
  private FilterTreePanel filterTreeDialog;

  public DefineFiltersPanel(FilterSettingsPage owner) {
    super(owner);
    initComponents();
    layoutComponents();
    addButtonListeners();
  }

  private void initComponents() {
    filterEditor = new com.zendeno.frontend.filters.table.FilterTreePanel(this);
    showTreeButton = new JButton("Show Filter Tree");
  }

  private void layoutComponents() {
    // Six rows: intro label, inclusive help, exclusive help, general note, the editor (which takes
    // all spare height) and the button.
    setLayout(new MigLayout("insets 0", "[grow]", "[]unrel[][]unrel[]unrel[grow][]"));

    add(new JLabel("Filters define which classes are recorded for CPU profiling."), "wrap");

    addFilterHelp(FilterMode.INCLUSIVE, "<html><b>Included</b> packages or classes are profiled and <b>will</b> be shown in the call tree. If the first filter is inclusive, no classes are profiled by default.");
    addFilterHelp(FilterMode.EXCLUSIVE, "<html><b>Excluded</b> packages or classes are not profiled and <b>will not</b> be shown in the call tree. If the first filter is exclusive, all other classes are profiled by default.");

    add(new StyledHtmlPane("<html>All calls <b>from</b> profiled classes are shown in the call tree regardless " +
        "of whether the called class is profiled or not. Package filters include all sub-packages."), "gapright 16, growx, wrap");

    add(filterEditor, "grow, wrap");
    add(showTreeButton, "");

    FrontendApplication.enableHelp(this, helpKey);
  }

  private void addButtonListeners() {
    showTreeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showFilterTree();
      }
    });
  }

  private void showFilterTree() {
    if (filterTreeDialog == null) {
      // The cast assumes the owner session dialog is a FilterSettingsPage, like the one this panel
      // is constructed with.
      final FilterSettingsPage page = (FilterSettingsPage) getOwnerSessionDialog();
      filterTreeDialog = new FilterTreePanel(page.getDisplayPanel(), page);
    }
    filterTreeDialog.setVisible(true);
  }

  private void addFilterHelp(FilterMode mode, String html) {
    // split 2 puts the mode icon and its text in one cell, and wrap on the text ends the row.
    add(new JLabel(mode.getFilterIcon()), "gapleft 15, aligny top, split 2");
    add(new StyledHtmlPane(html), "gapleft 5, gapright 16, growx, wrap");
  }

  @Override
  public void onOpen() {
    super.onOpen();
    // Discards any unfinished cell edit when the page opens, without applying it.
    filterEditor.cancelEditing();
  }

  @Override
  protected void loadSettings() {
    super.loadSettings();

    final Filters filters = getOwnerSessionDialog().getSession().getFilterStore();
    filterEditor.loadFilters(filters);
  }

  @Override
  protected boolean checkReady() {
    // If the pending edit cannot be committed, this returns before touching the filter store, so
    // the store keeps its old filters.
    if (!filterEditor.stopEditing()) return false;

    getOwnerSessionDialog().getSession().getFilterStore().setFilters(getSelectedFilters());
    return true;
  }

  public List<Filter> getSelectedFilters() {
    return filterEditor.getFilters();
  }

  @Override
  public void onClose() {
    // Commits any pending edit; unlike checkReady, the outcome is not checked.
    filterEditor.stopEditing();
  }
}
