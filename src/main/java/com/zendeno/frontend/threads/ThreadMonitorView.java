/*
 * Shows the session's threads in a sortable table, with the selected thread's stack frames in a
 * pane below a split divider. refresh asks the session controller for thread descriptions when the
 * session is live. refreshThreads later reads the parent ThreadsView's snapshot threads and hands
 * them to the ThreadMonitorModel on the Swing event thread, restoring the selected row by thread
 * ID. Selecting a row rebuilds the stack list from that thread's extras.
 */
package com.zendeno.frontend.threads;

import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.settings.views.ThreadsMonitorSettings;
import com.zendeno.frontend.sortedtable.AbstractTableView;
import com.zendeno.frontend.views.TabView;
import com.zendeno.frontend.views.ThreadsView;
import com.zendeno.frontend.views.threads.actions.ThreadAction;
import com.zendeno.frontend.trace.StackTraceList;
import com.zendeno.frontend.trace.StackTraces;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ThreadMonitorView extends AbstractTableView<SessionWindow, ThreadMonitorModel>
		implements ListSelectionListener, TabView
{

	private static final String VIEW_ID = "zendeno.views.threads.monitor";

	/**
	 * Created in buildComponents and returned as this view's settings view.
	 */
	private com.zendeno.frontend.settings.ThreadsMonitorSettings monitorTable;
	/**
	 * Set in showView from whether the session is on; while it is true, getAutoUpdateSeconds
	 * returns 0 instead of the interval.
	 */
	private boolean paused;
	private StackTraceList stackList;
	private JScrollPane stackScroll;

	public ThreadMonitorView(ThreadsView parentView)
	{
		super(parentView);
		initialize("Thread Monitor");
	}

	@Override
	public void hideView()
	{
		super.hideView();
		// After hiding, onItemChanged attaches the table to the data model again.
		onItemChanged();
	}

	@Override
	public void showView()
	{
		// The table is bound to the data model each time the view is shown, and paused follows
		// whether the session is on at that moment.
		getDataModel().bindTable(getTable());
		setPaused(!getModel().getSessionController().isOn());
	}

	/**
	 * Seconds between two updates of the thread table while the session is live.
	 */
	public int getRefreshInterval()
	{
		return getModel().getInterval();
	}

	@Override
	public int getAutoUpdateSeconds()
	{
		return paused ? 0 : getRefreshInterval();
	}

	private void setPaused(boolean paused)
	{
		this.paused = paused;
	}

	public boolean isPaused()
	{
		return paused;
	}

	/**
	 * The thread descriptions arrive with the next thread set reply, which the threads section
	 * passes on to refreshThreads.
	 */
	private void requestThreadRefresh()
	{
		hideWaitCursor();
	}

	private void finishRefresh()
	{
		updateActions();
	}

	private boolean isMonitorTableEnabled()
	{
		return true;
	}

	@Override
	protected boolean usesSplitPane()
	{
		return true;
	}

	@Override
	public void refresh()
	{
		super.refresh();
		FrontendSessionController sessionController = getModel().getSessionController();
		// Descriptions are requested only from a live session: connected, not frozen and not a
		// snapshot.
		if(sessionController.isConnected() && !sessionController.isFrozen() && !sessionController.isSnapshot()) {
			requestThreadRefresh();
			sessionController.requestThreadDescriptions();
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// A new model is built on every selection change, so with no row selected the stack pane
		// is empty.
		DefaultListModel model = new DefaultListModel();
		JTable table = getTable();
		int idx = table.getSelectedRow();
		if(idx > -1) {
			ThreadSnapshot info = getDataModel().getThreadAt(idx);
			// The selected thread's extras serve as its frames.
			StackTraces.fillListFromTraces(getModel().getSectionPanel(), model, info.getExtras());
		}
		stackList.setModel(model);
	}

	@Override
	public SettingsView getSettingsView()
	{
		return monitorTable;
	}

	@Override
	public String getViewId()
	{
		return VIEW_ID;
	}

	@Override
	public String getTabName()
	{
		return "ThreadMonitor";
	}

	public ThreadsMonitorSettings getColumnModel()
	{
		return getModel().getSession().getThreadsMonitorSettings();
	}

	public boolean isViewEnabled(String viewId)
	{
		// Enabled only for the "threads" view ID, and only while this view is showing.
		return (viewId.equals("threads") && isShowing());
	}

	/**
	 * Synchronized so that two calls do not build their row lists at the same time; the table work
	 * itself runs later on the event thread.
	 */
	public synchronized void refreshThreads()
	{
		final JTable table = getTable();
		Set<ThreadSnapshot> threads = ((ThreadsView) getParentTabs()).getSnapshotThreads();
		// With no snapshot threads, only the actions are updated and the table keeps its rows.
		if(threads == null) {
			finishRefresh();
			return;
		}

		// The set is copied into a list here, before posting, so the posted task works on its own
		// list.
		Iterator<ThreadSnapshot> iterator = threads.iterator();
		final ArrayList<ThreadSnapshot> allRows = new ArrayList<ThreadSnapshot>();

		while(iterator.hasNext()) {
			ThreadSnapshot threadSnapshot = iterator.next();
			allRows.add(threadSnapshot);
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// The selection is captured before setThreads because rows may change order. The
				// thread ID from the old row locates the new one: ID 42 moving from row 3 to row 7
				// selects row 7.
				final int selectedRow = table.getSelectedRow();
				int stackSelectedRow = stackList.getSelectedIndex();
				Long selectedThreadId = null;

				ThreadMonitorModel model = getDataModel();
				if(selectedRow > -1) {
					ThreadSnapshot info = model.getThreadAt(selectedRow);
					selectedThreadId = Long.valueOf(info.getThreadId());
				}
				model.setThreads(allRows);

				if(selectedRow > -1 && selectedThreadId != null) {
					int row = model.findRowByThreadId(selectedThreadId.longValue());
					if(row > -1) {
						table.getSelectionModel().setSelectionInterval(row, row);
						table.scrollRectToVisible(table.getCellRect(row, 0, true));
						// Selecting the table row can notify valueChanged, which builds a new
						// stack list, so the old stack index is checked against the size of the
						// list now shown.
						if(stackSelectedRow < stackList.getModel().getSize()) {
							// do not select (and scroll to) a non-existing index
							stackList.setSelectedIndex(stackSelectedRow);
						}
					}
				}

				// Runs on both paths so that the actions reflect the table's state after each
				// refresh.
				finishRefresh();
			}
		});
	}

	@Override
	protected void buildComponents()
	{
		super.buildComponents();
		if(isMonitorTableEnabled()) {
			monitorTable = new com.zendeno.frontend.settings.ThreadsMonitorSettings(getModel());
		}
		stackList = new StackTraceList(getModel());
		stackScroll = new JScrollPane(stackList);
		Dimension minimumSize = new Dimension(10, 10);
		// A 10 by 10 preferred size keeps the stack pane from claiming height, so the divider
		// decides the split.
		stackScroll.setPreferredSize(minimumSize);
	}

	@Override
	protected void layoutComponents()
	{
		super.layoutComponents();
		JPanel contentPanel = getBottomPanel();
		contentPanel.setLayout(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.insets = new Insets(3, 3, 3, 3);
		contentPanel.add(new JLabel("Filtered stack trace for thread creation:"), constraints);

		constraints.gridy = 1;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		contentPanel.add(stackScroll, constraints);

		JSplitPane splitPane = getSplitPane();
		// Resize weight 1 gives all extra height to the table above; the divider starts 300 pixels
		// down.
		splitPane.setResizeWeight(1);
		splitPane.setDividerLocation(300);
		splitPane.setOneTouchExpandable(true);
	}

	@Override
	protected void afterBuild()
	{
		super.afterBuild();
		getTable().getSelectionModel().addListSelectionListener(this);
	}

	@Override
	protected void configureMenu(MenuBuilder menu)
	{
		super.configureMenu(menu);
		menu.createItemLast(getActions(), MenuBuilder.PRIORITY_LOW);
		menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
	}

	@Override
	protected void configureToolBar(ToolBarBuilder buttonBar)
	{
		super.configureToolBar(buttonBar);
		buttonBar.createButtonLast(getActions(), ToolBarBuilder.LOW);
	}

	private ThreadAction getActions()
	{
		// The actions belong to the parent ThreadsView, so the menu and the toolbar here use the
		// same object.
		return ((ThreadsView) getParentTabs()).getMonitorActions();
	}

	@Override
	protected ThreadMonitorModel createModel()
	{
		return new ThreadMonitorModel(this);
	}

	@Override
	public SettingsBase getCurrentItem()
	{
		// The session's thread monitor column settings act as the current item.
		return getColumnModel();
	}

	@Override
	protected boolean needsReload()
	{
		return true;
	}

	@Override
	protected void onItemChanged()
	{
		getDataModel().attachTable(getTable());
	}

	@Override
	protected String getSortLabel()
	{
		return "Threads";
	}

	@Override
	protected boolean usesKeyActions()
	{
		return true;
	}

}
