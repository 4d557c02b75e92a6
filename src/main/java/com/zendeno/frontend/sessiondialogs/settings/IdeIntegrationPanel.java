/*
 * Wraps an IDE selection panel in a titled border as one page of the settings dialog. It registers
 * a help key and pushes the content to the top of the page. It holds no settings of its own, so
 * isDataValid accepts unconditionally.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.BasePanel;
import com.ui.widgets.LafUtils;
import com.zendeno.frontend.FrontendApplication;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class IdeIntegrationPanel extends BasePanel {
	private static final String IDE_SETTINGS_KEY = "zendeno.generalSettings.ide";

	private IdeSelectionPanel integrationPanel;

	public IdeIntegrationPanel(GeneralSettingsDialog pageContainer) {
		super(pageContainer);
		initComponents();
	}
	
	/**
	 * Skips initComponents, so integrationPanel stays null and the panel stays empty.
	 */
	public IdeIntegrationPanel() {
		super(null);
	}

	@Override
	public boolean isDataValid() {
		return true;
	}

	protected void initComponents() {
		createComponents();
		layoutComponents();
	}

	private void createComponents() {
		// getOwner supplies the parent component that the selection panel later passes to
		// installers.
		integrationPanel = new IdeSelectionPanel(getOwner());
		LafUtils.setTitledBorder(integrationPanel, "IDE Integration");
	}

	private void layoutComponents() {
		FrontendApplication.setHelpKey(this, IDE_SETTINGS_KEY);
		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(integrationPanel, gridBagConstraints);

		// The empty filler takes all extra vertical space (weighty 1), so the selection panel
		// stays at the top instead of being centred.
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(new JPanel(), gridBagConstraints);
	}
}
