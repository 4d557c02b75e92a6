/*
 * A settings page with two check boxes for the embedded profiling options, grouped in a titled
 * panel. onCreated copies the two flags from the shared settings into the boxes. isDataValid
 * writes both back and always accepts, so the write happens as part of validation rather than in a
 * separate save step. GeneralSettingsDialog adds this page only in standalone mode.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.BasePanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.ProfilerSettings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class JreOptionsPanel extends BasePanel {
	private static final String JVM_OPTIONS_KEY = "zendeno.generalSettings.embeddedOptions";

	private JCheckBox deprecatedJvmpiBox;
	private JCheckBox interpretedModeBox;

	public JreOptionsPanel(GeneralSettingsDialog pageContainer) {
		super(pageContainer);
		initComponents();
	}

	/**
	 * Skips initComponents, so both check boxes stay null on such an instance.
	 */
	public JreOptionsPanel() {
		super(null);
	}

	@Override
	protected void onCreated() {
		// The settings object is fetched again on each call rather than held in a field.
		ProfilerSettings settings = ApplicationContext.getInstance().getSettings();
		deprecatedJvmpiBox.setSelected(settings.isEmbeddedUseJvmpiFor15());
		interpretedModeBox.setSelected(settings.isEmbeddedUseInterpreted());
	}

	@Override
	public boolean isDataValid() {
		ProfilerSettings settings = ApplicationContext.getInstance().getSettings();

		// Besides validating, this stores both flags straight into the shared settings object;
		// saving them to storage is left to the caller.
		settings.setEmbeddedUseJvmpiFor15(deprecatedJvmpiBox.isSelected());
		settings.setEmbeddedUseInterpreted(interpretedModeBox.isSelected());

		return true;
	}

	protected void initComponents() {
		createCheckBoxes();
		layoutComponents();
	}

	private void createCheckBoxes() {
		deprecatedJvmpiBox = new JCheckBox("Use deprecated JVMPI for Java 1.5");
		interpretedModeBox = new JCheckBox("Profile in interpreted mode");
	}

	private void layoutComponents() {
		FrontendApplication.setHelpKey(this, JVM_OPTIONS_KEY);
		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;

		// The option group goes in the first row. The filler below takes the extra vertical space
		// (weighty 1), keeping the group at the top.
		add(createJrePanel(), gridBagConstraints);

		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		add(new JPanel(), gridBagConstraints);
	}

	private JPanel createJrePanel() {
		JPanel jrePanel = new JPanel(new GridBagLayout());

		jrePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("JRE Options"),
				BorderFactory.createEmptyBorder(3, 3, 3, 3)));

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// RELATIVE rows stack each check box under the previous one. With fill NONE, weightx 1 and
		// a NORTHWEST anchor, each box keeps its natural width and sits at the left.
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.weightx = 1.0;
		jrePanel.add(deprecatedJvmpiBox, gridBagConstraints);
		jrePanel.add(interpretedModeBox, gridBagConstraints);

		return jrePanel;
	}
}
