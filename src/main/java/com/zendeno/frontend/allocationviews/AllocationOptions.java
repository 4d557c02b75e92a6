package com.zendeno.frontend.allocationviews;

import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.table.TitledFormPanel;
import com.zendeno.frontend.ui.CallTreeSelector;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.core.heapdump.ClassInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Options of the allocation call tree and hot spots: the allocations of which objects (all
 * classes, one class, one package) and of which liveness (live, garbage collected, both) are
 * shown. The memory section keeps one instance for its allocation views.
 */
public class AllocationOptions extends TitledFormPanel {
    /**
     * A fixed key, not the class name, so it stays the same if the class is renamed.
     */
    private static final String OPTIONS_KEY = "zendeno.views.memory.allocationOptions";

    private JRadioButton allButton;
    private JRadioButton classButton;
    private JRadioButton packageButton;
    private JTextField nameField;
    private JComboBox<ObjectScope> livenessCombo;
    private CallTreeSelector classSelector;

    public AllocationOptions(SessionWindow frontend) {
        super(frontend, "Allocation Options");
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // All classes is the default; the group lets only one of the three filters be selected.
        allButton = new JRadioButton("All classes", true);
        classButton = new JRadioButton("Class:");
        packageButton = new JRadioButton("Package:");
        ButtonGroup group = new ButtonGroup();
        group.add(allButton);
        group.add(classButton);
        group.add(packageButton);
        // One name field serves both the class and the package filter; 30 columns sets its
        // preferred width.
        nameField = new JTextField(30);
        livenessCombo = new JComboBox<ObjectScope>(ObjectScope.values());
    }

    @Override
    protected JComponent createContent() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);
        panel.add(allButton, c);
        c.gridy++;
        panel.add(classButton, c);
        c.gridy++;
        panel.add(packageButton, c);
        // The name field sits right of the class and package buttons, spans both of their rows (1
        // and 2) and takes all extra width.
        c.gridx = 1;
        c.gridy = 1;
        c.gridheight = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        panel.add(nameField, c);
        // The same constraints object is reused, so height, fill and weight are reset for the
        // liveness row.
        c.gridheight = 1;
        c.gridx = 0;
        c.gridy = 3;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panel.add(new JLabel("Liveness mode:"), c);
        c.gridx = 1;
        panel.add(livenessCombo, c);
        return panel;
    }

    @Override
    protected String getTitle() {
        return "Show allocations of:";
    }

    @Override
    protected String getOptionsKey() {
        return OPTIONS_KEY;
    }

    @Override
    protected int getPreferredHeight() {
        return -1;
    }

    /** Finds classes by name in the class trees of the session. */
    public CallTreeSelector getClassSelector() {
        // Created on first use and then reused.
        if (classSelector == null) {
            classSelector = new CallTreeSelector(new CallTreeSelector.TreeRoots() {
                public PackageNode getClassRoot() {
                    // The roots are read from the main panel on every call, not when the selector
                    // is created, so they follow the class trees as they are at that time.
                    return getApp().getMainPanel().getClassTreeRoot();
                }

                public PackageNode getArrayRoot() {
                    return getApp().getMainPanel().getSecondaryClassTreeRoot();
                }

                public ClassLookup<ClassInfo> getLookup() {
                    return getApp().getMainPanel().getClassLookup();
                }
            });
        }
        return classSelector;
    }

    /** Back to all classes. */
    public void resetSelection() {
        allButton.setSelected(true);
        // The name is cleared too, so a later switch to class or package starts empty.
        nameField.setText("");
    }

    public void setLivenessMode(ObjectScope mode) {
        // The combo holds every ObjectScope value, so any mode can be selected.
        livenessCombo.setSelectedItem(mode);
    }
}
