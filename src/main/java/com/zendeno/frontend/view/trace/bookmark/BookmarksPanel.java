/*
 * Shows the session's bookmarks in a sortable, multi-select table and offers add, edit and delete
 * actions. Those actions are reachable from toolbar buttons, the popup menu, key bindings and a
 * double click. Rows always come from the main panel's sorted entries through reloadBookmarks,
 * which runs on refresh, before export and after deletes. Edits change the EdgeStyle in place and
 * then repaint its row and fire a recorded event. Deletes go through the main panel and then
 * reload. The build hooks run in a fixed order: beforeBuild creates the actions that
 * buildComponents wraps in buttons and afterBuild binds to the table.
 */
package com.zendeno.frontend.view.trace.bookmark;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.view.trace.bookmark.action.AddBookmarkAction;
import com.zendeno.frontend.view.trace.bookmark.action.EditBookmarkAction;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.Icons;
import com.ui.widgets.YesNo;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BookmarksPanel extends AbstractTableView<SessionWindow, BookmarkTableModel> {

    private EditBookmarkAction editAction;
    private AddBookmarkAction addAction;
    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;

    /**
     * Created on first edit and then reused for every later bookmark.
     */
    private BookmarkEditDialog editDialog;

    public BookmarksPanel(ComparisonSettings<SessionWindow> model) {
        super(model);
        initialize("Bookmarks");
    }

    public EditBookmarkAction getEditAction() {
        return editAction;
    }

    public AddBookmarkAction getAddAction() {
        return addAction;
    }

    @Override
    public SettingsBase getCurrentItem() {
        // There is no settings item behind this view, and item changes are ignored.
        return null;
    }

    @Override
    protected String getSortLabel() {
        return "Bookmarks";
    }

    @Override
    protected void onItemChanged() {
    }

    @Override
    protected BookmarkTableModel createModel() {
        return new BookmarkTableModel(this);
    }

    @Override
    public void refresh() {
        // Rows are reloaded before the base refresh, so the refresh works on the current entries.
        reloadBookmarks();
        super.refresh();
    }

    @Override
    public File writeFile(ExportTarget target) {
        // Reloads first so the export writes the current bookmarks rather than rows held from
        // before.
        reloadBookmarks();
        return super.writeFile(target);
    }

    @Override
    protected String getExportName() {
        return "Bookmarks";
    }

    @Override
    protected void beforeBuild() {
        super.beforeBuild();
        // The actions must exist before buildComponents, which passes them to the buttons. They
        // also need to be present before onEmptySelection reads them.
        editAction = new EditBookmarkAction(this);
        addAction = new AddBookmarkAction(this);
    }

    @Override
    protected void buildComponents() {
        super.buildComponents();
        addButton = new JButton(addAction);
        Icons.styleToolbarButton(addButton);
        editButton = new JButton(editAction);
        Icons.styleToolbarButton(editButton);
        // createDeleteAction caches its action, so this button and the key binding in afterBuild
        // share one Action object.
        deleteButton = new JButton(createDeleteAction());
        Icons.styleToolbarButton(deleteButton);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // The buttons are stacked on the east side of the top panel. The glue pushes delete to the
        // bottom, apart from edit and add.
        getTopPanel().add(ButtonUtils.createVerticalBar(
            new Component[]{editButton, addButton, Box.createVerticalGlue(), deleteButton}, ButtonUtils.GLUE_NONE), BorderLayout.EAST);
    }

    @Override
    protected void afterBuild() {
        super.afterBuild();
        final JTable table = getTable();
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // True is passed whenever any row is selected. onEmptySelection then enables edit
                // only when exactly one row is selected.
                if (table.getSelectedRow() > -1) {
                    onEmptySelection(true);
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    int row = table.rowAtPoint(e.getPoint());
                    // A double click edits only when it lands on the row that is already selected.
                    // A double click on empty space gives -1 and is ignored.
                    if (row > -1 && row == table.getSelectedRow()) {
                        editSelectedBookmark();
                    }
                }
            }
        });
        // The three table key bindings all use the same first argument, 1.
        DialogKeyBinder.bind(1, table, editAction);
        DialogKeyBinder.bind(1, table, addAction);
        DialogKeyBinder.bind(1, table, createDeleteAction());
    }

    @Override
    protected boolean isSelectOnPopup() {
        return true;
    }

    @Override
    protected boolean usesMultiSelect() {
        return true;
    }

    @Override
    protected SortMenuSection createPopupMenu() {
        return new BookmarkColumnSetup(this);
    }

    public void reloadBookmarks() {
        // The table model's rows are replaced with the main panel's sorted entries, and
        // keepSelection is then called.
        getDataModel().setRows(getModel().getMainPanel().getSortedEntries());
        keepSelection();
    }

    @Override
    protected void onEmptySelection(boolean empty) {
        super.onEmptySelection(empty);
        // Edit needs the flag set and a single selected row. Add needs only the flag.
        editAction.setEnabled(empty && getTable().getSelectedRowCount() == 1);
        addAction.setEnabled(empty);
    }

    private javax.swing.Action deleteAction;

    /** The action that deletes the selected bookmarks (made once). */
    private javax.swing.Action createDeleteAction() {
        // The action is built on first use and then reused, so all callers share one instance.
        if (deleteAction == null) {
            deleteAction = new javax.swing.AbstractAction("Delete", Icons.REMOVE_ICON) {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    deleteSelectedBookmarks();
                }
            };
            deleteAction.putValue(javax.swing.Action.SHORT_DESCRIPTION, "Delete the selected bookmarks");
        }
        return deleteAction;
    }

    public void editSelectedBookmark() {
        JTable table = getTable();
        BookmarkTableModel model = getDataModel();

        int selectedRow = table.getSelectedRow();
        if (editDialog == null) {
            // The dialog's owner is the nearest Window above this panel. BookmarkEditDialog.create
            // requires it to be a BaseFrame or a ThemedDialog.
            editDialog = BookmarkEditDialog.create((Window) SwingUtilities.getAncestorOfClass(Window.class, this));
        }
        EdgeStyle bookmark = model.getBookmark(selectedRow);
        editDialog.setBookmark(bookmark);
        editDialog.setVisible(true);
        // The row repaint and recorded event happen only when the dialog reports a confirm. A
        // cancel leaves both untouched.
        if(editDialog.isConfirmed()) {
            model.fireTableRowsUpdated(selectedRow, selectedRow);
            getModel().fireRecordedEvent(bookmark, this);
        }
    }

    public void deleteSelectedBookmarks() {
        JTable table = getTable();
        BookmarkTableModel model = getDataModel();

        if(FrontendApplication.askChoice(
                this,
                "Really delete selected bookmark" + (table.getSelectedRowCount() == 1 ? "" : "s") + " ?",
                YesNo.YES,
                YesNo.NO,
                JOptionPane.QUESTION_MESSAGE
        ).isYes()) {
            int[] selectedRows = table.getSelectedRows();
            // Indices are walked from last to first. All bookmarks are looked up in the old model,
            // because rows are not reloaded until after the loop.
            for(int i = selectedRows.length - 1; i >= 0; i--) {
                getModel().getMainPanel().removeEntry(model.getBookmark(selectedRows[i]), this);
            }
            reloadBookmarks();
            // The selection goes to the first previously selected index, clamped to the new last
            // row. For example, with rows 2 and 5 deleted from 6, four rows remain and row min(2,
            // 3) = 2 is selected. If no rows remain, this gives -1 and nothing is selected.
            int row = selectedRows.length == 0 ? -1 : Math.min(selectedRows[0], table.getRowCount() - 1);
            if (row >= 0) {
                table.setRowSelectionInterval(row, row);
            }
        }
    }
}
