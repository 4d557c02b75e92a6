/*
 * Status bar for a profiling session. It shows an overhead notice, three clickable icons for
 * allocation recording, CPU recording and triggers, an auto-update indicator, the elapsed time and
 * the connection state. The three bound actions report recording and enabled changes through
 * propertyChange, which refreshes the matching icon's look and tooltip. Auto-update is shown, and
 * a click on it triggers the updater, only in the profiling state and only when the updater
 * reports a positive interval. setState and the update methods need the labels from createLabels
 * to exist.
 */
package com.zendeno.frontend;

import com.zendeno.frontend.actions.ToggleTriggersAction;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.recording.RecordAction;
import com.zendeno.frontend.views.memory.recording.RecordStatus;
import com.zendeno.frontend.window.ModelPanelBase;
import com.zendeno.frontend.ui.DockableView;
import com.ui.widgets.IconUtils;
import com.ui.widgets.ToolbarAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

public class ProfilingStatusBar extends ModelPanelBase implements PropertyChangeListener
{
	public static final int STATE_PROFILING = 1;
	public static final int STATE_DETACHED = 2;
	public static final int STATE_FROZEN = 3;
	public static final int STATE_SNAPSHOT = 4;

	private static final Icon OVERHEAD_ICON = FrontendApplication.loadIcon("excessive_overhead_16.png");
	private static final Icon MEMORY_ICON = FrontendApplication.loadIcon("memory_16.png");
	private static final Icon CPU_ICON = FrontendApplication.loadIcon("cpu_16.png");
	private static final Icon TRIGGER_ICON = FrontendApplication.loadIcon("trigger_16.png");
	private static final Icon ATTACHED_ICON = FrontendApplication.loadIcon("attached_16.png");
	private static final Icon DETACHED_ICON = FrontendApplication.loadIcon("detached_16.png");
	private static final Icon FREEZE_ICON = FrontendApplication.loadIcon("freeze_16.png");
	private static final Icon SAVE_ICON = FrontendApplication.loadIcon("save_16.png");
	private static final Icon RELOAD_ICON = FrontendApplication.loadIcon("reload_16.png");

	/**
	 * One of the STATE_ constants; only STATE_PROFILING allows auto-update.
	 */
	private int state;
	private JLabel overheadLabel;
	private JLabel memoryLabel;
	private JLabel cpuLabel;
	private JLabel triggerLabel;
	private JLabel autoUpdateLabel;
	private JLabel timeLabel;
	private JLabel stateLabel;
	/**
	 * Interval cached from the updater, 0 when auto-update is off; the click and hover handlers
	 * check it.
	 */
	private int autoUpdateSeconds;
	private DockableView updater;
	private RecordStatus allocationRecording;
	private RecordAction cpuRecording;
	private ToggleTriggersAction triggerAction;

	public ProfilingStatusBar(SessionWindow window)
	{
		super(window);
		setState(STATE_DETACHED);
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		String name = evt.getPropertyName();
		// Only recording and enabled changes are handled, and the event source decides which of
		// the three icons is refreshed.
		if (name.equals("recording") || name.equals("enabled"))
		{
			Object source = evt.getSource();
			if (source == allocationRecording)
				updateAllocationLabel();
			else if (source == cpuRecording)
				updateCpuLabel();
			else if (source == triggerAction)
                updateTriggerLabel();
		}
	}

	public void triggerAutoUpdate()
	{
		// Does nothing when there is no updater or the cached interval is 0.
		if (autoUpdateSeconds > 0 && updater != null)
			updater.triggerUpdate();
	}

	@Override
	public void setUpdater(DockableView updater)
	{
		this.updater = updater;
		updateAutoUpdateLabel();
	}

	public void updateOverheadLabel(int overheads)
	{
		// Zero hides the notice and removes its icon. The mouse handlers use the presence of that
		// icon to decide whether to react.
		if (overheads == 0)
		{
			overheadLabel.setVisible(false);
			overheadLabel.setIcon(null);
			overheadLabel.setText("");
			overheadLabel.setToolTipText("");
		}
		else
		{
			overheadLabel.setVisible(true);
			// The icon is set only when it is missing, so a hover icon already shown is kept.
			if (overheadLabel.getIcon() == null)
				overheadLabel.setIcon(OVERHEAD_ICON);
			// For example, 1 gives "1 overhead hot spot" and 3 gives "3 overhead hot spots".
			overheadLabel.setText(String.valueOf(overheads) + " overhead hot spot" + (overheads == 1 ? "" : "s"));
			overheadLabel.setToolTipText("Click to add detected methods with excessive overhead the list of ignored methods");
		}
	}

	private void openHotSpots()
	{
		// Expects the parent view to be a SessionWindow whose main panel contains a CpuView.
		CpuView hotSpotsView = (CpuView) ((SessionWindow) getParentView()).getMainPanel().findSectionView(CpuView.class);
		hotSpotsView.show();
	}

	public void bindAllocationRecording(RecordStatus actions)
	{
		allocationRecording = actions;
		// The bar listens to the action, refreshes the label now, and makes the label a click
		// target that runs the action.
		actions.addPropertyChangeListener(this);
		updateAllocationLabel();
		memoryLabel.addMouseListener(new ActionHoverListener(actions, memoryLabel));
	}

	public void bindCpuRecording(RecordAction action)
	{
		cpuRecording = action;
		action.addPropertyChangeListener(this);
		updateCpuLabel();
		cpuLabel.addMouseListener(new ActionHoverListener(action, cpuLabel));
	}

	public void bindTriggers(ToggleTriggersAction action)
	{
		triggerAction = action;
		action.addPropertyChangeListener(this);
		updateTriggerLabel();
		triggerLabel.addMouseListener(new ActionHoverListener(action, triggerLabel));
	}

	private void updateAllocationLabel()
	{
		updateLabel(memoryLabel, allocationRecording, "Allocation recording is", "on", "off");
	}

	private void updateCpuLabel()
	{
		updateLabel(cpuLabel, cpuRecording, "CPU recording is", "on", "off");
	}

	private void updateTriggerLabel()
	{
		updateLabel(triggerLabel, triggerAction, "Triggers are", "enabled", "disabled");
	}

	/**
	 * The icon looks active only when the action is both enabled and recording. A disabled action
	 * loses its tooltip. For example, enabled but not recording gives a dimmed icon with the
	 * tooltip "CPU recording is off" and "off" in bold.
	 */
	private void updateLabel(JLabel label, RecordAction action, String recording, String onText, String offText)
	{
		boolean isEnabled = action.isEnabled();
		boolean active = action.isRecording() && isEnabled;
		label.setEnabled(active);
		if (isEnabled)
			label.setToolTipText("<html>" + recording + " <b>" + (active ? onText : offText) + "</b>" + getToolTipSuffix(action));
		else
			label.setToolTipText(null);
	}

	private String getToolTipSuffix(RecordAction action)
	{
		return ". Click to toggle or press" + ToolbarAction.getAcceleratorText(action);
	}

	private void updateAutoUpdateLabel()
	{
		// Outside the profiling state, or with no updater, the interval is forced to 0, which
		// clears the label.
		if (updater != null && state == STATE_PROFILING)
			autoUpdateSeconds = updater.getAutoUpdateSeconds();
		else
			autoUpdateSeconds = 0;

		if (autoUpdateSeconds > 0)
		{
			autoUpdateLabel.setText("Auto-update " + autoUpdateSeconds + " s");
			// The icon and tooltip are set only when the icon is missing, so a refresh does not
			// replace a hover icon.
			if (autoUpdateLabel.getIcon() == null)
			{
				autoUpdateLabel.setIcon(RELOAD_ICON);
				autoUpdateLabel.setToolTipText("Click to update now");
			}
		}
		else
		{
			autoUpdateLabel.setText(" ");
			autoUpdateLabel.setIcon(null);
			autoUpdateLabel.setToolTipText(null);
		}
	}

	/**
	 * While a session is being set up the time and the overhead notice are blank.
	 */
	public void setCleared(boolean cleared)
	{
		if (cleared)
		{
			updateTime(-1);
			updateOverheadLabel(0);
		}
	}

	public String getTimeText()
	{
		return timeLabel.getText();
	}

	public void updateTime(int seconds)
	{
		// -1 blanks the time. When times are hidden, any other value leaves the earlier text
		// unchanged.
		if (seconds == -1)
		{
			timeLabel.setText(" ");
		}
		else if (!FrontendApplication.isTimeHidden())
		{
			StringBuffer buffer = new StringBuffer();
			// Formats as minutes and seconds, each padded to two digits; for example, 125 gives
			// 02:05 and 6000 gives 100:00.
			int minutes = seconds / 60;
			int secs = seconds - minutes * 60;
			if (minutes < 10)
				buffer.append('0');
			buffer.append(minutes);
			buffer.append(':');
			if (secs < 10)
				buffer.append('0');
			buffer.append(secs);
			timeLabel.setText(buffer.toString());
		}
	}

	public void setState(int newState)
	{
		this.state = newState;
		// An unknown value is still stored but leaves the label unchanged; auto-update is then
		// recomputed for the new state either way.
		if (newState == STATE_PROFILING)
		{
			stateLabel.setIcon(ATTACHED_ICON);
			stateLabel.setText("Profiling");
		}
		else if (newState == STATE_DETACHED)
		{
			stateLabel.setIcon(DETACHED_ICON);
			stateLabel.setText("Detached");
		}
		else if (newState == STATE_FROZEN)
		{
			stateLabel.setIcon(FREEZE_ICON);
			stateLabel.setText("Frozen");
		}
		else if (newState == STATE_SNAPSHOT)
		{
			stateLabel.setIcon(SAVE_ICON);
			stateLabel.setText("Snapshot");
		}
		updateAutoUpdateLabel();
	}

	@Override
	protected void createLabels()
	{
		super.createLabels();
		memoryLabel = new JLabel(MEMORY_ICON);
		cpuLabel = new JLabel(CPU_ICON);
		triggerLabel = new JLabel(TRIGGER_ICON);
		// Each sample text fixes the size of its label for the widest content expected.
		overheadLabel = createLabel(200, "10000 overhead hot spots", true);
		overheadLabel.setVisible(false);
		autoUpdateLabel = createLabel(150, "Auto-Update 100 s", true);
		timeLabel = createLabel(60, "99999:99", false);
		stateLabel = createLabel(150, "Detached state", true);
	}

	/**
	 * Measures the label with the sample text and its border, adds 24 pixels when an icon is
	 * expected, and fixes that as both minimum and preferred size. It then blanks the text and
	 * icon, so later content does not change the size.
	 */
	private JLabel createLabel(int width, String text, boolean forIcon)
	{
		JLabel label = new JLabel(text);
		label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED), BorderFactory.createEmptyBorder(0, 3, 0, 3)));
		Dimension size = label.getPreferredSize();
		// leave room for an icon
		if (forIcon)
			size.width += 24;
		label.setMinimumSize(size);
		label.setPreferredSize(size);
		label.setIconTextGap(8);
		label.setIcon(null);
		label.setText(" ");
		return label;
	}

	@Override
	protected void customizeLayout(GridBagConstraints constraints)
	{
		constraints.fill = GridBagConstraints.NONE;
		// The icon panel's height is capped at 2 pixels below the memory label's preferred height.
		JPanel iconPanel = new JPanel(new MigLayout("insets 0 5 0 5, nogrid, hmax " + (memoryLabel.getPreferredSize().height - 2)));
		// Components are placed left to right in adjacent grid columns, starting at the column the
		// caller set.
		add(overheadLabel, constraints);
		constraints.gridx++;

		iconPanel.add(memoryLabel);
		iconPanel.add(cpuLabel);
		iconPanel.add(triggerLabel);
		iconPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		add(iconPanel, constraints);
		constraints.gridx++;

		add(autoUpdateLabel, constraints);
		constraints.gridx++;
		add(timeLabel, constraints);
		constraints.gridx++;
		add(stateLabel, constraints);
		constraints.gridx++;
	}

	@Override
	protected void afterInit()
	{
		super.afterInit();
		overheadLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// Reacts only while the notice is shown, which is when it has an icon.
				if (overheadLabel.getIcon() != null)
					openHotSpots();
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				if (overheadLabel.getIcon() != null)
					overheadLabel.setIcon(IconUtils.getHoverIcon(OVERHEAD_ICON, ProfilingStatusBar.this));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				if (overheadLabel.getIcon() != null)
					overheadLabel.setIcon(OVERHEAD_ICON);
			}
		});
		autoUpdateLabel.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				triggerAutoUpdate();
			}

			@Override
			public void mouseEntered(MouseEvent e)
			{
				// Hover highlighting applies only while auto-update is active.
				if (autoUpdateSeconds > 0)
					autoUpdateLabel.setIcon(IconUtils.getHoverIcon(RELOAD_ICON, ProfilingStatusBar.this));
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				if (autoUpdateSeconds > 0)
					autoUpdateLabel.setIcon(RELOAD_ICON);
			}
		});
	}

	/**
	 * Stores the label's icon when it is constructed, so it must be created after the label has
	 * its normal icon. Hovering swaps in a highlighted copy, and a click runs the action only
	 * while it is enabled.
	 */
	private class ActionHoverListener extends MouseAdapter
	{
		private RecordAction action;
		private JLabel label;
		private Icon icon;

		public ActionHoverListener(RecordAction action, JLabel label)
		{
			this.action = action;
			this.label = label;
			this.icon = label.getIcon();
		}

		@Override
		public void mouseClicked(MouseEvent event)
		{
			if (action.isEnabled())
				action.actionPerformed(new ActionEvent(ProfilingStatusBar.this, 0, null));
		}

		@Override
		public void mouseEntered(MouseEvent e)
		{
			label.setIcon(IconUtils.getHoverIcon(icon, ProfilingStatusBar.this));
		}

		@Override
		public void mouseExited(MouseEvent e)
		{
			label.setIcon(icon);
		}
	}
}
