/*
 * Lets the user pick an IDE from a fixed list and run the matching integration installer. The
 * combo box holds the label constants themselves, and selection checks compare by reference
 * against those constants, so the labels act as keys. Choosing any entry but the placeholder
 * enables the Integrate button. Pressing it maps the label to an installer built with an integer
 * code, runs it against the parent component, flushes the installer's preferences, saves the
 * application settings and sets the integrated flag.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.widgets.CompactTextArea;
import com.zendeno.frontend.ide.integration.AbstractInstaller;
import com.zendeno.frontend.ide.integration.EclipseInstaller;
import com.zendeno.frontend.ide.integration.IntelliJIntegration;
import com.zendeno.frontend.ide.integration.JBuilderIntegration;
import com.zendeno.frontend.ide.integration.JDeveloperInstaller;
import com.zendeno.frontend.ide.integration.NetBeansIntegration;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class IdeSelectionPanel extends JPanel implements ActionListener {
	/**
	 * Shown first, and the only entry that leaves the Integrate button disabled.
	 */
	private static final String NO_IDE_LABEL = "[Select an IDE]";

	private static final String NETBEANS_6_LABEL = "Netbeans IDE 6.x";

	private static final String ECLIPSE_2_LABEL = "Eclipse 2.x";
	private static final String WSAD_5_LABEL = "IBM WSAD 5.x";
	private static final String RAD_6_LABEL = "IBM RAD 6.x";

	private static final String ECLIPSE_30_LABEL = "Eclipse 3.0";
	private static final String ECLIPSE_31_LABEL = "Eclipse 3.1";
	private static final String ECLIPSE_32_LABEL = "Eclipse 3.2";
	private static final String ECLIPSE_33_LABEL = "Eclipse 3.3";
	private static final String ECLIPSE_34_LABEL = "Eclipse 3.4";
	private static final String ECLIPSE_35_LABEL = "Eclipse 3.5";

	private static final String JBUILDER_7_LABEL = "Borland JBuilder 7 to 2005";

	private static final String INTELLIJ_6_LABEL = "IntelliJ IDEA 6.x";
	private static final String INTELLIJ_7_LABEL = "IntelliJ IDEA 7.x";
	private static final String INTELLIJ_8_LABEL = "IntelliJ IDEA 8.x";
	private static final String INTELLIJ_9_LABEL = "IntelliJ IDEA 9.x";

	private static final String JDEVELOPER_10_LABEL = "Oracle JDeveloper 10.1.3";
	private static final String JDEVELOPER_11G_LABEL = "Oracle JDeveloper 11g";

	/**
	 * Display order of the combo. Every entry besides the placeholder needs a branch in
	 * integrateSelectedIde, or integrating it throws. The trailing comma adds no element.
	 */
	private static final String[] IDE_CHOICES = new String[] {
			NO_IDE_LABEL, 
			
			INTELLIJ_9_LABEL,
			INTELLIJ_8_LABEL,
			INTELLIJ_7_LABEL,
			INTELLIJ_6_LABEL,
			
			ECLIPSE_35_LABEL,
			ECLIPSE_34_LABEL,
			ECLIPSE_33_LABEL,
			ECLIPSE_32_LABEL,
			ECLIPSE_31_LABEL,
			ECLIPSE_30_LABEL,
			ECLIPSE_2_LABEL, 
			WSAD_5_LABEL,
			RAD_6_LABEL,

			JBUILDER_7_LABEL, 
			
			JDEVELOPER_11G_LABEL, 
			JDEVELOPER_10_LABEL, 
			
			NETBEANS_6_LABEL, 
			
	};

	public static final String INTEGRATION_HINT = "To integrate ZendeNo with an IDE, choose the target "
			+ "IDE and click on \"Integrate\" below.\n";

	/**
	 * Stored as given and handed to each installer's initialize call.
	 */
	private Component parentComponent;

	private JButton integrateButton;
	private JComboBox ideCombo;

	private CompactTextArea hintArea;

	/**
	 * Set to true after the first completed integration; nothing resets it.
	 */
	private boolean integrated;

	public IdeSelectionPanel(Component parent) {
		parentComponent = parent;
		createComponents();
		layoutPanel();
		addListeners();
	}

	/** @return whether the placeholder entry is selected instead of an IDE */
	public boolean isNoIdeSelected() {
		// Reference comparison works because the combo was built from IDE_CHOICES, so its items
		// are these same string objects.
		return ideCombo.getSelectedItem() == NO_IDE_LABEL;
	}

	public boolean isIntegrated() {
		return integrated;
	}

	/**
	 * The combo and the button both route here through addListeners, and the event source decides
	 * the action.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == integrateButton) {
			integrateSelectedIde();
		} else if (source == ideCombo) {
			// Enablement follows every combo change; for example, choosing the placeholder again
			// disables the button.
			integrateButton.setEnabled(ideCombo.getSelectedItem() != NO_IDE_LABEL);
		}
	}

	protected void onShown() {

	}

	public boolean isInputValid() {
		return true;
	}

	protected void refresh() {
		createComponents();
		layoutPanel();
	}

	private void createComponents() {
		integrateButton = new JButton("Integrate");
		ideCombo = new JComboBox(IDE_CHOICES);
		// Starts disabled to match the placeholder, which the combo selects first.
		integrateButton.setEnabled(false);

		hintArea = new CompactTextArea();
		hintArea.setText(INTEGRATION_HINT);
	}

	private void layoutPanel() {
		setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		// The constraints object is reused, so inset values carry into the next add. The combo
		// gets bottom 3 and right 5; the button resets right to 0 but keeps bottom 3.
		gridBagConstraints.insets.bottom = 0;
		add(hintArea, gridBagConstraints);

		gridBagConstraints.gridy++;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets.bottom = 3;
		gridBagConstraints.insets.right = 5;
		add(ideCombo, gridBagConstraints);

		gridBagConstraints.gridy++;
		// No horizontal stretch: the button keeps its natural size, anchored left by NORTHWEST.
		gridBagConstraints.weightx = 0.0;
		gridBagConstraints.insets.right = 0;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		add(integrateButton, gridBagConstraints);
	}

	private void addListeners() {
		ideCombo.addActionListener(this);
		integrateButton.addActionListener(this);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				hintArea.invalidate();
				validate();
			}
		});
	}

	private void integrateSelectedIde() {
		String selectedIdeName = (String) ideCombo.getSelectedItem();

		// Repeats the disabled-button rule in case the method is reached with the placeholder
		// selected.
		if (selectedIdeName == NO_IDE_LABEL)
			return;

		AbstractInstaller installer;

		// Each label maps to one installer class and integer code; for example, WSAD_5_LABEL
		// selects EclipseInstaller(2). A label not from IDE_CHOICES matches no reference and
		// reaches the exception.
		if (selectedIdeName == NETBEANS_6_LABEL)
			installer = new NetBeansIntegration(1);
		else if (selectedIdeName == ECLIPSE_2_LABEL)
			installer = new EclipseInstaller(1);
		else if (selectedIdeName == WSAD_5_LABEL)
			installer = new EclipseInstaller(2);
		else if (selectedIdeName == RAD_6_LABEL)
			installer = new EclipseInstaller(7);
		else if (selectedIdeName == ECLIPSE_30_LABEL)
			installer = new EclipseInstaller(3);
		else if (selectedIdeName == ECLIPSE_31_LABEL)
			installer = new EclipseInstaller(4);
		else if (selectedIdeName == ECLIPSE_32_LABEL)
			installer = new EclipseInstaller(5);
		else if (selectedIdeName == ECLIPSE_33_LABEL)
			installer = new EclipseInstaller(6);
		else if (selectedIdeName == ECLIPSE_34_LABEL)
			installer = new EclipseInstaller(8);
		else if (selectedIdeName == ECLIPSE_35_LABEL)
			installer = new EclipseInstaller(9);
		else if (selectedIdeName == JBUILDER_7_LABEL)
			installer = new JBuilderIntegration(1);
		else if (selectedIdeName == INTELLIJ_6_LABEL)
			installer = new IntelliJIntegration(1);
		else if (selectedIdeName == INTELLIJ_7_LABEL)
			installer = new IntelliJIntegration(2);
		else if (selectedIdeName == INTELLIJ_8_LABEL)
			installer = new IntelliJIntegration(3);
		else if (selectedIdeName == INTELLIJ_9_LABEL)
			installer = new IntelliJIntegration(4);
		else if (selectedIdeName == JDEVELOPER_10_LABEL)
			installer = new JDeveloperInstaller(1);
		else if (selectedIdeName == JDEVELOPER_11G_LABEL)
			installer = new JDeveloperInstaller(2);
		else
			throw new RuntimeException("unknown IDE");

		// Runs initialize with the parent component, then flushes the installer's preferences,
		// then saves the application settings. If any call throws, integrated stays unchanged.
		installer.initialize(parentComponent);
		installer.flushPreferences();
		ApplicationContext.getInstance().saveSettings();

		integrated = true;
	}
}
