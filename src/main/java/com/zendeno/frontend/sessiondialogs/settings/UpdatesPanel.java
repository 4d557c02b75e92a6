/*
 * Settings page for the automatic update check, backed by install4j's update schedule registry
 * rather than by the application settings. onCreated selects the registered schedule, treating a
 * missing one as NEVER, and isDataValid writes the selected schedule back and always accepts. The
 * Check Now button runs the update-check action at once, with this panel's dialog as owner.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.BasePanel;
import com.ui.widgets.CompactTextArea;
import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.zendeno.frontend.actions2.CheckForUpdateAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class UpdatesPanel extends BasePanel implements ActionListener {
	private JComboBox scheduleCombo;
	private JButton checkNowButton;

	public UpdatesPanel(GeneralSettingsDialog owner) {
		super(owner);
		initComponents();
	}

	private void initComponents() {
		createComponents();
		layoutPanel();
		addListeners();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == checkNowButton) {
			checkNow();
		}
	}

	@Override
	public void onCreated() {
		UpdateSchedule updateSchedule = UpdateScheduleRegistry.getUpdateSchedule();
		// A missing schedule is shown as NEVER, so the combo starts with a selection and accepting
		// it then registers NEVER.
		if (updateSchedule == null)
			updateSchedule = UpdateSchedule.NEVER;

		scheduleCombo.setSelectedItem(updateSchedule);
	}

	@Override
	public boolean isDataValid() {
		// The cast holds because the combo is filled only from UpdateSchedule.ALL_VALUES.
		UpdateScheduleRegistry.setUpdateSchedule((UpdateSchedule) scheduleCombo.getSelectedItem());
		return true;
	}

	private void createComponents() {
		scheduleCombo = new JComboBox<UpdateSchedule>(UpdateSchedule.ALL_VALUES);
		checkNowButton = new JButton("Check Now");
	}

	private void addListeners() {
		checkNowButton.addActionListener(this);
	}

	private void layoutPanel() {
		// One growing column, with paragraph-sized gaps between the text, schedule and button
		// rows.
		setLayout(new MigLayout("", "[grow]", "[]para[]para[]"));

		add(new CompactTextArea("ZendeNo can check for updated versions of itself automatically. The check will be performed in the background and you will only be notified if a new version is available."), "span, growx, wrap");

		// "split" places the label and the combo in the same cell; "wrap" on the combo ends that
		// row.
		add(new JLabel("Check for updates:"), "split");
		add(scheduleCombo, "wrap");
		add(checkNowButton, "wrap");
	}

	private void checkNow() {
		// Invokes the action directly with a synthetic event whose id is 0 and whose command is
		// null.
		new CheckForUpdateAction(getDialog()).actionPerformed(new ActionEvent(this, 0, null));
	}
}
