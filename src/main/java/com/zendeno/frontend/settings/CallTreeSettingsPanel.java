/*
 * Panel of call tree display options that copies values between its controls and a
 * CumulativeSettings object taken from the owner's current session. The allocationMode flag picks
 * which settings object is used, and it also hides the view mode group that holds the cumulate
 * checkbox. onCreated pushes the settings into the controls, and isDataValid writes the controls
 * back, so the owning dialog calls them for load and save. Controls are created before layout
 * because layoutControls adds them to group panels built by the owner.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.BasePanel;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.CumulativeSettings;
import com.zendeno.frontend.choices.PathStyle;
import com.zendeno.frontend.choices.SizeUnit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CallTreeSettingsPanel extends BasePanel
{
    /**
     * Typed reference to the owning settings view, used to reach the frontend session in
     * getCumulativeSettings.
     */
    private SettingsView<SessionWindow> owner4;
    /**
     * True selects the session's allocation call tree settings and leaves out the view mode group;
     * false selects the plain call tree settings.
     */
    private boolean allocationMode;
    private JCheckBox cumulateCheckBox;
    private JCheckBox percentageBarCheckBox;
    private JCheckBox signatureCheckBox;
    private JCheckBox fullNamesCheckBox;
    private EnumRadioGroup<PathStyle> percentageCombo;
    private EnumRadioGroup<SizeUnit> sizeScaleCombo;

    public CallTreeSettingsPanel(SettingsView<SessionWindow> owner, boolean allocationMode) {
        super(owner);
        this.owner4 = owner;
        this.allocationMode = allocationMode;
        createControls();
        layoutControls();
    }

    @Override
    public boolean isDataValid() {
        CumulativeSettings settings = getCumulativeSettings();
        settings.setCumulate(cumulateCheckBox.isSelected());
        settings.setShowPercentageBar(percentageBarCheckBox.isSelected());
        settings.setAlwaysShowFqn(fullNamesCheckBox.isSelected());
        settings.setAlwaysShowSignature(signatureCheckBox.isSelected());
        settings.setPercentageBase(percentageCombo.getSelectedValue());
        settings.setScale(sizeScaleCombo.getSelectedValue());
        return true;
    }

    @Override
    protected void onCreated() {
        CumulativeSettings settings = getCumulativeSettings();
        cumulateCheckBox.setSelected(settings.isCumulate());
        percentageBarCheckBox.setSelected(settings.isShowPercentageBar());
        fullNamesCheckBox.setSelected(settings.isAlwaysShowFqn());
        signatureCheckBox.setSelected(settings.isAlwaysShowSignature());
        percentageCombo.select(settings.getPercentageBase());
        sizeScaleCombo.select(settings.getScale());
    }

    private void createControls() {
        cumulateCheckBox = new JCheckBox("Cumulate allocations");
        percentageBarCheckBox = new JCheckBox("Show percentage bar");
        fullNamesCheckBox = new JCheckBox("Always show fully qualified names");
        signatureCheckBox = new JCheckBox("Always show signature");
        percentageCombo = new EnumRadioGroup<PathStyle>(PathStyle.values());
        sizeScaleCombo = new EnumRadioGroup<SizeUnit>(SizeUnit.values());
    }

    private void layoutControls() {
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Each group takes the next grid row. In allocation mode the view mode group is skipped,
        // so the size scale group lands in row 0.
        if (!allocationMode) {
            add(createViewModePanel(), c);
            c.gridy++;
        }

        add(createSizeScalePanel(), c);
        c.gridy++;

        add(createDescriptionPanel(), c);
        c.gridy++;

        add(createPercentagePanel(), c);
        c.gridy++;

        // A trailing empty panel with vertical weight absorbs extra height, so the groups stay
        // packed at the top.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        add(new JPanel(), c);
    }

    private JPanel createSizeScalePanel() {
        JPanel panel = createComboPanel("Size Scale", 0);
        sizeScaleCombo.addTo(panel);
        return panel;
    }

    private JPanel createViewModePanel()
    {
        JPanel panel = createGroupPanel("View Mode");
        panel.add(cumulateCheckBox);
        return panel;
    }

    private JPanel createDescriptionPanel() {
        JPanel panel = createGroupPanel("Allocation Description");
        panel.add(percentageBarCheckBox);
        panel.add(fullNamesCheckBox);
        panel.add(signatureCheckBox);
        return panel;
    }

    private JPanel createPercentagePanel() {
        JPanel panel = createComboPanel("Percentage Calculation", 0);
        percentageCombo.addTo(panel);
        return panel;
    }

    /**
     * Both helpers delegate panel creation to the owner's createBoxPanel; createComboPanel also
     * passes an alignment, which both of its callers set to 0.
     */
    private JPanel createGroupPanel(String title) {
        return getOwner().createBoxPanel(title);
    }

    private JPanel createComboPanel(String title, int alignment) {
        return getOwner().createBoxPanel(title, alignment);
    }

    private CumulativeSettings getCumulativeSettings() {
        // Reads the owner's current session on every call, so loads and saves follow whatever
        // session the frontend holds at that moment.
        ProfilingSession session = owner4.getFrontend().getSession();
        return allocationMode ? session.getAllocationCallTreeSettings() : session.getCallTreeSettings();
    }
}
