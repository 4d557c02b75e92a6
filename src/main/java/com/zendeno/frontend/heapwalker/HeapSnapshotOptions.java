/*
 * Modal dialog that collects heap snapshot options on two tabs, one for heap dump choices and one
 * for overhead choices. createComponents builds the check boxes and notes, bindListeners ties the
 * retained-size box to the removal box, and createContent places them on the tabs. Each time the
 * dialog is shown, onShown returns to the first tab, takes the select-recorded default unless the
 * user changed it, hides options the application settings disallow and refreshes the texts.
 * Callers read the results through the is...Selected getters, where retained sizes count only
 * together with removal of unreferenced objects.
 */
package com.zendeno.frontend.heapwalker;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.LafUtils;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.views.FrontendModel;
import com.zendeno.frontend.table.TitledFormPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

public class HeapSnapshotOptions extends TitledFormPanel
{
    private static final String RETAINED_SIZE_REQUIRED_NOTE = " This is required for the retained size calculation.";

    /**
     * Both removal notes end with the shared retained-size sentence; updateTexts picks one of them
     * based on the settings.
     */
    public static final String REMOVE_UNREFERENCED_NOTE = "All objects that are completely unreferenced, objects that are only referenced through soft, weak or phantom references as well as objects that are queued for finalization will be removed from the heap snapshot." + RETAINED_SIZE_REQUIRED_NOTE;

    private static final String REMOVE_WEAKLY_REFERENCED_NOTE = "All objects that are only referenced through soft, weak or phantom references as well as objects that are queued for finalization will be removed from the heap snapshot." + RETAINED_SIZE_REQUIRED_NOTE;

    public static final String RETAINED_SIZE_OPTIONAL_NOTE = "You can choose not to calculate retained sizes in order to save memory and sp up the heap dump calculation. The \"Biggest objects\" view will not be available in that case.";

    private static final String OPTIONS_KEY = "zendeno.views.heapwalker.options";
    private static final int DEFAULT_TAB_INDEX = -1;

    private static final int PREFERRED_HEIGHT = 430;

    private JTabbedPane tabbedPane;
    private JCheckBox selectRecordedCheckBox;
    private CompactTextArea selectRecordedNote;
    private JCheckBox removeUnreferencedCheckBox;
    private CompactTextArea removeUnreferencedNote;
    private JCheckBox recordPrimitiveCheckBox;
    private JCheckBox retainedSizesCheckBox;
    /**
     * True once the select-recorded box no longer follows the default, which stops onShown from
     * overwriting it.
     */
    private boolean userChangedSelection = false;
    private CompactTextArea unreferencedObjectsNote;

    public HeapSnapshotOptions(SessionWindow viewHost)
    {
        super(viewHost, "Heap Snapshot Options");
        setModal(true);
    }

    public boolean isRemoveUnreferencedSelected()
    {
        return removeUnreferencedCheckBox.isSelected();
    }

    public boolean isSelectRecordedSelected()
    {
        return selectRecordedCheckBox.isSelected();
    }
    
    public boolean isRecordPrimitiveSelected() {
    	return recordPrimitiveCheckBox.isSelected();
    }

    public void setSelectRecordedSelected(boolean b)
    {
        selectRecordedCheckBox.setSelected(b);
        // Marks the value as chosen, so the next onShown keeps it even if it matches the default.
        userChangedSelection = true;
    }

    public boolean isRetainedSizesSelected()
    {
        // Example: retained sizes checked but removal unchecked gives false, matching the disabled
        // box that updateRetainedSizesEnabled leaves in that case.
        return retainedSizesCheckBox.isSelected() && removeUnreferencedCheckBox.isSelected();
    }

    protected int getDefaultTabIndex()
    {
        return DEFAULT_TAB_INDEX;
    }

    private boolean isUnreferencedRemovalAllowed()
    {
        return getApp().getSettings().isUnreferencedRemovalAllowed();
    }

    private boolean isWeakRemovalAllowed()
    {
        return getApp().getSettings().isWeakRemovalAllowed();
    }

    @Override
    protected int getPreferredHeight()
    {
        return PREFERRED_HEIGHT;
    }

    @Override
    protected boolean hasTitledBorder()
    {
        return false;
    }

    @Override
    protected void createComponents()
    {
        super.createComponents();

        tabbedPane = new JTabbedPane();
        selectRecordedCheckBox = new JCheckBox("Select recorded objects", true);
        selectRecordedNote = new CompactTextArea();
        selectRecordedNote.setText("Initially, the heap walker will show only those objects that have been recorded in the dynamic memory view section.");
        // Created with empty text; updateTexts at the end of this method sets the label and
        // overwrites the note set below.
        removeUnreferencedCheckBox = new JCheckBox("", true);
        removeUnreferencedNote = new CompactTextArea();
        removeUnreferencedNote.setText(REMOVE_UNREFERENCED_NOTE);
        recordPrimitiveCheckBox = new JCheckBox("Record primitive data", true);
        retainedSizesCheckBox = new JCheckBox("Calculate retained sizes", true);
        unreferencedObjectsNote = new CompactTextArea();
        unreferencedObjectsNote.setText("\nNote: Unreferenced objects are not shown by the heap walker. The dynamic memory views can therefore show higher instance counts.");
        updateTexts();
    }

    private void updateTexts()
    {
        // The label and note depend on the settings: full removal of unreferenced objects when
        // that is allowed, otherwise only removal of weakly referenced objects.
        if (isUnreferencedRemovalAllowed())
        {
            removeUnreferencedCheckBox.setText("Remove unreferenced and weakly referenced objects");
            removeUnreferencedNote.setText(REMOVE_UNREFERENCED_NOTE);
        }
        else
        {
            removeUnreferencedCheckBox.setText("Remove weakly referenced objects");
            removeUnreferencedNote.setText(REMOVE_WEAKLY_REFERENCED_NOTE);
        }
    }

    @Override
    protected void bindListeners()
    {
        super.bindListeners();

        // remembers whether the user deviated from the default taken from the settings
        selectRecordedCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Example: with a default of true, unchecking sets the flag and checking again
                // clears it, so onShown resumes syncing with the default.
                userChangedSelection = selectRecordedCheckBox.isSelected() != isRetainedSizesEnabledInSettings();
            }
        });

        removeUnreferencedCheckBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                updateRetainedSizesEnabled();
            }
        });
    }

    private void updateRetainedSizesEnabled()
    {
        // Retained sizes can only be chosen while removal is selected.
        retainedSizesCheckBox.setEnabled(removeUnreferencedCheckBox.isSelected());
    }

    @Override
    protected JComponent createContent() {
    	// Tab order matters, because onShown selects index 0, the heap dump tab.
    	tabbedPane.addTab("Heap Dump Options", createHeapDumpPanel());
    	tabbedPane.addTab("Overhead Options", createOverheadPanel());
    	return tabbedPane;
     }
    
    private JPanel createHeapDumpPanel() {
    	// One growing column that wraps after each component, with 6-pixel row gaps between a box
    	// and its note and 8-pixel gaps between groups.
    	JPanel panel = new JPanel(new MigLayout("insets 15, wrap", "[grow]", "[]6[]8[]6[]8[]"));
    	panel.add(selectRecordedCheckBox);
    	// The note is indented by CHECKBOX_WIDTH so it starts after the box; hidemode 2 on the
    	// next line lets the hidden note take no space.
    	panel.add(selectRecordedNote, "growx, wrap push, gapleft " + CHECKBOX_WIDTH);
    	panel.add(unreferencedObjectsNote, "growx, hidemode 2");
    	LafUtils.applyPanelStyle(panel);
    	return panel;
    }
    
    private JPanel createOverheadPanel() {
    	JPanel panel = new JPanel(new MigLayout("insets 15, wrap", "[grow]", "[]6[]8[]6[]"));
    	panel.add(removeUnreferencedCheckBox);
    	panel.add(removeUnreferencedNote, "growx, gapleft " + CHECKBOX_WIDTH);
    	panel.add(retainedSizesCheckBox);
    	panel.add(recordPrimitiveCheckBox, "hidemode 2");
    	LafUtils.applyPanelStyle(panel);
    	return panel;
    }

    @Override
    public void onShown(boolean visible)
    {
        if (visible)
        {
            tabbedPane.setSelectedIndex(0);

            if (!userChangedSelection)
            {
                selectRecordedCheckBox.setSelected(isRetainedSizesEnabledInSettings());
            }

            boolean unreferencedRemovalAllowed = isUnreferencedRemovalAllowed();
            // The primitive-data box is shown when either kind of removal is allowed; the
            // unreferenced-objects note is shown only when full removal is allowed.
            recordPrimitiveCheckBox.setVisible(unreferencedRemovalAllowed || isWeakRemovalAllowed());
            unreferencedObjectsNote.setVisible(unreferencedRemovalAllowed);

            // Enablement and texts are refreshed on every showing, so they follow the current
            // settings rather than the settings at creation time.
            updateRetainedSizesEnabled();
            updateTexts();

            // The visibility changes above alter the layout, so it is invalidated and revalidated
            // before super.onShown.
            invalidateLayout();
            revalidateLayout();
        }

        super.onShown(visible);
    }

    @Override
    protected String getTitle()
    {
        return null;
    }

    @Override
    protected String getOptionsKey()
    {
        return OPTIONS_KEY;
    }

    private boolean isRetainedSizesEnabledInSettings()
    {
        return ((FrontendModel) getApp().getServices().getService(FrontendModel.class)).getSummaryView().isChecked();
    }
}
