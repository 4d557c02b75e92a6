package com.zendeno.frontend.views.common.table;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.sortedtable.SortableTableModel;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.DockableView;
import com.zendeno.frontend.ui.ExportTarget;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.frontend.views.calculate.CalculateAction;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A statistics table that is calculated on request (e.g. monitor usage statistics grouped by
 * monitor): the owning view's calculate action starts a calculation, the reply fills the rows.
 * The table exports itself as HTML, CSV and XML.
 */
public abstract class AbstractStatisticsTable<M extends SortableTableModel> extends AbstractTableView<SessionWindow, M> {
    private final DockableView<SessionWindow> owner;
    private final CalculateAction calculateAction;

    protected AbstractStatisticsTable(DockableView<SessionWindow> owner, CalculateAction calculateAction) {
        // owner must not be null; the table is placed in the owner's parent tabs.
        super(owner.getParentTabs());
        this.owner = owner;
        this.calculateAction = calculateAction;
    }

    public DockableView<SessionWindow> getOwner() {
        return owner;
    }

    public CalculateAction getCalculateAction() {
        return calculateAction;
    }

    /** Creates the table model (called while the view is built). */
    protected abstract M createTableModel();

    /** The name of the statistics in exports. */
    public abstract String getStatisticsName();

    /** Base of the suggested export file name. */
    protected String getBaseFileName() {
        return getStatisticsName();
    }

    @Override
    protected M createModel() {
        return createTableModel();
    }

    @Override
    protected String getExportName() {
        return getBaseFileName();
    }

    /** Replaces the rows of the table. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setRows(List<?> rows) {
        // Copies the rows, so later changes to the caller's list leave the table alone. rows must
        // not be null.
        getTableModel().setRows(new ArrayList(rows));
    }

    public int getRowCount() {
        return getTableModel().getRowCount();
    }

    public void clearRows() {
        getTableModel().clearRows();
    }

    // The export hooks under the names the statistics views use.

    protected void addHeaderInfo(List<Descriptor2> infos) {
        // Calls the superclass hook directly. Calling addFormatOption here would loop back through
        // the override below and never return.
        super.addFormatOption(infos);
    }

    @Override
    protected void addFormatOption(List<Descriptor2> options) {
        // Routes the superclass hook to addHeaderInfo, so subclasses override that name instead.
        addHeaderInfo(options);
    }

    protected boolean exportTo(PrintWriter writer, File exportFile) {
        // Calls super.writeBody directly for the same reason as addHeaderInfo: the override below
        // sends writeBody here.
        return super.writeBody(writer, exportFile);
    }

    @Override
    protected boolean writeBody(PrintWriter writer, File targetDir) {
        return exportTo(writer, targetDir);
    }

    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format) {
        return super.loadFormat(properties, format);
    }

    public File getExportFile(ExportTarget target) {
        return writeFile(target);
    }

    @Override
    public SettingsBase getCurrentItem() {
        // A statistics table has no settings item.
        return null;
    }

    @Override
    protected String getSortLabel() {
        return getStatisticsName();
    }

    @Override
    protected void onItemChanged() {
    }

    @Override
    protected void configureMenu(MenuBuilder menu) {
        super.configureMenu(menu);
        // Without a calculate action, no menu item and no toolbar button are added.
        if (calculateAction != null) {
            menu.createItemLast(calculateAction, MenuBuilder.PRIORITY_LOW);
        }
    }

    @Override
    protected void configureToolBar(ToolBarBuilder toolBar) {
        super.configureToolBar(toolBar);
        if (calculateAction != null) {
            toolBar.createButtonLast(calculateAction, ToolBarBuilder.LOW);
        }
    }
}
