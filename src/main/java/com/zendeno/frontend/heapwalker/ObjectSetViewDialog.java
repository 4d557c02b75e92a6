/*
 * Asks the user which of six views a newly created object set should open in, using a modal
 * TitledFormPanel form. Radio buttons pick the view. Two combo boxes below the allocations and
 * references radios pick a view mode, and each is enabled only while its radio is selected. Every
 * radio or combo action rewrites a description area on the right and moves an elbow arrow so it
 * runs from that control toward the description. A caller can preset the choice with
 * selectRadioFor and the mode setters and fill in the summary text; after the dialog closes,
 * getSelectedView returns the object set's action picked on OK, or null after Cancel, alongside
 * the chosen modes and the do-not-show flag.
 */
package com.zendeno.frontend.heapwalker;

import com.ui.widgets.ElbowConnector;
import com.ui.widgets.ValidatingPanel;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.PreferredSizeComboBox;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.zendeno.frontend.table.TitledFormPanel;
import com.zendeno.frontend.views.heapwalker.sections.allocations.AllocationViewType;
import com.zendeno.frontend.references.ReferenceViewType;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.heapwalker.view.action.AllocationsAction;
import com.zendeno.frontend.heapwalker.view.action.BiggestObjectsAction;
import com.zendeno.frontend.heapwalker.view.action.ClassesAction;
import com.zendeno.frontend.heapwalker.view.action.DataAction;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.heapwalker.view.action.ReferencesAction;
import com.zendeno.frontend.heapwalker.view.action.TimeAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

// Dialog shown for a new object set that lets the user choose the initial view
public class ObjectSetViewDialog extends TitledFormPanel
{
    private static final String VIEW_CHANGE_KEY = "zendeno.views.heapwalker.viewChangeDialog";
    private static final int DEFAULT_WIDTH = 500;

    /**
     * Supplies the icons placed beside the radios and the action returned as the selected view.
     */
    private HeapViewPanel objectSet;

    /**
     * Filled by showSummary with the caller's description of the new set.
     */
    private CompactTextArea infoText;
    private JRadioButton classesButton;
    private JRadioButton instancesButton;
    /**
     * Enabled only while the references radio is selected. Its selected mode decides which
     * description the references choice shows.
     */
    private JComboBox referenceModeBox;
    /**
     * Enabled only while the allocations radio is selected. Its selected mode decides which
     * description the allocations choice shows.
     */
    private JComboBox allocationModeBox;
    private JRadioButton nsoButton;
    private JRadioButton referencesButton;
    private JRadioButton dataButton;
    private JRadioButton timeButton;
    private ButtonGroup viewGroup;

    private CompactTextArea descriptionText;

    /**
     * Null until OK sets it, and reset to null by Cancel.
     */
    private HeapViewAction selectedView;

    private JCheckBox doNotShowAgainBox;
    /**
     * Its start and end positions are recomputed by showDescriptionFor from the current component
     * positions.
     */
    private ElbowConnector arrow;

    public ObjectSetViewDialog(HeapViewPanel os)
    {
        super(os.getHeapWalkerView().getModel());
        objectSet = os;
        init(os.getHeapWalkerView().getModel(), "New Object Set");
        // setModal uses the overridable isModal, which returns true here, so a subclass overriding
        // isModal changes the dialog's modality.
        setModal(isModal());
    }

    public HeapViewAction getSelectedView()
    {
        return selectedView;
    }

    public void setReferenceMode(ReferenceViewType referenceViewType)
    {
        // JComboBox.setSelectedItem fires an action event, so once listeners are bound this also
        // updates the description and arrow through actionPerformed.
        referenceModeBox.setSelectedItem(referenceViewType);
    }

    public ReferenceViewType getReferenceMode()
    {
        return (ReferenceViewType)referenceModeBox.getSelectedItem();
    }

    public void setAllocationMode(AllocationViewType allocationViewType)
    {
        allocationModeBox.setSelectedItem(allocationViewType);
    }

    public AllocationViewType getAllocationMode()
    {
        return (AllocationViewType)allocationModeBox.getSelectedItem();
    }

    public void showSummary(String summary)
    {
        // summary is inserted mid-sentence, so it should read as a noun phrase. For example, "3
        // instances" gives "... It consists of 3 instances."
        infoText.setText("A new object set has been created. It consists of " + summary + ".");
    }

    // Overriddes method of TitledFormPanel
    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // Only the six radios and the two combos are handled here; any other source goes to
        // TitledFormPanel.
        Object source = evt.getSource();
        if (source == classesButton || source == instancesButton || source == nsoButton || source == allocationModeBox
                || source == referencesButton || source == referenceModeBox || source == dataButton || source == timeButton)
        {
            // The description follows the control just used, and combo enabling is refreshed in
            // case the radio selection changed.
            showDescriptionFor((JComponent)source);
            updateComboEnabled();
        }
        else
        {
            super.actionPerformed(evt);
        }
    }

    private void updateComboEnabled()
    {
        // Called after every radio or combo action, at creation and from selectRadioFor. At
        // creation no radio is selected yet, so both combos start disabled.
        referenceModeBox.setEnabled(referencesButton.isSelected());
        allocationModeBox.setEnabled(instancesButton.isSelected());
    }

    public void selectRadioFor(HeapViewAction view)
    {
        // Subtype checks map an action to its radio; null or any other type selects Classes.
        if (view instanceof ClassesAction)
        {
            classesButton.setSelected(true);
        }
        else if (view instanceof AllocationsAction)
        {
            instancesButton.setSelected(true);
        }
        else if (view instanceof BiggestObjectsAction)
        {
            nsoButton.setSelected(true);
        }
        else if (view instanceof ReferencesAction)
        {
            referencesButton.setSelected(true);
        }
        else if (view instanceof DataAction)
        {
            dataButton.setSelected(true);
        }
        else if (view instanceof TimeAction)
        {
            timeButton.setSelected(true);
        }
        else
        {
            classesButton.setSelected(true);
        }
        // The checkbox is cleared on every call, so each use starts with it unticked. Combo
        // enabling is refreshed explicitly because setSelected fires no action event.
        doNotShowAgainBox.setSelected(false);
        updateComboEnabled();
    }

    public boolean isDoNotShowAgain()
    {
        return doNotShowAgainBox.isSelected();
    }

    // Overrides method of TitledFormPanel
    protected int getDefaultTabIndex()
    {
        return -1;
    }

    // Overrides method of TitledFormPanel
    @Override
    protected int getPreferredHeight()
    {
        // macOS gets 40 extra pixels of height, 540 instead of 500.
        if (InstallerUtil.isMacOS())
        {
            return 540;
        }
        return 500;
    }

    @Override
    protected void createComponents()
    {
        super.createComponents();

        infoText = new CompactTextArea();
        infoText.setFontSize(1);

        classesButton = new JRadioButton("Classes");
        instancesButton = new JRadioButton("Allocations");
        nsoButton = new JRadioButton("Biggest objects");
        referencesButton = new JRadioButton("References");
        dataButton = new JRadioButton("Data");
        timeButton = new JRadioButton("Time");

        // Each combo is filled with every value of its enum. getDescriptionFor's switches must
        // therefore cover each value, or they throw when that mode is chosen.
        referenceModeBox = new PreferredSizeComboBox(ReferenceViewType.values());
        allocationModeBox = new PreferredSizeComboBox(AllocationViewType.values());

        // The group keeps at most one of the six view radios selected. None is selected until
        // selectRadioFor runs or the user clicks one.
        viewGroup = new ButtonGroup();
        viewGroup.add(classesButton);
        viewGroup.add(instancesButton);
        viewGroup.add(nsoButton);
        viewGroup.add(referencesButton);
        viewGroup.add(dataButton);
        viewGroup.add(timeButton);
        arrow = new ElbowConnector(1);
        Dimension arrowSize = new Dimension(50, 50);
        arrow.setPreferredSize(arrowSize);
        arrow.setMinimumSize(arrowSize);
        descriptionText = new CompactTextArea();
        doNotShowAgainBox = new JCheckBox("Do not show this dialog again");
        updateComboEnabled();
    }

    @Override
    protected void bindListeners()
    {
        super.bindListeners();
        // The dialog itself listens to all eight controls and sorts the events out in
        // actionPerformed.
        classesButton.addActionListener(this);
        instancesButton.addActionListener(this);
        nsoButton.addActionListener(this);
        referencesButton.addActionListener(this);
        dataButton.addActionListener(this);
        timeButton.addActionListener(this);
        referenceModeBox.addActionListener(this);
        allocationModeBox.addActionListener(this);
        // The description is shown once the dialog is visible and its components are laid out
        addViewListener(new ComponentAdapter()
                             {
                                 @Override
                                 public void componentShown(ComponentEvent evt)
                                 {
                                     // Focus goes to the Classes radio whatever is selected. The
                                     // description matches the selected radio, and it stays empty
                                     // if none is selected.
                                     classesButton.requestFocus();
                                     if (classesButton.isSelected())
                                     {
                                         showDescriptionFor(classesButton);
                                     }
                                     else if (instancesButton.isSelected())
                                     {
                                         showDescriptionFor(instancesButton);
                                     }
                                     else if (nsoButton.isSelected())
                                     {
                                         showDescriptionFor(nsoButton);
                                     }
                                     else if (referencesButton.isSelected())
                                     {
                                         showDescriptionFor(referencesButton);
                                     }
                                     else if (dataButton.isSelected())
                                     {
                                         showDescriptionFor(dataButton);
                                     }
                                     else if (timeButton.isSelected())
                                     {
                                         showDescriptionFor(timeButton);
                                     }
                                 }
                             }
        );
    }

    protected boolean isModal()
    {
        return true;
    }

    // Overrides method of TitledFormPanel
    @Override
    protected JComponent createContent()
    {
        JPanel panel = new ValidatingPanel(new GridBagLayout());

        GridBagConstraints constraints;

        // Column 0 holds, from row 0 down: the summary text and the prompt, both spanning four
        // columns. Below them come the classes radio (row 2), allocations radio (3), allocation
        // combo (4), biggest objects radio (5), references radio (6), reference combo (7), data
        // radio (8), time radio (9), a spacer (10) and the checkbox (11).
        constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 4;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        panel.add(infoText, constraints);

        constraints.gridy++;
        constraints.insets.top = 10;
        constraints.insets.bottom = 10;
        panel.add(new JLabel("Please choose the initial view for the object set:"), constraints);
        constraints.insets.bottom = 0;

        constraints.gridy++;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;

        constraints.gridx = 0;
        constraints.insets.top = 3;
        constraints.insets.left = 10;
        panel.add(classesButton, constraints);
        constraints.gridy++;
        panel.add(instancesButton, constraints);
        constraints.gridy++;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // The combo is indented by RADIO_WIDTH beyond the radios and spans two columns. The indent
        // is removed right after, so the following radios line up with the earlier ones.
        constraints.insets.left += RADIO_WIDTH;
        panel.add(allocationModeBox, constraints);
        constraints.insets.left -= RADIO_WIDTH;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.gridy++;
        panel.add(nsoButton, constraints);
        constraints.gridy++;
        panel.add(referencesButton, constraints);
        constraints.gridy++;
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        // Same indent-and-restore as for the allocation combo.
        constraints.insets.left += RADIO_WIDTH;
        panel.add(referenceModeBox, constraints);
        constraints.insets.left -= RADIO_WIDTH;
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = 1;
        constraints.gridy++;
        panel.add(dataButton, constraints);
        constraints.gridy++;
        panel.add(timeButton, constraints);
        // A spacer
        constraints.gridy++;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weighty = 1.0;
        panel.add(new JPanel(), constraints);
        constraints.gridy++;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weighty = 0.0;
        constraints.insets.left = 0;
        // The checkbox takes the rest of its row and is right-aligned, with the left inset reset
        // to 0.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(doNotShowAgainBox, constraints);
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;

        // Matching icons
        constraints.gridx = 1;
        // Moving back 9 rows from the checkbox row 11 returns to row 2. Icons go into column 1 at
        // rows 2, 3, 5, 7 and 8, right-aligned next to the column 0 controls.
        constraints.gridy -= 9;
        constraints.anchor = GridBagConstraints.EAST;
        panel.add(createIconLabel(objectSet.getClassesButton()), constraints);
        constraints.gridy++;
        panel.add(createIconLabel(objectSet.getAllocationsButton()), constraints);
        constraints.gridy += 2;
        panel.add(createIconLabel(objectSet.getDataButton()), constraints);
        constraints.gridy += 2;
        panel.add(createIconLabel(objectSet.getChronoButton()), constraints);
        constraints.gridy++;
        panel.add(createIconLabel(objectSet.getSnapshotButton()), constraints);
        constraints.anchor = GridBagConstraints.WEST;

        // Arrow pointing from the selected view to its description
        constraints.gridx = 2;
        // Row 8 minus 6 is row 2 again. The arrow and the description both start at the classes
        // row and span 8 rows, 2 through 9, covering the whole radio and combo block.
        constraints.gridy -= 6;
        constraints.gridheight = 8;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0;
        constraints.weighty = 1.0;
        constraints.insets.left = 5;
        panel.add(arrow, constraints);
        // These are only initial positions; showDescriptionFor recomputes both from component
        // positions.
        arrow.setStart(10);
        arrow.setEnd(30);

        // Description area
        constraints.gridx = 3;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        panel.add(descriptionText, constraints);
        constraints.gridheight = 1;

        return panel;
    }

    // Overrides method of TitledFormPanel
    @Override
    protected String getTitle()
    {
        return "";
    }

    // Overrides method of TitledFormPanel
    @Override
    protected String getOptionsKey()
    {
        return VIEW_CHANGE_KEY;
    }

    // Overrides method of TitledFormPanel
    @Override
    protected boolean hasTitledBorder()
    {
        return false; // We have no border
    }

    // Overrides method of TitledFormPanel
    @Override
    protected boolean onOk()
    {
        // The action comes from objectSet according to the first selected radio in this order.
        // With no radio selected, selectedView keeps its previous value. Always returns true.
        if (classesButton.isSelected())
        {
            selectedView = objectSet.getClassesButton();
        }
        else if (instancesButton.isSelected())
        {
            selectedView = objectSet.getAllocationsButton();
        }
        else if (nsoButton.isSelected())
        {
            selectedView = objectSet.getReferencesButton();
        }
        else if (referencesButton.isSelected())
        {
            selectedView = objectSet.getDataButton();
        }
        else if (dataButton.isSelected())
        {
            selectedView = objectSet.getChronoButton();
        }
        else if (timeButton.isSelected())
        {
            selectedView = objectSet.getSnapshotButton();
        }
        return true;
    }

    // Overrides method of TitledFormPanel
    @Override
    protected boolean onCancel()
    {
        // Clearing selectedView lets callers tell Cancel apart from OK through getSelectedView.
        selectedView = null;
        return true;
    }

    private void showDescriptionFor(JComponent c)
    {
        // The two radios that own a combo are redirected to it, so the arrow and the text reflect
        // the selected mode. For example, clicking References with mode TREE_IN shows the TREE_IN
        // text and points at the reference combo.
        if (c == referencesButton)
        {
            c = referenceModeBox;
        }
        else if (c == instancesButton)
        {
            c = allocationModeBox;
        }
        // The arrow's end is fixed at the Classes radio's height minus 1, and its start is c's top
        // minus half its height, both shifted by the same offset. Example: Classes at y 40 with
        // height 20 gives offset 21 and end 19. A control at y 100 with height 20 then gets start
        // 100 - 10 - 21 = 69.
        int offset = classesButton.getY() - classesButton.getHeight() + 1;
        arrow.setEnd(classesButton.getY() - offset);
        arrow.setStart(c.getY() - c.getHeight() / 2 - offset);
        descriptionText.setText(getDescriptionFor(c));
    }

    private String getDescriptionFor(JComponent c)
    {
        // Components are compared by identity against the radios and combos; any other component
        // yields an empty string.
        if (c == classesButton)
        {
            return "The classes view shows all classes that occur in the current object set. You can " +
                    "then further drill down to single classes.";
        }
        if (c == allocationModeBox)
        {
            // The text depends on the combo's current mode. A mode without a case throws a
            // RuntimeException naming that mode, and the reference switch below follows the same
            // scheme.
            switch (getAllocationMode())
            {
                case TREE:
                    return "This view mode of the allocations view shows a call tree with all allocation spots " +
                            "of the objects in the current object set. You can then drill down to single allocation spots.";
                case CUMULATED_TREE:
                    return "This view mode of the allocations view shows a call tree with all allocation spots " +
                            "of the objects in the current object set, cumulated for a descendant nodes. You can " +
                            "then drill down to single cumulated allocation spots.";
                case TREE_MAP:
                    return "This view mode of the allocations view shows a tree map with all allocation spots " +
                            "of the objects in the current object set. You can then drill down to single allocation spots.";
                case HOTSPOTS:
                    return "This view mode of the allocations view shows a list of allocation hot spots " +
                            "of the objects in the current object set. You can then drill down to single " +
                            "allocation hot spots.";
                default:
                    throw new RuntimeException(getAllocationMode().toString());
            }
        }
        if (c == nsoButton)
        {
            return "The biggest objects view shows the objects with the largest retained size and the " +
                    "reference tree of retained objects (\"dominator tree\"). You can then select single objects " +
                    "and use the reference graph to find the path to a garbage collector root.";
        }
        if (c == referenceModeBox)
        {
            switch (getReferenceMode())
            {
                case GRAPH:
                    return "This view mode of the references view shows of the single instances in the current " +
                            "object set together with their outgoing and incoming references. You can find the path " +
                            "to garbage collector views and navigate to other instances in the reference graph.";
                case TREE_IN:
                    return "This view mode of the references view shows trees of incoming references towards " +
                            "the single instances in the current object set. You can find the path to garbage " +
                            "collector views and navigate to other instances in the reference tree.";
                case TREE_OUT:
                    return "This view mode of the references view shows trees of outgoing references from " +
                            "the single instances in the current object set. " +
                            "You can navigate to other instances in the reference tree.";
                case CUMULATED_IN:
                    return "This view mode of the references view shows a tree of all incoming references, " +
                            "cumulated for the current object set. You can navigate to referenced objects or reference " +
                            "holders based on the type of reference.";
                case CUMULATED_OUT:
                    return "This view mode of the references view shows a tree of all outgoing references, " +
                            "cumulated for the current object set. You can navigate to referenced objects based on " +
                            "the type of reference.";
                default:
                    throw new RuntimeException(getReferenceMode().toString());
            }
        }
        if (c == dataButton)
        {
            return "The data view shows the single instances in the current object set together with all " +
                    "instance fields and class data. You can evaluate size and deep size of the instances and " +
                    "drill down to a single object.";
        }
        if (c == timeButton)
        {
            return "The time view shows a time-resolved histogram of all recorded objects in the current object set. " +
                    "You can select a time range and drill down to the selected objects.";
        }
        return "";
    }

    private JLabel createIconLabel(HeapViewAction action)
    {
        // Shows only the small icon of the given object-set action, with no text.
        JLabel label = new JLabel();
        label.setIcon((Icon)action.getValue(Action.SMALL_ICON));
        return label;
    }
}
