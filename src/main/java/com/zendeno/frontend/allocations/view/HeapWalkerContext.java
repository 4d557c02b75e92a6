/*
 * Shows the heap object currently selected in the heap walker, with a summary header, a flag check
 * box with its popup menu, and a combo box whose entries come from the active view's response. The
 * panel switches between an instance view and a class-data view. setSelectedObject picks the view
 * from the response frame, fills the combo and enables the controls. Later combo changes go
 * through updateMode and setMode, which swap the content view and refresh it. Flag state lives in
 * the heap walker's current PathFinderSettings, which actionPerformed, setSelectedObject and
 * InstanceSelectionAction all read or change. createPopupMenu uses the actions built in
 * initAction, and restoreUseButton wires listeners onto widgets built in initComponents, so those
 * must run first.
 */
package com.zendeno.frontend.allocations.view;

import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.comm.message.FlagRequest;
import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.core.comm.messages.SingleValueReply;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.views.heapwalker.PathFinderSettings;
import com.zendeno.frontend.heapwalker.ViewStateBase;
import com.zendeno.frontend.view.descriptions.InstanceDescription;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.view.actions.ControllerAction;
import com.zendeno.frontend.view.actions.ShowInstancesAction;
import com.zendeno.frontend.heapwalker.references3.ClassDataView;
import com.zendeno.frontend.heapwalker.references3.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references3.InstanceView;
import com.zendeno.frontend.heapwalker.references3.SeparatorCellRenderer;
import com.zendeno.frontend.view.state.LimitState;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.PreferredSizeComboBox;
import com.ui.widgets.NoTooltipPopupMenu;
import com.ui.widgets.PopupMenuButton;
import com.app.ui.menu.MenuBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

/**
 * The panel that contains the instance browser view and all instance-related
 * views.
 */
public class HeapWalkerContext extends AbstractFilteredHeapView<HeapWalkerView>
    implements ActionListener {

    public static final String DATA_NAME = "data";

    /**
     * Loaded once when the class loads and shared by every instance; returned by getIcon.
     */
    private static final Icon ICON = FrontendApplication.loadIcon("heap_data_48.png");

    /**
     * Width in pixels forced onto the combo's preferred size in initComponents; the preferred
     * height is kept.
     */
    private static final int INSTANCE_COMBO_WIDTH = 200;

    private JComboBox instanceCombo;
    private JCheckBox flagCheckBox;
    private JMenuItem selectedFieldItem;
    private JMenuItem thisInstanceItem;
    private JMenuItem classObjectItem;
    private JMenuItem flaggedItem;
    private JMenuItem unflaggedItem;
    /**
     * Set by applyFilter and read through isKeepSelection; it stays true until a filter call
     * passes false.
     */
    private boolean keepSelection = true;
    /**
     * True while this class moves the combo selection itself, so the combo listener skips
     * updateMode for those programmatic changes.
     */
    private boolean updatingInstance;
    /**
     * The combo item chosen before the current event; used to step back when the selection lands
     * on a separator, and cleared whenever the combo model is replaced.
     */
    private Object lastInstance;
    /**
     * -1 or +1 after an Up or Down key press, otherwise 0; lets the combo listener skip a
     * separator in the direction the user was moving.
     */
    private int pendingIndexStep;

    private InstanceView instanceMode;
    private ClassDataView classObjectMode;
    /**
     * Always either instanceMode or classObjectMode once createContentView has run; refresh,
     * getTitle and getSelectionData delegate to it.
     */
    private HeapWalkerView currentMode;
    private ShowInstancesAction filterAction;
    private InstanceSelectionAction flaggedAction;
    private InstanceSelectionAction unflaggedAction;
    private ObjectInfoPanel summaryPanel;
    private PopupMenuButton flagMenuButton;
    private JMenuItem removeAllFlagsItem;
    private JMenuItem flagUpToItem;

    public HeapWalkerContext(HeapViewPanel panel) {
        super(panel);
    }

    @Override
    public String getTitle() {
        // Depends on currentMode, so the title changes whenever setMode or resetSelection switches
        // views.
        return currentMode.getViewId();
    }

    public ObjectInfoPanel getSummaryPanel() {
        return summaryPanel;
    }

    // -----------------------------------------------------------------------
    // Implementation of ActionListener
    // -----------------------------------------------------------------------

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        // Both scope items drop the table selection, queue the allocations button as the pending
        // selection and redraw the content.
        if (source == thisInstanceItem || source == classObjectItem) {
            getTable().clearSelection();
            setPendingSelection(getView().getAllocationsButton());
            refreshContent();
        }
        else if (source == flagCheckBox) {
            // Flags or unflags the instance whose id the restriction state holds, then re-enables
            // the flagged and unflagged actions to match the new flag set.
            PathFinderSettings session = getView().getHeapWalker().getCurrentSettings();
            session.setFlagged(getRestrictionState().getInstanceId(), flagCheckBox.isSelected());
            updateFlagActions();
        }
        else if (source == removeAllFlagsItem) {
            // The check box is unchecked because clearing every flag also unflags the current
            // instance.
            getView().getHeapWalker().getCurrentSettings().clearFlags();
            flagCheckBox.setSelected(false);
            updateFlagActions();
        }
        else if (source == flagUpToItem) {
            // After flagging up to the current instance id the check box is shown as checked.
            getView().getHeapWalker().getCurrentSettings().flagUpTo(getRestrictionState().getInstanceId());
            flagCheckBox.setSelected(true);
            updateFlagActions();
        }
    }

    /**
     * Both selection actions are enabled only when the settings report at least one flagged
     * object.
     */
    private void updateFlagActions() {
        PathFinderSettings session = getView().getHeapWalker().getCurrentSettings();
        boolean hasFlags = session.hasFlaggedObjects();
        flaggedAction.setEnabled(hasFlags);
        unflaggedAction.setEnabled(hasFlags);
    }

    @Override
    public synchronized void refresh() {
        currentMode.refresh();
    }

    public synchronized void setSelectedObject(InstanceDataMessage data) {
        // Drops any pending selection before the new object's data replaces the view.
        clearPendingSelection(false);

        HeapWalkerView mode;
        // A ClassDump frame selects the class-object view; null data and every other frame type
        // select the instance view.
        if (data != null && data.getFrame() instanceof ClassDump) {
            mode = classObjectMode;
        }
        else {
            mode = instanceMode;
        }
        setMode(mode);

        // The chosen view converts the response into the combo entries. lastInstance is reset so a
        // later separator hit falls back to index 0 rather than to an item from the old model.
        Object[] items = mode.onResponse(data);
        instanceCombo.setModel(new DefaultComboBoxModel(items));
        lastInstance = null;
        
        boolean available = data != null;
        setControlsEnabled(available);

        if (data != null) {
            summaryPanel.setObjectInfo(data);
            // The check box mirrors whether the newly loaded instance id is already flagged in the
            // current settings.
            flagCheckBox.setSelected(getView().getHeapWalker().getCurrentSettings().isFlagged(getRestrictionState().getInstanceId()));
        }
        // The restriction state receives the loaded frame, or null when nothing was loaded.
        getRestrictionState().onLoaded(data != null ? data.getFrame() : null);
    }

    /**
     * Feeds the class-object reply to the class-data view, then recomputes the use button through
     * onLoadEnd.
     */
    public synchronized void setClassObject(SingleValueReply reply) {
        clearPendingSelection(false);
        classObjectMode.handleResponse(reply);
        onLoadEnd();
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        super.setControlsEnabled(enabled);
        // Flag controls and the This Instance item need both the enabled flag and an available
        // restriction state, while the combo follows the enabled flag alone.
        boolean available = enabled && getRestrictionState().isAvailable();
        flagCheckBox.setEnabled(available);

        flagMenuButton.setEnabled(available);
        thisInstanceItem.setEnabled(available);

        // The flag actions follow the flag set whatever the enabled value, so they can stay active
        // while other controls are disabled.
        boolean hasFlags = hasFlaggedInstances();
        flaggedAction.setEnabled(hasFlags);
        unflaggedAction.setEnabled(hasFlags);

        instanceCombo.setEnabled(enabled);
    }

    /**
     * Null settings count as no flags; otherwise the result is true when the flagged collection is
     * not empty.
     */
    protected boolean hasFlaggedInstances() {
        PathFinderSettings session = getView().getHeapWalker().getCurrentSettings();
        boolean hasFlags;
        if (session != null) {
            hasFlags = !session.getFlaggedInstances().isEmpty();
        }
        else hasFlags = false;
        return hasFlags;
    }

    @Override
    public void onVisibilityChanged(boolean active) {
        super.onVisibilityChanged(active);

        // Every visibility change, on or off, returns the view to instance mode with combo index 0
        // and clears the pending selection and the summary.
        resetSelection();
        clearPendingSelection(false);
        summaryPanel.clear();

        // The reference table model is reloaded only when the view becomes active.
        if (active) {
            ((ReferenceTableModel) getSortableModel()).reload();
        }
    }

    @Override
    public ViewStateBase createViewState() {
        return new LimitState();
    }

    @Override
    public void saveViewState(ViewStateBase state) {
        // Stores the combo's selected index as the state's limit so restoreViewState can reselect
        // it.
        super.saveViewState(state);
        ((LimitState) state).setLimit(instanceCombo.getSelectedIndex());
    }

    @Override
    public void restoreViewState(ViewStateBase state) {
        if (state != null) {
            LimitState limitState = (LimitState) state;

            // The page index comes from the saved size and falls back to 0 when it is out of
            // range, e.g. a saved 7 with a count of 5 restores page 0.
            int previousPosition = limitState.getSize();
            if (previousPosition >= getRestrictionState().getCount()) {
                previousPosition = 0;
            }
            getRestrictionState().setPageIndex(previousPosition);

            // Content is refreshed first, then the combo index is reselected, which fires the
            // combo listener and may switch views.
            refresh();
            instanceCombo.setSelectedIndex(limitState.getLimit());
        }
        else {
            refresh();
        }

        super.restoreViewState(state);
    }

    @Override
    public void onLoadEnd() {
        // The use button is enabled according to whether the content view accepts a null
        // selection.
        updateUseEnabled(getContentView().acceptSelection(null));
    }

    @Override
    public void onLoadStart() {
        resetSelection();
    }

    // -----------------------------------------------------------------------
    // Public methods
    // -----------------------------------------------------------------------

    public void applyFilter(Long instance, String[] names, HeapViewAction source, boolean keepSelection) {
        // Stores the flag for isKeepSelection and loads the instance id and names into
        // filterAction. The source action becomes the pending selection only when an instance id
        // is given, and a null id clears it.
        this.keepSelection = keepSelection;

        filterAction.setInstance(instance);
        filterAction.setNames(names);

        if (instance != null) {
            setPendingSelection(source);
        }
        else {
            setPendingSelection(null);
        }
    }

    public ClassInfo getSelectedInstance() {
        // Only entries above index 1 are returned, cast to ClassInfo; index 0, index 1 and no
        // selection (-1) give null.
        ClassInfo result = null;
        if (instanceCombo.getSelectedIndex() > 1) {
            result = (ClassInfo) instanceCombo.getSelectedItem();
        }
        return result;
    }

    @Override
    public void onReset() {
        // Returns to instance mode before reloading, so the reload always applies to the instance
        // view.
        resetSelection();
        currentMode.reload();
        super.onReset();
    }

    @Override
    protected void addButtons(Box toolBar) {
        // The instance combo is placed ahead of the base class's toolbar buttons.
        toolBar.add(new ToolbarItem(instanceCombo, false));
        super.addButtons(toolBar);
    }

    @Override
    protected Action createUseAction() {
        // Returns the ShowInstancesAction created in initAction, which applyFilter configures.
        return filterAction;
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel result = super.createContentPanel();
        result.add(createHeaderPanel(), "North");

        return result;
    }

    protected JPanel createHeaderPanel() {
        JPanel result = new JPanel();
        result.setBackground(getBackground());
        // Two columns: the summary grows horizontally in the first, and the flag panel fills the
        // second.
        result.setLayout(new MigLayout("insets 0", "[grow][]"));
        result.add(summaryPanel, "growx");
        result.add(createFlagPanel(), "grow");
        return result;
    }

    protected JPanel createFlagPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 3, aligny bottom", "[]"));
        panel.setBackground(getBackground());
        // "split" keeps the check box and the menu button in one cell, and the menu button's
        // "wrap" ends that row.
        panel.add(flagCheckBox, "split, aligny bottom");
        flagCheckBox.setBackground(panel.getBackground());
        panel.add(flagMenuButton, "wrap");
        return panel;
    }

    @Override
    protected void initAction() {
        super.initAction();

        // flaggedAction is built with flagged=false and unflaggedAction with true; that boolean is
        // passed unchanged into the FlagRequest each action sends.
        filterAction = new ShowInstancesAction(this);
        flaggedAction = new InstanceSelectionAction(this, false);
        unflaggedAction = new InstanceSelectionAction(this, true);
    }
    
    @Override
    protected void initComponents() {
        super.initComponents();

        summaryPanel = new ObjectInfoPanel(this);
        flagCheckBox = new JCheckBox("Flagged");
        flagCheckBox.setMnemonic('f');
        
        JPopupMenu flagMenu = new JPopupMenu();
        removeAllFlagsItem = new JMenuItem("Remove All Flags");
        flagUpToItem = new JMenuItem("Flag All Instances Up To This Index");
        flagMenu.add(removeAllFlagsItem);
        flagMenu.add(flagUpToItem);

        // The popup button is whitened and locked at 18x18 pixels so layout cannot resize it.
        flagMenuButton = new PopupMenuButton(null, MENU_ICON, flagMenu);
        ButtonUtils.whitenButton(flagMenuButton);
        flagMenuButton.setPreferredSize(new Dimension(18, 18));
        ButtonUtils.lockSize(flagMenuButton);
        
        // Starts with a single "Instance data" entry until setSelectedObject installs the view's
        // items; SeparatorCellRenderer draws the separator entries.
        instanceCombo = new PreferredSizeComboBox(new String[] {"Instance data"});
        instanceCombo.setRenderer(new SeparatorCellRenderer());
        Dimension size = instanceCombo.getPreferredSize();
        size.width = INSTANCE_COMBO_WIDTH;
        instanceCombo.setPreferredSize(size);
    }

    @Override
    protected JPopupMenu createPopupMenu() {
        // The Selected Field item gets its action later in restoreUseButton; the class-object item
        // stays hidden until setMode switches to the class-data view.
        selectedFieldItem = new JMenuItem("Selected Field");

        thisInstanceItem = new JMenuItem("This Instance");
        classObjectItem = new JMenuItem("This java.lang.Class object");
        classObjectItem.setVisible(false);

        // Menu items built from an action follow its enabled state, so they grey out together with
        // flaggedAction and unflaggedAction; the text is set after construction to replace the
        // action's own name.
        flaggedItem = new JMenuItem(flaggedAction);
        flaggedItem.setText("Flagged Instances");
        unflaggedItem = new JMenuItem(unflaggedAction);
        unflaggedItem.setText("Unflagged Instances");

        JPopupMenu result = new NoTooltipPopupMenu();
        result.add(selectedFieldItem);
        result.add(thisInstanceItem);
        result.add(classObjectItem);
        result.addSeparator();
        result.add(flaggedItem);
        result.add(unflaggedItem);

        return result;
    }
    
    @Override
    protected MenuBuilder getSelectionData() {
        return currentMode.getMenuBuilder();
    }

    @Override
    public Icon getIcon() {
        return ICON;
    }

    @Override
    protected HeapViewAction getViewAction() {
        return getView().getChronoButton();
    }

    @Override
    protected HeapWalkerView createContentView() {
        // Both views share the heap walker, and the instance view is active at startup.
        instanceMode = new InstanceView(this, getView().getHeapWalker());
        classObjectMode = new ClassDataView(this, getView().getHeapWalker());
        currentMode = instanceMode;
        return currentMode;
    }

    @Override
    protected void restoreUseButton() {
        super.restoreUseButton();

        // setAction replaces the item's text with the action's name, so the original label is
        // saved and put back.
        String previousText = selectedFieldItem.getText();
        selectedFieldItem.setAction(getUseButton().getAction());
        selectedFieldItem.setText(previousText);
        thisInstanceItem.addActionListener(this);
        classObjectItem.addActionListener(this);
        instanceCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Landing on a separator moves the selection. An arrow-key step moves one further
                // in that direction, so with a separator at index 2, pressing Down from 1 selects
                // 2 and then 3. Otherwise the selection returns to the previous item, or to index
                // 0 when there is none. updatingInstance suppresses updateMode in the nested
                // events these calls fire, so after the flag is cleared the outer event runs
                // updateMode once for the final entry.
                if (instanceCombo.getSelectedItem() == SeparatorCellRenderer.SEPARATOR) {
                    updatingInstance = true;
                    if (pendingIndexStep != 0) {
                        instanceCombo.setSelectedIndex(instanceCombo.getSelectedIndex() + pendingIndexStep);
                    }
                    else if (lastInstance == null) {
                        instanceCombo.setSelectedIndex(0);
                    }
                    else {
                        instanceCombo.setSelectedItem(lastInstance);
                    }
                    updatingInstance = false;
                }
                if (!updatingInstance) {
                    updateMode();
                }
                // Records the final selection for the next separator fallback and clears the key
                // step, so a later mouse pick does not reuse a stale direction.
                lastInstance = instanceCombo.getSelectedItem();
                pendingIndexStep = 0;
            }
        });

        instanceCombo.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Key presses arrive before the combo fires its action for arrow navigation, so
                // the step is set in time. Any other key resets it to 0.
                int keyCode = e.getKeyCode();
                if (keyCode == KeyEvent.VK_UP) {
                    pendingIndexStep = -1;
                }
                else if (keyCode == KeyEvent.VK_DOWN) {
                    pendingIndexStep = +1;
                }
                else {
                    pendingIndexStep = 0;
                }
            }
        });
        // These listeners are added here, after restoreUseButton's base setup, rather than when
        // the widgets are created.
        flagCheckBox.addActionListener(this);
        removeAllFlagsItem.addActionListener(this);
        flagUpToItem.addActionListener(this);
    }
    
    public boolean isKeepSelection() {
        return keepSelection;
    }

    // -----------------------------------------------------------------------
    // Helper methods
    // -----------------------------------------------------------------------

    private void updateMode() {
        // Index 0 is the instance view and every other index selects the class-data view; the
        // newly current view is then refreshed.
        if (instanceCombo.getSelectedIndex() == 0) {
            setMode(instanceMode);
        }
        else {
            setMode(classObjectMode);
        }

        currentMode.refresh();
    }

    private void setMode(HeapWalkerView mode) {
        // Only the menu item matching the new view is visible: This Instance for the instance
        // view, and the Class object item for the class-data view.
        currentMode = mode;
        thisInstanceItem.setVisible(mode == instanceMode);
        classObjectItem.setVisible(mode == classObjectMode);

        setContentView(mode);
        refreshContent();
    }

    private void resetSelection() {
        // The combo returns to index 0 under updatingInstance so the listener does not run
        // updateMode; the instance view is installed directly instead.
        updatingInstance = true;
        instanceCombo.setSelectedIndex(0);
        updatingInstance = false;
        currentMode = instanceMode;

        setContentView(instanceMode);
        refreshContent();
    }

    // -----------------------------------------------------------------------
    // Inner classes
    // -----------------------------------------------------------------------

    /**
     * Action that selects flagged or unflagged instances.
     */
    public class InstanceSelectionAction extends ControllerAction {
        /**
         * Passed unchanged as the third argument of every FlagRequest this action sends.
         */
        private boolean flagged;

        public InstanceSelectionAction(HeapWalkerContext view, boolean flagged) {
            super(view);
            this.flagged = flagged;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Collects the currently flagged instances from the settings, labels the result
            // "Manually selected instances" and hands a FlagRequest for this snapshot to
            // useResult.
            super.actionPerformed(e);

            Collection flaggedList = HeapWalkerContext.this.getView().getHeapWalker().getCurrentSettings().getFlaggedInstances();
            InstanceDescription description = new InstanceDescription(new String[] {"Manually selected instances",
                "", ""}, HeapWalkerContext.this.getView().getHeapWalker());
            FlagRequest flagRequest =
                new FlagRequest(HeapWalkerContext.this.getSnapshotId(), flaggedList, flagged, false);

            HeapWalkerContext.this.useResult(flagRequest, description);
        }
    }
}
