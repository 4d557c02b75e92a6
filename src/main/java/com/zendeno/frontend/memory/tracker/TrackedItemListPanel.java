/*
 * Holds the editable list of tracked selections used in the options dialog, plus the shared
 * factory that turns a chosen class filter into a selection. Adding opens a reusable selection
 * dialog, builds an item from its result and appends it unless the list already contains an equal
 * one.
 */
package com.zendeno.frontend.memory.tracker;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.frontend.settings.views.ClassTrackerSettings;
import com.zendeno.frontend.ui.CallTreeSelector.TreeRoots;
import com.zendeno.frontend.views.selection.SelectionDialog;
import com.ui.widgets.AbstractListPanel;
import com.ui.widgets.ThemedDialog;

import java.awt.Component;

import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;

public class TrackedItemListPanel extends AbstractListPanel<ClassTrackerSettings.Selection>
{
    private SelectionDialog addDialog;
    private TreeRoots        owner;

    /**
     * A filter with classes gives a class selection named after the first class's label only;
     * otherwise a package selection named by the filter pattern.
     */
    public static ClassTrackerSettings.Selection createItem(ClassFilter filter, TreeRoots owner) {
        ClassTrackerSettings.Selection item;

        if (filter.hasClasses()) {
            item = new ClassTrackerSettings.ClassSelection();
            item.setName(filter.getClasses()[0].getLabel(owner.getClassFilter()));
        } else {
            item = new ClassTrackerSettings.PackageSelection();
            item.setName(filter.getPattern());
        }
        return item;
    }

    public TrackedItemListPanel(Component dialogOwner, TreeRoots owner) {
        super(dialogOwner);
        this.owner = owner;
    }

    @Override
    protected ListCellRenderer createCellRenderer() {
        return new TrackedItemRenderer();
    }

    protected String getAddTitle() {
        return "Add a class or package";
    }

    /**
     * The dialog is created once and reused; its parent is the enclosing ThemedDialog found from
     * this panel's ancestors.
     */
    @Override
    protected void onAdd() {
        if (addDialog == null)
            addDialog = new SelectionDialog(getParentPanel(), owner);

        addDialog.setVisible(true);

        if (addDialog.isCancelled())
            return;

        ClassTrackerSettings.Selection item = createItem(addDialog.getSelection(), owner);
        // contains relies on the Selection's equals, so an equal entry is not added twice.
        if (!getItems().contains(item))
            addItem(item);
    }

    private ThemedDialog getParentPanel() {
        // SwingUtilities returns null here when the panel has no ThemedDialog ancestor.
        return (ThemedDialog) SwingUtilities.getAncestorOfClass(ThemedDialog.class, this);
    }
}
