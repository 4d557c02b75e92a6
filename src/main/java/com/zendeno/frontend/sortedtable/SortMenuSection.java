package com.zendeno.frontend.sortedtable;

import com.ui.widgets.ShortcutMenu;
import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.ui.InitializableMenu;
import com.zendeno.frontend.showsource.SelectionMenuAction;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/** This menu section allows table views to support sorting. */
public abstract class SortMenuSection extends InitializableMenu
{
    private AbstractTableView host; // the table view on which sort actions apply
    private boolean compact; // whether the optional additional actions are hidden
    private ButtonGroup sortGroup; // group of radio items

    /**
     * Constructor.
     *
     * @param host table view to which sort actions apply
     */
    protected SortMenuSection(AbstractTableView host) {
        this(host, false);
    }

    /**
     * Constructor.
     *
     * @param host    the table view for this section
     * @param compact whether the section is rendered in compact form
     */
    protected SortMenuSection(AbstractTableView host, boolean compact) {
        this.host = host;
        this.compact = compact;
    }

    /** Resets the sort actions group to the currently selected table sort. */
    public void resetSortGroup() {
        // Relies on buildMenu having run; before that the group is null.
        host.selectCurrentSort(sortGroup);
    }

    /** Returns the table view. */
    protected AbstractTableView getHost() {
        return host;
    }

    /** {@inheritDoc} */
    @Override
    protected void buildMenu(MenuBuilder menu) {
        FrontendView w = host.getModel();
        // A new group is made on every build so radio items from an earlier build do not stay
        // exclusive with the current ones.
        sortGroup = new ButtonGroup();

        SelectionMenuAction[] sortColumns = host.getSortActions();
        JMenu sb = new ShortcutMenu(
            "Sort " + host.getSortLabel());
        sb.setIcon(FrontendApplication.ICON_SORT);
        // Each sort action becomes a radio item in the shared group, so only one sort column shows
        // as selected.
        for (SelectionMenuAction col: sortColumns) {
            JRadioButtonMenuItem radio = new JRadioButtonMenuItem(col);
            sb.add(radio);
            sortGroup.add(radio);
        }
        menu.addItemLast(sb, MenuBuilder.PRIORITY_HIGH);
        menu.createItemLast(host.getHeaderSortAction(), MenuBuilder.PRIORITY_HIGH);
        // Compact sections keep only the sort submenu and the header sort action; refresh and
        // toolbar actions are added only in full form.
        if (!compact) {
            menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
            menu.createItemLast(host.getRefreshAction(), MenuBuilder.PRIORITY_HIGH);
            menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
            menu.createItemLast(w.getToolbarViewAction(), MenuBuilder.PRIORITY_HIGHEST);
        }
    }
}
