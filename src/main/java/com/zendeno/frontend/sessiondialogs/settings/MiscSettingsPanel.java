/*
 * Collects several unrelated preferences on one page: look and feel, toolbar icon size, the
 * external source viewer command, the browser command, hidden messages and window-size memory.
 * onCreated loads every control from the shared settings and lets the look-and-feel and browser
 * sub-panels load themselves. isDataValid writes the values back and applies a changed icon size
 * at once; it returns the combined result of the two sub-panels' apply calls. Buttons open the
 * hidden messages dialog or clear stored window state, and the clear button is enabled only while
 * remembering sizes is checked.
 */
package com.zendeno.frontend.sessiondialogs.settings;

import com.ui.platform.IconSize;
import com.ui.platform.Platform;
import com.ui.widgets.BasePanel;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.ui.widgets.ToolbarAction;
import com.ui.widgets.WindowStateManager;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.config.ProfilerSettings;
import com.zendeno.frontend.config.WarningConfig;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MiscSettingsPanel extends BasePanel implements ActionListener {
	private static final String MISC_KEY = "zendeno.generalSettings.misc";

	private LookAndFeelPanel lookAndFeelPanel;

	private EnumRadioGroup<IconSize> toolbarIconsSelector;
	private BrowserCommandPanel browserPanel;
	private CompactTextArea viewerCommandArea;
	private JTextField viewerCommandField;
	private JButton hiddenMessagesButton;
	/**
	 * Created on the first click that finds hidden messages, then reused on later clicks.
	 */
	private HiddenMessagesPanel hiddenMessagesDialog;
	private JCheckBox rememberSizesBox;
	private JButton clearCacheButton;

	public MiscSettingsPanel(GeneralSettingsDialog pageContainer) {
		super(pageContainer);
		initComponents();
	}

	public MiscSettingsPanel() {
		super(null);
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == hiddenMessagesButton) {
			// A message counts as hidden when its config is disabled. The loop does not stop at
			// the first match, which gives the same result.
			boolean hasHidden = false;
			for (WarningConfig warningConfig : ApplicationContext.getInstance().getSettings().getMessageFlagsMap()
					.values()) {
				if (!warningConfig.isEnabled()) {
					hasHidden = true;
				}
			}
			// With nothing hidden, an information message is shown instead, so the dialog is never
			// opened empty.
			if (!hasHidden) {
				FrontendApplication.showMessage(getOwner(), "Currently all messages are shown.",
						JOptionPane.INFORMATION_MESSAGE);
			} else {
				if (hiddenMessagesDialog == null)
					hiddenMessagesDialog = new HiddenMessagesPanel(getOwner());
				hiddenMessagesDialog.setVisible(true);
			}
		}
	}

	@Override
	protected void onCreated() {
		ProfilerSettings settings = ApplicationContext.getInstance().getSettings();
		lookAndFeelPanel.loadSelection();
		toolbarIconsSelector.select(settings.getIconMode());
		browserPanel.loadValues();
		viewerCommandField.setText(settings.getExternalSourceViewerCommand());
		rememberSizesBox.setSelected(settings.isRememberWindowSizes());
		// Must follow setSelected on the check box above, so the button state matches the loaded
		// value.
		updateCacheButtonState();
	}

	@Override
	public boolean isDataValid() {
		// The notice appears only when the selection differs from the active one, and it comes
		// before applySelection runs.
		if (lookAndFeelPanel.isModified()) {
			FrontendApplication.showMessage(getOwner(), "The selected look and feel will be activated when ZendeNo is restarted.", JOptionPane.INFORMATION_MESSAGE);
		}

		ProfilerSettings settings = ApplicationContext.getInstance().getSettings();
		// Trimmed, so a blank field is stored as an empty string, the case the help text describes
		// as using the internal source viewer.
		settings.setExternalSourceViewerCommand(viewerCommandField.getText().trim());

		IconSize currentIconMode = settings.getIconMode();
		IconSize selectedIconMode = toolbarIconsSelector.getSelectedValue();
		// Only a changed size is written. It is also pushed to ToolbarAction and the buttons are
		// refreshed at once, so it takes effect without a restart.
		if (currentIconMode != selectedIconMode) {
			settings.setIconMode(selectedIconMode);
			ToolbarAction.setSizeMode(null, selectedIconMode);
			ToolbarAction.refreshButtons(null);
		}

		settings.setRememberWindowSizes(rememberSizesBox.isSelected());

		// The && short-circuits. If applySelection returns false, browserPanel.saveValues is not
		// called and the browser command is not stored. The settings written above are kept either
		// way.
		return  lookAndFeelPanel.applySelection() && browserPanel.saveValues();
	}

	protected void initComponents() {
		createComponents();
		layoutPanel();
		addListeners();
	}

	private void createComponents() {
		lookAndFeelPanel = new LookAndFeelPanel();
		LafUtils.setTitledBorder(lookAndFeelPanel, "Look And Feel");

		toolbarIconsSelector = new EnumRadioGroup<IconSize>(IconSize.values());

		viewerCommandField = new JTextField();
		viewerCommandArea = new CompactTextArea();
		viewerCommandArea
				.setText("Enter the start command for an external source viewer with file path $FILE and linenumber $LINE. Leave empty for internal source viewer.\n");
		browserPanel = new BrowserCommandPanel();
		LafUtils.setTitledBorder(browserPanel, "Browser Start Command");

		hiddenMessagesButton = new JButton("Configure Hidden Messages");

		rememberSizesBox = new JCheckBox("Remember window sizes");
		clearCacheButton = new JButton("Clear Cache");
	}

	private void layoutPanel() {
		FrontendApplication.setHelpKey(this, MISC_KEY);
		setLayout(new MigLayout("insets 0, fillx", "[][]"));

		// The look-and-feel panel is shown only when the platform does not fix the look and feel
		// and the application is not standalone. It is still created, loaded and applied when
		// hidden.
		if (!Platform.hasFixedLookAndFeel() && !FrontendApplication.getAppConfig().isStandalone())
			add(lookAndFeelPanel, "growx");

		// Cells fill left to right in the "[][]" columns. If present, the look-and-feel panel sits
		// beside the toolbar panel. Hidden messages and window sizes share the next row, and the
		// viewer and browser panels each span a full row.
		add(createToolbarPanel(), "growx, span, wrap");
		add(createHiddenMessagesPanel(), "growx");
		add(createWindowSizesPanel(), "growx, wrap");
		add(createViewerPanel(), "growx, span, wrap");
		add(browserPanel, "growx, span");
	}

	private void addListeners() {
		hiddenMessagesButton.addActionListener(this);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				viewerCommandArea.invalidate();
				validate();
			}
		});
		clearCacheButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Clears the stored window state immediately, independent of whether the dialog is
				// later accepted or cancelled.
				WindowStateManager.clearStoredState();
				FrontendApplication.showMessage(MiscSettingsPanel.this, "The cache of the remebered window sizes has been cleared.", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		rememberSizesBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Toggling the box updates the button at once, before anything is saved.
				updateCacheButtonState();
			}
		});
	}

	private void updateCacheButtonState() {
		clearCacheButton.setEnabled(rememberSizesBox.isSelected());
	}

	private JPanel createViewerPanel() {
		JPanel viewerPanel = LafUtils.createTitledPanel("External Source Viewer");
		viewerPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		viewerPanel.add(viewerCommandArea, gridBagConstraints);
		gridBagConstraints.gridy++;
		viewerPanel.add(viewerCommandField, gridBagConstraints);

		return viewerPanel;
	}

	private JPanel createToolbarPanel() {
		JPanel toolbarPanel = LafUtils.createTitledPanel("Toolbar Icons");
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.Y_AXIS));

		toolbarIconsSelector.addTo(toolbarPanel);
		return toolbarPanel;
	}

	private JPanel createHiddenMessagesPanel() {
		JPanel hiddenMessagesPanel = LafUtils.createTitledPanel("Hidden Messages");
		hiddenMessagesPanel.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		// This later NONE replaces the HORIZONTAL fill set above, so the button keeps its natural
		// width.
		gridBagConstraints.fill = GridBagConstraints.NONE;
		hiddenMessagesPanel.add(hiddenMessagesButton, gridBagConstraints);

		return hiddenMessagesPanel;
	}

	private JPanel createWindowSizesPanel() {
		JPanel windowSizesPanel = LafUtils.createTitledPanel("Window Sizes");
		windowSizesPanel.setLayout(new MigLayout("insets 0", "[][]", "[]"));

		windowSizesPanel.add(rememberSizesBox);
		windowSizesPanel.add(clearCacheButton);

		return windowSizesPanel;
	}
}
