/*
 * Shows the configured JVMs in an editable tree table, one JvmTableRow per JavaVmConfig, with
 * actions to add a JVM from a directory, mark one as default and run the search wizard. New or
 * edited home directories go through chooseJvmHome() and tryJvmHome(), which verify the JVM with
 * JvmChecker before it is kept. The default is held only as a name in defaultName, and rows
 * compare it with their JVM's name to draw themselves bold. The constructor stores the visibility
 * flags and then calls initialize(), so createWidgets() can read them.
 */
package com.zendeno.frontend.jvm;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.FileChooser;
import com.ui.widgets.Icons;
import com.ui.widgets.ThemedDialog;
import com.app.ui.menu.MenuBuilder;
import com.A.A.B.chooser.NameUtils;
import com.app.ui.table.AbstractTreeTablePanel;
import com.app.ui.table.ColumnProvider;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.jidesoft.grid.TreeTableModel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.jvm.JvmMode;
import com.zendeno.frontend.config.JavaVmConfig;
import com.zendeno.frontend.sessiondialogs.settings.VmSettingsPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.CellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * UI component that lists specified JRE/JDK's.
 */
public class JvmListPanel extends AbstractTreeTablePanel<JvmTableRow> {
    private static final Icon defaultIcon = FrontendApplication.getIcon("default_16.png");
    private static final KeyStroke defaultAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.ALT_MASK);
    private static final KeyStroke searchAccelerator = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.ALT_MASK);

    static {
        // Runs once when the class loads: String cells tagged with JvmHomeEditor.context get a
        // JvmHomeEditor, and every JvmMode cell gets a JvmModeEditor.
        CellEditorManager.registerEditor(String.class, new CellEditorFactory() {
            public CellEditor create() {
                return new JvmHomeEditor();
            }
        }, JvmHomeEditor.context);

        CellEditorManager.registerEditor(JvmMode.class, new CellEditorFactory() {
            public CellEditor create() {
                return new JvmModeEditor();
            }
        });
    }

    private JComponent owner;

    private boolean defaultVisible;

    private boolean searchVisible;

    protected JButton defaultButton;

    protected JMenuItem defaultMenuItem;

    protected JButton searchButton;

    /**
     * Name of the default JVM, matched against JVM names by indexOfJvm() and JvmTableRow, so it
     * follows the name, not the row.
     */
    private String defaultName = "";

    /**
     * Static, so all panels share it: the parent of the last chosen directory, used as the
     * chooser's start when no home is given.
     */
    private static File lastDirectory;

    public JvmListPanel(VmSettingsPanel settingsPanel, JComponent owner, boolean defaultVisible, boolean searchVisible) {
        super(settingsPanel);
        this.owner = owner;
        this.defaultVisible = defaultVisible;
        this.searchVisible = searchVisible;
        initialize();
    }

    /**
     * Sets the list of JVMs to be displayed in the dialog.
     */
    public void setJvms(List<JavaVmConfig> jvms) {
        // Rows keep the given config objects, so edits in the table change these same objects.
        List<JvmTableRow> rows = new ArrayList<JvmTableRow>(jvms.size());
        for (JavaVmConfig jvm : jvms) {
            rows.add(new JvmTableRow(jvm, this));
        }
        setRows(rows);
    }

    /**
     * Returns the list of JVMs as set by the user.
     */
    public List<JavaVmConfig> getJvms() {
        List<JvmTableRow> rows = getRows();
        // Collects the config of each row in current row order.
        List<JavaVmConfig> jvms = new ArrayList<JavaVmConfig>(rows.size());
        for (JvmTableRow row : rows) {
            jvms.add(row.getJvm());
        }
        return jvms;
    }

    public String getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(String defaultName) {
        this.defaultName = defaultName;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        // The toolbar button and its menu item both lead to selectDefault().
        if (source == defaultButton || source == defaultMenuItem) {
            selectDefault();
        } else if (source == searchButton) {
            showSearchWizard();
        } else {
            super.actionPerformed(event);
        }
    }

    @Override
    public ColumnProvider[] getColumns() {
        return JvmColumn.values();
    }

    @Override
    protected void onAdd() {
        // The new config is added only when a directory was chosen and verified; otherwise it is
        // dropped and the list stays unchanged.
        JavaVmConfig jvm = new JavaVmConfig();
        String path = chooseJvmHome(null);
        if (path != null && tryJvmHome(path, jvm)) {
            JvmTableRow row = new JvmTableRow(jvm, this);
            addRow(row);
            onItemsChanged();
        }
    }

    @Override
    protected void createWidgets() {
        // These widgets are made before super.createWidgets() so they already exist if the
        // superclass builds the button bar or toolbar there; their visibility is set afterwards.
        defaultButton = new JButton(defaultIcon);
        defaultButton.setToolTipText("Set default JVM for new sessions"
                + DialogKeyBinder.formatShortcut(defaultAccelerator));
        Icons.styleToolbarButton(defaultButton);

        defaultMenuItem = new JMenuItem("Set Default", defaultIcon);
        defaultMenuItem.setAccelerator(defaultAccelerator);

        searchButton = new JButton(Icons.SEARCH_ICON);
        searchButton.setToolTipText("Search file system for JREs and JDKs"
                + DialogKeyBinder.formatShortcut(searchAccelerator));
        Icons.styleToolbarButton(searchButton);

        super.createWidgets();
        searchButton.setVisible(searchVisible);
        getAddButton().setVisible(defaultVisible);
        defaultButton.setVisible(defaultVisible);
        defaultMenuItem.setVisible(defaultVisible);
    }

    @Override
    protected void populateToolbar(MenuBuilder menu) {
        super.populateToolbar(menu);
        menu.addItemLast(defaultMenuItem, MenuBuilder.PRIORITY_MEDIUM);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        defaultButton.addActionListener(this);
        defaultMenuItem.addActionListener(this);
        searchButton.addActionListener(this);
    }

    @Override
    protected void registerShortcuts() {
        super.registerShortcuts();
        // Both shortcuts work while focus is anywhere inside the panel, not only on the buttons.
        int focusCondition = JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT;
        DialogKeyBinder.bindKey(focusCondition, defaultButton, this, this, defaultAccelerator.getKeyCode(),
                defaultAccelerator.getModifiers());
        DialogKeyBinder.bindKey(focusCondition, searchButton, this, this, searchAccelerator.getKeyCode(),
                searchAccelerator.getModifiers());
    }

    @Override
    protected Box createButtonPanel() {
        // The strut sets the search button apart, and the glue pushes the move buttons to the
        // bottom of the bar.
        return ButtonUtils.createVerticalBar(new Component[]{getAddButton(), getRemoveButton(), defaultButton,
                Box.createVerticalStrut(10), searchButton, Box.createVerticalGlue(), getMoveUpButton(),
                getMoveDownButton()}, ButtonUtils.GLUE_NONE);
    }

    @Override
    protected void updateState() {
        super.updateState();
        // Matches selectDefault(), which does nothing unless exactly one row is selected.
        boolean single = getTable().getSelectedRowCount() == 1;
        defaultButton.setEnabled(single);
    }

    @Override
    protected String getItemName(boolean plural) {
        return plural ? "JVMs" : "JVM";
    }

    @Override
    protected boolean shouldInitialize() {
        // Returns false because the constructor calls initialize() itself once its fields are set.
        return false;
    }

    /**
     * Opens a file chooser dialog for selecting a JVM directory. Returns the
     * chosen directory or null if the dialog was canceled.
     */
    String chooseJvmHome(File home) {
        // With no home given, the chooser opens in the remembered directory.
        JFileChooser fileChooser = new FileChooser(home == null ? lastDirectory : home);
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setDialogTitle("Choose JDK home directory");
        if (fileChooser.showDialog(owner, "Choose") == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file.exists() && file.isDirectory()) {
                // Remembers the parent, so the next chooser shows the chosen JVM's sibling
                // directories.
                lastDirectory = file.getParentFile();
                return file.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Called when the users enters a new JVM directory. Set the JVM directory
     * in the JVM object and tries to fix problems (e.g. wrong JVM directory
     * selected). Returns true if the directory is ok and was set correctly in
     * the JVM object and false otherwise.
     */
    boolean tryJvmHome(String jvmHome, JavaVmConfig jvm) {
        String oldJvmHome = jvm.getHomeDirectory();
        // The home is set before verification because verifyJvm() reads it from the config, fills
        // vendor, version and type, and may move it to the parent directory.
        jvm.setJavaHome(jvmHome);
        if (JvmChecker.verifyJvm(jvm, owner)) {
            // The name is made unique against the configs of the current rows.
            NameUtils.ensureUniqueName(jvm, getJvms());
            return true;
        }

        // On failure the previous home is put back so the config keeps its old value.
        jvm.setHomeDirectory(oldJvmHome);
        return false;
    }

    private void selectDefault() {
        int[] selectedRows = getTable().getSelectedRows();
        if (selectedRows.length != 1)
            return;
        int row = selectedRows[0];
        TreeTableModel model = getTreeModel();

        // The old default's row is looked up before the name changes so both rows can be redrawn:
        // with default "A" at row 2 and row 0 selected, rows 0 and 2 are updated, one turning bold
        // and the other plain.
        int oldJvmIndex = indexOfJvm(defaultName);
        defaultName = ((JvmTableRow) model.getRowAt(row)).getJvm().getName();
        onItemsChanged();

        model.fireTableRowsUpdated(row, row);
        if (oldJvmIndex > -1) {
            model.fireTableRowsUpdated(oldJvmIndex, oldJvmIndex);
        }
    }

    private int indexOfJvm(String name) {
        int index = 0;
        // Returns the index of the first root child whose JVM has the given name, or -1 if none
        // matches.
        for (JvmTableRow row : (List<JvmTableRow>) getRootRow().getChildren()) {
            if (row.getJvm().getName().equals(name)) {
                return index;
            }
            index++;
        }

        return -1;
    }

    private void showSearchWizard() {
        JvmSearchWizard wizard = new JvmSearchWizard(this);
        // Only a wizard that was not cancelled merges its checked JVMs through onFinish(), after
        // which the panel is repainted.
        wizard.showInPanel((ThemedDialog) SwingUtilities.getAncestorOfClass(ThemedDialog.class, owner));
        if (!wizard.isCancelled()) {
            wizard.onFinish();
            repaint();
        }
    }
}
