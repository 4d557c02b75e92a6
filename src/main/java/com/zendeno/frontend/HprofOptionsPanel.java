/*
 * Dialog that asks how an HPROF snapshot should be processed. One box removes unreferenced and
 * weakly referenced objects. A second box, for retained sizes, can be used only while the first is
 * checked. Both boxes start checked. createButtons creates the widgets, addListeners connects
 * them, and createContent places them in a single column.
 */
package com.zendeno.frontend;

import com.ui.widgets.ButtonDialog;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.ValidatingPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class HprofOptionsPanel extends ButtonDialog
{
	public static final String SAVING_KEY = "zendeno.sessions.saving";
	private static final int PREFERRED_HEIGHT = 400;

    private JCheckBox removeUnreferencedBox;
    private CompactTextArea description;
    private JCheckBox retainedSizeBox;

	public HprofOptionsPanel(SessionWindow owner)
	{
		super(owner.getFrame());
		initDialog();
	}

	public boolean isRemoveUnreferenced()
	{
		return removeUnreferencedBox.isSelected();
	}

	public boolean isCalculateRetained()
	{
		// Returns false whenever removal is off, even if the retained box is still checked,
		// because the retained calculation needs that removal; for example, removal off with
		// retained checked gives false.
		return retainedSizeBox.isSelected() && removeUnreferencedBox.isSelected();
	}

    @Override
    protected String getDialogTitle()
    {
		return "HPROF options";
	}

    @Override
    protected String getHelpKey()
    {
		return SAVING_KEY;
	}

    @Override
    protected void createButtons()
    {
		super.createButtons();
		removeUnreferencedBox = new JCheckBox("Remove unreferenced and weakly referenced objects", true);
		description = new CompactTextArea();
		description.setText("All objects that are completely unreferenced, objects that are only referenced through " +
				"soft, weak or phantom references as well as objects that are queued for finalization " +
				"will be removed from the heap snapshot. This is required for the retained size calculation.");
		retainedSizeBox = new JCheckBox("Calculate retained sizes", true);
		// Sets the retained box's enabled state as soon as it is created, so it matches the
		// initially checked removal box.
		updateRetainedEnabled();
	}

    @Override
    protected void addListeners()
    {
		super.addListeners();
		// Every toggle of the removal box recomputes whether the retained box can be used.
		removeUnreferencedBox.addActionListener(new ActionListener()
		{
            public void actionPerformed(ActionEvent event)
            {
				updateRetainedEnabled();
			}
		});
	}

	private void updateRetainedEnabled()
	{
		retainedSizeBox.setEnabled(removeUnreferencedBox.isSelected());
	}

    @Override
    protected JComponent createContent()
    {
		// Three rows: the removal box, then the description with a 6-pixel gap above and room to
		// grow, then the retained box 8 pixels below.
		JPanel panel = new ValidatingPanel(new MigLayout("insets 0, wrap", "[grow]", "[]6[grow]8[]"));
		panel.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Overhead Options"),
			BorderFactory.createEmptyBorder(3, 3, 3, 3))
		);

		panel.add(removeUnreferencedBox);
		// The description is indented by CHECKBOX_WIDTH so that it lines up under the check box
		// text rather than the box.
		panel.add(description, "grow, gapleft " + CHECKBOX_WIDTH);
		panel.add(retainedSizeBox);
		return panel;
	}

    @Override
    protected int getBaseWidth()
    {
        // The width is taken from the 400 constant.
        return PREFERRED_HEIGHT;
    }

    @Override
    protected int getBaseHeight()
    {
        return -1;
    }
}
