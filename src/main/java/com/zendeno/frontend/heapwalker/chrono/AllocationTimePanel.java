/*
 * Shows a white panel whose sentence, with an inline icon button, asks the user to enable
 * allocation time recording. A click on the button runs promptEnableRecording. That method either
 * explains that the feature must be turned on in the profiling settings before profiling again,
 * or, when the user picks the first option, turns the feature on in the current session and
 * applies the settings.
 */
package com.zendeno.frontend.heapwalker.chrono;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.allocations.view.HeapChronoView;
import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.view.action.HeapViewAction;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.memory.views.HeapViewPanel;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.app.ui.menu.MenuBuilder;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.MessageDialogs;
import com.ui.widgets.ToolbarAction;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AllocationTimePanel extends BaseTreeView
{
	public static final String NO_CHRONO_NOTICE_KEY = "noChronoNotice";

	private static final Icon PROFILING_ICON = FrontendApplication.loadIcon("profiling_settings_16.png");
	private ToolbarAction enableRecordingAction;

	public AllocationTimePanel(HeapViewPanel view)
	{
		super(view, false);
		initialize();
	}

	public String getTitle()
	{
		return "zendeno.views.heapwalker.chrono";
	}

	public Icon getIcon()
	{
		return HeapChronoView.ICON;
	}

	/**
	 * These overrides switch off parts the base tree view could supply: false for the button row,
	 * and null for the view action, use action, selection menu and select action.
	 */
	protected boolean showsButtonRow()
	{
		return false;
	}

	protected HeapViewAction getViewAction()
	{
		return null;
	}

	protected void initComponents()
	{
		super.initComponents();

		// The action carries only an icon; the content panel places its button inside the
		// sentence.
		enableRecordingAction = new ToolbarAction() {
			{
				putValue(SMALL_ICON, PROFILING_ICON);
			}

			public void actionPerformed(ActionEvent e)
			{
				promptEnableRecording();
			}
		};
	}

	protected JPanel createContentPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBackground(Color.white);

		// With gridy fixed at 0 and gridx RELATIVE, each add goes to the right of the one before,
		// so the two labels and the button read as one line.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.gridx = GridBagConstraints.RELATIVE;
		c.fill = GridBagConstraints.NONE;

		panel.add(new JLabel("Please enable allocation time recording in the "), c);
		panel.add(ButtonUtils.whitenButton(enableRecordingAction.createButton(false)), c);
		panel.add(new JLabel("  profiling settings in order to view data."), c);
		return panel;
	}

	protected Action createUseAction()
	{
		return null;
	}

	protected MenuBuilder getSelectionData()
	{
		return null;
	}

	public Action getSelectAction()
	{
		return null;
	}

	private void promptEnableRecording()
	{
		SessionWindow frontend = getView().getHeapWalker().getModel();
		// When the controller reports allocation times as unavailable, only a message is shown and
		// the session is left unchanged.
		if (frontend.getSessionController().isAllocationTimeUnavailable()) {
			FrontendApplication.showMessage(frontend.getParentComponent(), "This feature was not enabled in the profiling settings.\n" +
					"Please enable recording of allocation times on the \"Features\" tab\n" +
					"of the profiling settings dialog and profile your application again.", JOptionPane.INFORMATION_MESSAGE);
		}
		else if (FrontendApplication.askOption2(frontend.getParentComponent(), "Would you like to enable allocation time recording for this session?",
				MessageDialogs.OPTIONS, 3) == 0) {

			// Only answer index 0 reaches here; the feature flag and template id are changed on
			// the session before applySettingsIfNeeded runs, so the applied settings include them.
			ProfilingSession session = frontend.getSession();
			session.getFeatures().setAllocationTimeEnabled(true);
			session.setTemplateId("");

			HeapWalkerView heapWalker = getView().getHeapWalker();
			heapWalker.getModel().applySettingsIfNeeded(heapWalker.getModel().getWindow(), true);
		}
	}
}
