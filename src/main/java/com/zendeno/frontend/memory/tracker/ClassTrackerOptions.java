/*
 * Holds the class tracker options dialog: the list of tracked classes or packages, a choice
 * between all objects and recorded objects, and a liveness selector. Each time the dialog is shown
 * it loads these from the session's tracker settings; while recording it forces recorded objects
 * and locks the scope choice. The liveness selector is enabled only for recorded objects. On OK it
 * rejects an empty list, records whether scope or liveness changed, writes all three values back
 * to the settings and persists them.
 */
package com.zendeno.frontend.memory.tracker;

import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings.views.ClassTrackerSettings;
import com.zendeno.frontend.choices.ObjectScope;
import com.zendeno.frontend.ui.CallTreeSelector.TreeRoots;
import com.zendeno.frontend.views.filter.EnumComboBox;
import com.zendeno.frontend.table.TitledFormPanel;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/*
 * - Options dialog for the class tracker
 */

public class ClassTrackerOptions extends TitledFormPanel implements TreeRoots {
    private static final String HELP_ID = "zendeno.views.memory.classTracker.options";
    private static final int PREFERRED_WIDTH = 350;
    private static final int PREFERRED_HEIGHT = 400;

    private TrackedItemListPanel trackedList;
    private EnumRadioGroup<ObjectScope> modeSelector;
    private EnumComboBox livenessPanel;
    /**
     * True after OK only when object scope or liveness type differed from the saved settings; list
     * edits alone leave it false.
     */
    private boolean changed;

    public ClassTrackerOptions(SessionWindow sessionView) {
        super(sessionView, "Class Tracker Options");
    }

    /**
     * These accessors go through the application's main panel to reach its trees and class lookup.
     */
    public PackageNode getObjectCountStats() {
        return getApp().getMainPanel().getObjectCountTree();
    }

    public PackageNode getLivenessStats() {
        return getApp().getMainPanel().getLivenessTree();
    }

    public ClassLookup<ClassInfo> getClassFilter() {
        return getApp().getMainPanel().getClassLookup();
    }

    /**
     * Radio button clicks only toggle the liveness selector; every other event goes to the base
     * class so its own buttons keep working.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        Object source = ev.getSource();

        if (modeSelector.containsButton(source))
            updateLivenessEnabled();
        else
            super.actionPerformed(ev);
    }

    @Override
    public void onShown(boolean visible) {
        if (visible) {
            // While recording, the scope is fixed to recorded objects whatever was saved, and the
            // radio buttons are disabled below.
            boolean recording = getApp().getSessionController().isRecording();
            ClassTrackerSettings model = getApp().getSession().getTrackerSettings();

            if (recording)
                modeSelector.select(ObjectScope.RECORDED_OBJECTS);
            else
                modeSelector.select(model.getObjectScope());
            livenessPanel.setSelectedValue(model.getLivenessType());
            trackedList.setItems(model.getSelections());
            modeSelector.setAllEnabled(!recording);
            updateLivenessEnabled();
            // Reset on each showing so a value from an earlier OK does not carry over.
            changed = false;
        }
        super.onShown(visible);
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    protected int getPreferredWidth() {
        return PREFERRED_WIDTH;
    }

    @Override
    protected int getPreferredHeight() {
        return PREFERRED_HEIGHT;
    }

    /**
     * The base class runs first, and the widgets must exist before bindListeners and createContent
     * use them.
     */
    @Override
    protected void createComponents() {
        super.createComponents();

        trackedList = new TrackedItemListPanel(getParentComponent(), this);
        // Only these two scopes are offered as choices.
        modeSelector = new EnumRadioGroup<ObjectScope>(new ObjectScope[]{ObjectScope.ALL_OBJECTS,
                ObjectScope.RECORDED_OBJECTS});
        livenessPanel = new EnumComboBox();
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        modeSelector.addActionListenerToAll(this);
    }

    @Override
    protected JComponent createContent() {
        JPanel contentPanel;
        GridBagConstraints c;

        contentPanel = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();

        c.gridx = c.gridy = 0;
        c.anchor = GridBagConstraints.NORTHWEST;
        // The tracked list takes all spare space while the options panel below keeps its natural
        // height.
        c.weightx = c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        contentPanel.add(trackedList, c);

        // options panel
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy++;
        c.insets.top = 5;
        contentPanel.add(createOptionsPanel(), c);

        c.gridy++;

        return contentPanel;
    }

    private JPanel createOptionsPanel() {
        JPanel result;
        GridBagConstraints c;
        Box modeSelectorBox;

        result = new JPanel(new GridBagLayout());
        c = new GridBagConstraints();

        // labels
        c.anchor = GridBagConstraints.WEST;
        c.gridy = c.gridx = 0;
        result.add(new JLabel("Objects: "), c);
        c.gridy++;
        result.add(new JLabel("Liveness: "), c);

        // selectors
        c.gridy--;
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        modeSelectorBox = Box.createHorizontalBox();
        modeSelector.addTo(modeSelectorBox);
        result.add(modeSelectorBox, c);

        // liveness
        c.gridy++;
        result.add(livenessPanel, c);

        return result;
    }

    @Override
    protected String getTitle() {
        return "Select the classes or packages to be tracked:";
    }

    @Override
    protected String getOptionsKey() {
        return HELP_ID;
    }

    /**
     * Returns false without changing any settings when no item is listed.
     */
    @Override
    protected boolean onOk() {
        ClassTrackerSettings model;

        if (trackedList.getItemCount() == 0) {
            FrontendApplication.showMessage(getParentComponent(), "Please select at least one class or package.", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        model = getApp().getSession().getTrackerSettings();
        // find out if the object scope/liveness mode changed
        changed = model.getObjectScope() != modeSelector.getSelected() ||
                  model.getLivenessType() != livenessPanel.getSelectedValue();

        model.setObjectScope(modeSelector.getSelected());
        model.setSelections(trackedList.getItemList());
        model.setLivenessType(livenessPanel.getSelectedValue());
        ApplicationContext.getInstance().persist();

        return true;
    }

    private void updateLivenessEnabled() {
        livenessPanel.setEnabled(modeSelector.getSelected() == ObjectScope.RECORDED_OBJECTS);
    }
}
