/*
 * List dialog for choosing trigger group IDs, with multiple selection and no filter, plus two
 * radio buttons that decide whether the chosen groups are enabled or disabled; isEnableSelected
 * reports that choice. The radio group is created in createButtons and placed by customizeLayout
 * in the two extra rows. The dialog is hidden rather than disposed, so the same instance and its
 * choices can be shown again.
 */
package com.zendeno.frontend;

import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.ListSelectionDialog;

import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

public class TriggerGroupDialog extends ListSelectionDialog<String> {

	private static final String TRIGGER_GROUPS_KEY = "zendeno.sessions.triggers.enableDisable";
	
	private static final int WIDTH = 350;
	private static final int HEIGHT = WIDTH;

	private enum TriggerGroupMode {
		ENABLE("Enable trigger groups"),
		DISABLE("Disable trigger gruops"),
		;

		private String label;
		
		private TriggerGroupMode(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

	}

	private EnumRadioGroup<TriggerGroupMode> modeSelector;

	public TriggerGroupDialog(SessionWindow frame) {
		// The SessionWindow is only used for its window, which becomes the dialog's parent.
		super(frame.getWindow(), null, "Select Trigger Group IDs", "Available trigger group IDs:", WIDTH, HEIGHT);
	}
	
	public boolean isEnableSelected() {
		return modeSelector.getSelected() == TriggerGroupMode.ENABLE;
	}
	
	@Override
	protected boolean isDisposeOnHide() {
		return false;
	}

	@Override
	protected int getSelectionMode() {
		return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}

	@Override
	protected String getHelpKey() {
		return TRIGGER_GROUPS_KEY;
	}

	@Override
	protected void createButtons() {
		super.createButtons();

		modeSelector = new EnumRadioGroup<TriggerGroupMode>(TriggerGroupMode.values());
	}

	@Override
	protected String getExtraRowConstraints()
	{
		// Two extra rows with no gap between them, one for each radio button added in
		// customizeLayout.
		return "[]0[]";
	}

	@Override
	protected void customizeLayout(JPanel mainPanel) {
		mainPanel.add(modeSelector.getButton(TriggerGroupMode.ENABLE), "wrap");
		mainPanel.add(modeSelector.getButton(TriggerGroupMode.DISABLE), "wrap");
	}
	
	@Override
	protected boolean isFilterEnabled() {
		return false;
	}
	
}
