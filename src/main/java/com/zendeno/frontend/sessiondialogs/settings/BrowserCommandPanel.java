/*
 * Edits the browser start command inside a settings page. loadValues copies the stored command
 * from the application-wide settings into a text field. saveValues trims the field, stores the
 * result back and also passes it to the platform layer, so the owner calls loadValues to fill the
 * panel and saveValues to apply it. A resize listener lays out the wrapped help text again.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.platform.Platform;
import com.ui.widgets.CompactTextArea;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class BrowserCommandPanel extends JPanel {
	private CompactTextArea commandHelpArea;
	private JTextField commandField;

	public BrowserCommandPanel() {
		setLayout(new GridBagLayout());

		commandField = new JTextField(" ");

		commandHelpArea = new CompactTextArea();
		commandHelpArea
				.setText("Enter the command to start your browser with URL $URL. Leave empty for system default setting.\n");

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(commandHelpArea, gridBagConstraints);
		// The same constraints are reused with only the row advanced, so the field sits directly
		// under the help text and stretches the same way.
		gridBagConstraints.gridy++;
		add(commandField, gridBagConstraints);

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				// Marks the help text as needing layout, so validate lays it out again at the new
				// width.
				commandHelpArea.invalidate();
				validate();
			}
		});
	}

	public void loadValues() {
		commandField.setText(ApplicationContext.getInstance().getSettings().getBrowserCommand());
	}

	public boolean saveValues() {
		// Surrounding whitespace is dropped, so a field of only spaces is stored as an empty
		// string, the case the help text describes as the system default.
		String v = commandField.getText().trim();
		ApplicationContext.getInstance().getSettings().setBrowserCommand(v);
		Platform.setSystemBrowserCommand(v);
		// Never rejects input; the result only feeds the caller's combined check.
		return true;
	}
}
