/*
 * Shows recorded trace entries as a tree table, groups them under thread, name and class rows, and
 * exports them as HTML or CSV. Trace entries arrive from the session controller as HistogramReply
 * data. They are stored in traces together with their segment start indices, and the tree is then
 * rebuilt on the Swing event thread. A SessionStatusReply that reports a lock triggers a new trace
 * request. buildRootNodes walks the traces in order with a TraceCursor, skips entries that any
 * hidden-element filter matches, and starts a new group whenever the thread or the owning class
 * changes. Selecting a trace row replays the same thread's entries and exits in its segment to
 * list its callers in the lower pane, and the hidden filters, traces and startTime are shared by
 * tree building, the summary line and export.
 */
package com.zendeno.frontend.cpu.tracer;

import com.ui.widgets.BusyDialogs;
import com.ui.widgets.LafUtils;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.A.A.B.quicksearch.SearchableTreeTable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.RootExpandableRow;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTableCellRenderer;
import com.jidesoft.grid.TreeTableModel;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.HistogramReply;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.ObjectSizeEntry;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.settings.SettingsView;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.CallTracerSettings;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.MethodLabels;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.actions.FindAction;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.sortedtable.HtmlCellWriter;
import com.zendeno.frontend.views.CpuView;
import com.zendeno.frontend.views.SessionFrame;
import com.zendeno.frontend.views.ViewRegistry;
import com.zendeno.frontend.tree.action.CallTracerAction;
import com.zendeno.frontend.tree.action.HideSelectedAction;
import com.zendeno.frontend.tree.action.ShowHiddenAction;
import com.zendeno.frontend.tree.filter.RowFilter;
import com.zendeno.frontend.cpu.tracer.rows.ClassNode;
import com.zendeno.frontend.cpu.tracer.rows.FilterProvider;
import com.zendeno.frontend.cpu.tracer.rows.NameNode;
import com.zendeno.frontend.cpu.tracer.rows.RowNode;
import com.zendeno.frontend.cpu.tracer.rows.ThreadNode;
import com.zendeno.frontend.trace.StackTraceList;
import com.zendeno.frontend.trace.StackTraces;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Registers for trace and status replies, and as a view registry it reports the threads view as
 * enabled while this view is showing.
 */
public class TreeView extends AbstractGraphExporter<SessionWindow> implements DataAvailableListener, ViewRegistry {
	/**
	 * Option key under which the HTML export format records whether every row of the model is
	 * written, rather than only the rows the table lists.
	 */
	private static final String ALL_TRACES_KEY = "allTraces";

	private static final String VIEW_ID = "zendeno.views.cpu.tracer";

	private final static String START_CALL_TRACING = "startCallTracing";
	private final static String STOP_CALL_TRACING = "stopCallTracing";

	private CallTracerAction toggleButton;
	private HideSelectedAction removeAction;
	private ShowHiddenAction hideAction;
	private FindAction exportAction;

	private RecordNoticePanel startButton;
	private RecordNoticePanel stopButton;

	private com.zendeno.frontend.settings.CallTracerSettings toolbarModel;

	private TreeTable2 traceTable;
	private JScrollPane tableScroll;
	/**
	 * Absolute delta of the first visible trace with a nonzero delta, set again by each rebuild;
	 * CSV export reports times relative to it.
	 */
	private long startTime;

	/**
	 * Filters for rows the user hid; a trace that any of them matches is left out of the tree.
	 * updateState clears the list each time it runs.
	 */
	private List<RowFilter> hiddenElements;

	/**
	 * Received trace entries in recorded order; the factory registered below makes every element a
	 * RowNode, so tree code can cast them and find them again by identity.
	 */
	private ObjectSizeEntry[] traces;
	/**
	 * Start indices of the recorded segments within traces; findCallerStack uses them to limit its
	 * replay.
	 */
	private int[] traceBoundaries;
	private StyledLabel summaryLabel;

	private JCheckBox exportAllCheckBox;
	/**
	 * Export position that hasMoreRows keeps between its calls.
	 */
	private Row cursorRow;

	private TracerSummaryModel popupMenu;
	private StackTraceList callerList;
	private JScrollPane listScroll;
	private DefaultOverlayable overlay;

	static {
		// Makes HistogramReply create RowNode entries, so the received entries can be placed
		// directly into the tree as trace rows.
		HistogramReply.setFactory(new HistogramReply.Factory() {
			@Override
			public ObjectSizeEntry create() {
				return new RowNode();
			}
		});
	}

	/**
	 * Casts the result of the provider's copy call to SessionFrame and switches on dynamic
	 * instrumentation before the base class receives it as the model.
	 */
	private static TreeModelHolder<SessionWindow> createModel(CpuView cpuView) {
		SessionFrame model = (SessionFrame) cpuView.getProvider().copy();
		model.setDynamicInstrumentation(true);
		return model;
	}

	public TreeView(CpuView cpuView) {
		super(cpuView, createModel(cpuView));

		initialize("Call Tracer");
	}

	/**
	 * Writes the traces into the snapshot only while the toggle action is not selected; otherwise
	 * the snapshot keeps whatever heap stats it already had.
	 */
	public void writeTraces(Snapshot snapshot) {
		if (!toggleButton.isSelected())
			snapshot.setHeapStats(traces);
	}

	/**
	 * Only replaces the trace array; traceBoundaries and the table are left as they are.
	 */
	public void readTraces(Snapshot s) {
		traces = s.getHeapStats();
	}

	public TreeTable2 getTraceTable() {
		return traceTable;
	}

	public HideSelectedAction getRemoveAction() {
		return removeAction;
	}

	public ShowHiddenAction getHideAction() {
		return hideAction;
	}

	public FindAction getFindAction() {
		return exportAction;
	}

	@Override
	public String getViewId() {
		return VIEW_ID;
	}

	@Override
	public void onEvent(ChartEvent nce) {
		super.onEvent(nce);
		CallTracerSettings csm = getSession();
		// getSession returns null when there is no profiling session, and then no refresh happens.
		if (csm != null) {
			// A settings change carries the class name of the changed settings.
			if (csm.getClass().getName().equals(nce.getMessage())) {
				traceTable.refreshRows();
			}
		}
	}

	/**
	 * Only the threads view is reported as enabled, and only while this component is showing.
	 */
	public boolean isViewEnabled(String viewId) {
		return viewId.equals("threads") && isShowing();
	}

	/**
	 * Dispatches by reply type; replies of any other type are ignored.
	 */
	public synchronized void dataAvailable(DataAvailableEvent event) {
		BaseReply data = event.getData();

		if (data instanceof HistogramReply)
			applyTraces((HistogramReply) data);
		else if (data instanceof SessionStatusReply)
			onTraceStopped((SessionStatusReply) data);
	}

	private void applyTraces(HistogramReply thr) {
		// The fields are set on the calling thread and read later by the runnable, which switches
		// the card and rebuilds the tree on the Swing event thread.
		traces = thr.getEntries();
		traceBoundaries = thr.getIndices();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setCurrentCard("splitPaneEnabled");
				rebuildTree();

				// The cap check is an exact equality: with a cap of 10000, a reply with exactly
				// 10000 entries shows the warning and one with 9999 does not.
				if (traces.length == getSession().getPercentageThreshold()) {
					FrontendApplication.showMessage(
							TreeView.this,
							"The maximum number of recorded call traces has been reached.\nYou can raise this cap in the view settings.",
							JOptionPane.WARNING_MESSAGE);
				}
			}
		});
	}

	private void onTraceStopped(SessionStatusReply ssr) {
		// Traces are requested again only when the status reply reports the session as locked.
		if (ssr.isLocked()) {
			FrontendSessionController sessionController = getModel().getSessionController();
			sessionController.requestTraces();
		}
	}

	/**
	 * Rebuilds the roots from traces and keeps the selection across the rebuild. In the old tree,
	 * the last selected row is mapped to the first visible trace at or after its last descendant
	 * trace. After the rebuild, that trace's new parent chain is climbed back to a row of the same
	 * class as the old selection. Trace rows are the same objects in both trees, so the old-tree
	 * lookup still finds them in traces.
	 */
	private TracerSelection buildTree() {
		Row selectedRow = null;
		Row currentMethod = null;
		Row firstTrace = null;
		int[] sel = traceTable.getSelectedRows();
		if (sel.length > 0) {
			// When several rows are selected, only the last one is carried over.
			selectedRow = traceTable.getRowAt(sel[sel.length - 1]);
			firstTrace = findVisibleTrace(selectedRow);
		}

		List roots = buildRootNodes();

		// The displayed trace total is the sum of the thread rows' counts.
		int count = 0;
		for (Iterator it = roots.iterator(); it.hasNext();) {
			ThreadNode tn = (ThreadNode) it.next();
			count += tn.getCount();
		}

		// walk up from the visible trace to the tree level of the previously selected row
		if (firstTrace != null) {
			currentMethod = firstTrace;
			// For example, if a name row was selected, the climb goes from the trace row to the
			// class row to the name row, and the new name row that holds that trace becomes the
			// selection.
			while (currentMethod.getClass() != selectedRow.getClass())
				currentMethod = (Row) currentMethod.getParent();
		}

		return new TracerSelection(roots, currentMethod, count);
	}

	/**
	 * Groups the visible traces in one pass. A thread change opens a new thread row, and an
	 * owning-class change opens a new class row under the open name row. Grouping is by runs:
	 * threads A, B, A give three thread rows, and classes X, X, Y, X under one thread give three
	 * class rows.
	 */
	private List<ThreadNode> buildRootNodes() {
		List<ThreadNode> roots = new ArrayList<ThreadNode>();

		TraceCursor cursor = new TraceCursor(traces);
		// Reset so that a trace from this rebuild sets it.
		startTime = 0;

		for (int i = 0; i < traces.length; i++) {
			cursor.moveTo(i);

			// Hidden traces are skipped before any grouping, so they neither open rows nor add to
			// counts.
			if (isHidden(cursor.current))
				continue;

			addRootIfNeeded(roots, cursor);
			linkToParent(cursor);

			RowNode node = (RowNode) cursor.current;
			// Every visible trace gets its parent set here, and buildTree relies on that to climb
			// from a trace to its new ancestors.
			node.setParent(cursor.methodNode);
			if (cursor.traceNode != null)
				cursor.traceNode.increment();
			if (cursor.nameNode != null)
				cursor.nameNode.increment();

			// A zero delta leaves startTime open, so the first visible trace with a nonzero delta
			// sets it.
			if (startTime == 0)
				startTime = cursor.current.getAbsoluteDelta();
		}

		return roots;
	}

	/**
	 * Returns the first unhidden trace at or after the row's last descendant trace. It returns
	 * null when the row has no trace, the trace is not in traces, or every later trace is hidden.
	 */
	private RowNode findVisibleTrace(Row currentMethod) {
		RowNode orig = findTraceRow(currentMethod);

		int origIdx = indexOfTrace(orig);
		if (origIdx == -1) {
			System.err.println("ERROR: method row not found in traces");
			return null;
		}

		// Scanning forward means a hidden selection lands on the next visible trace in recorded
		// order, which may belong to another thread.
		for (int i = origIdx; i < traces.length; i++) {
			ObjectSizeEntry curr = traces[i];
			if (!isHidden(curr))
				return (RowNode) curr;
		}

		return null;
	}

	/**
	 * Descends through the last child at each level until it reaches a trace row, so for a group
	 * row the result is its last trace; an empty group gives null.
	 */
	private RowNode findTraceRow(Row currentMethod) {
		Row firstTrace = currentMethod;
		while (!(firstTrace instanceof RowNode)) {
			int count = ((ExpandableRow) firstTrace).getChildrenCount();
			if (count == 0) {
				System.err.println("ERROR: method row not found in traces");
				return null;
			}
			firstTrace = (Row) ((ExpandableRow) firstTrace).getChildAt(count - 1);
		}
		return (RowNode) firstTrace;
	}

	/**
	 * Identity search over the whole array, since trace rows are the array's own objects.
	 */
	private int indexOfTrace(RowNode orig) {
		for (int i = 0; i < traces.length; i++) {
			if (traces[i] == orig)
				return i;
		}
		return -1;
	}

	/**
	 * Each filter is matched against the trace together with the main panel, and the first match
	 * hides it.
	 */
	private boolean isHidden(ObjectSizeEntry curr) {
		if (hiddenElements.size() == 0)
			return false;

		SectionPanel sp = getModel().getMainPanel();
		for (Iterator it = hiddenElements.iterator(); it.hasNext();) {
			RowFilter rf = (RowFilter) it.next();
			if (rf.matches(curr, sp))
				return true;
		}
		return false;
	}

	/**
	 * A new thread row is needed at the first visible trace and whenever the trace's thread id
	 * differs from that of the open thread row.
	 */
	private void addRootIfNeeded(List<ThreadNode> roots, TraceCursor cursor) {
		if (cursor.traceNode != null && cursor.current.getFirst() == cursor.traceNode.getThreadId())
			return;

		startNewRootNode(cursor, roots);
	}

	/**
	 * With no open class row, or when the method's owning class differs from the open one, a new
	 * class row is started; otherwise the trace joins the open class row. An unknown method id is
	 * only reported on standard error.
	 */
	private void linkToParent(TraceCursor cursor) {
		if (cursor.methodNode == null) {
			startMethodNode(cursor);
		} else {
			SectionPanel sp = getModel().getMainPanel();
			long methodId = cursor.current.getSecond();
			MethodInfo2 methodInfo = sp.getEntryMap().get(methodId);
			if (methodInfo == null) {
				System.err.println("ERROR: Unknown method id " + methodId);
			} else {
				ClassInfo classInfo = methodInfo.getOwningClass();
				if (classInfo.equals(cursor.methodNode.getClassInfo()))
					cursor.methodNode.addChild(cursor.current);
				else
					startMethodNode(cursor);
			}
		}
	}

	/**
	 * Trims the open class, name and thread rows, then opens a thread row keyed by the trace's
	 * thread id and time. It clears the name and class rows so that linkToParent starts fresh
	 * groups under the new thread row.
	 */
	private void startNewRootNode(TraceCursor cursor, List<ThreadNode> roots) {
		if (cursor.methodNode != null)
			cursor.methodNode.trim();
		if (cursor.nameNode != null)
			cursor.nameNode.trim();
		if (cursor.traceNode != null)
			cursor.traceNode.trim();

		ObjectSizeEntry current = cursor.current;
		cursor.traceNode = new ThreadNode(current.getFirst(), current.getAbsoluteDelta(), this);
		roots.add(cursor.traceNode);
		cursor.nameNode = null;
		cursor.methodNode = null;
	}

	/**
	 * Opens a class row for the trace's owning class, starting at the cursor index, makes sure a
	 * matching name row is open, and adds the class row to it. When the method id is unknown
	 * nothing changes and the cursor keeps its previous class row.
	 */
	private void startMethodNode(TraceCursor cursor) {
		ObjectSizeEntry current = cursor.current;
		SectionPanel sp = getModel().getMainPanel();
		long methodId = current.getSecond();
		MethodInfo2 methodInfo = sp.getEntryMap().get(methodId);
		if (methodInfo == null) {
			System.err.println("ERROR: Unknown method id " + methodId);
			return;
		}

		if (cursor.methodNode != null) {
			cursor.methodNode.trim();
		}

		if (cursor.nameNode != null) {
			cursor.nameNode.trim();
		}

		ClassInfo classInfo = methodInfo.getOwningClass();
		cursor.methodNode = new ClassNode(classInfo, cursor.traces, cursor.index, current.getAbsoluteDelta());

		startClassNode(classInfo, cursor);

		// When startClassNode cannot resolve the name, the class row goes to the previous name
		// row, or to none right after a thread change.
		if (cursor.nameNode != null)
			cursor.nameNode.addChild(cursor.methodNode);
	}

	/**
	 * The name is the method name of the entry stored under the class's protection-domain id.
	 * Consecutive class rows with the same name share one name row, and each new name row is added
	 * to the open thread row.
	 */
	private void startClassNode(ClassInfo classInfo, TraceCursor cursor) {
		SectionPanel sp = getModel().getMainPanel();
		Long classLoaderId = classInfo.getProtectionDomainId();

		MethodInfo2 classLoaderInfo = sp.getEntryMap().get(classLoaderId);
		if (classLoaderInfo == null) {
			System.err.println("ERROR: Unknown package id " + classLoaderId);
			return;
		}

		String packageName = classLoaderInfo.getMethodName();

		if (cursor.nameNode == null || !cursor.nameNode.getName().equals(packageName)) {
			cursor.nameNode = new NameNode(packageName, cursor.current.getAbsoluteDelta());
			if (cursor.traceNode != null)
				cursor.traceNode.addChild(cursor.nameNode);
		}
	}

	/** A session started: shows the traces of a snapshot, or the start notice for a live session. */
	@Override
	public void startView() {
		super.startView();
		// The traces of a session opened before in this window are not this session's.
		traces = null;
		updateState();
	}

	@Override
	public void reset() {
		super.reset();
		updateState();
	}

	/**
	 * Resets the view for the current session and drops all hidden filters. A snapshot shows its
	 * traces, or requests them when none are loaded yet; otherwise the start notice is shown with
	 * no traces. The toggle action is enabled only when the controller reports no snapshot.
	 */
	private void updateState() {
		hiddenElements.clear();

		FrontendSessionController sessionController = getModel().getSessionController();
		boolean enabled = sessionController.isSnapshot();

		if (enabled) {
			if (traces == null) {
				// When the session starts, the snapshot's connection does not exist yet: the
				// traces are requested when the view is shown.
				if (sessionController.isConnected())
					sessionController.requestTraces();
			} else {
				// A snapshot with loaded traces asks for class information and flushes pending
				// requests before the tree is built and shown.
				sessionController.requestClasses();
				sessionController.flushPendingRequests();

				setCurrentCard("splitPaneEnabled");
				traceTable.setState(buildTree());
				updateSummary();
			}
		} else {
			setCurrentCard(START_CALL_TRACING);
			traces = null;
			traceTable.clearRows();
		}

		toggleButton.setEnabled(!enabled);

		traceTable.updateActionStates();
	}

	@Override
	public void onShown() {
		// Runs updateState again while a snapshot still has no traces, so the request skipped at
		// start can go out once the view is shown.
		super.onShown();
		if (traces == null && getModel().getSessionController().isSnapshot())
			updateState();
		traceTable.updateActionStates();
	}

	@Override
	public void suspendView() {
		super.suspendView();
		toggleButton.deselect();
	}

	@Override
	public void stopView() {
		super.stopView();
		toggleButton.setEnabled(false);
		toggleButton.setSelected(false);
	}

	/**
	 * Only adds the filter; the tree stays unchanged until updateHiddenRows or another rebuild.
	 * The row must be a FilterProvider, and a filter already present by equals is not added twice.
	 */
	public void hideRow(Row row) {
		FilterProvider fp = (FilterProvider) row;
		RowFilter item = fp.getFilter();
		if (!hiddenElements.contains(item))
			hiddenElements.add(item);
	}

	/** Applies the rows hidden since the last rebuild (the hide action hides several at once). */
	public void updateHiddenRows() {
		rebuildTree();
	}

	/** Lets the user bring hidden elements back. */
	public void showHidden() {
		showHiddenDialog();
	}

	/**
	 * The dialog's result is read as soon as setVisible returns. On cancel nothing changes;
	 * otherwise the removed filters are dropped and the tree is rebuilt.
	 */
	public void showHiddenDialog() {
		HiddenElementsDialog dialog = new HiddenElementsDialog(getModel().getFrame(), this);
		dialog.setHiddenElements(hiddenElements);
		dialog.setVisible(true);

		if (dialog.isCancelled())
			return;

		hiddenElements.removeAll(dialog.getRemovedElements());
		rebuildTree();
	}

	/**
	 * Rebuilds the caller chain of the trace at origIdx by replaying the same thread's entries and
	 * exits within its recorded segment. It returns method ids with the innermost caller first,
	 * null when there are no segment boundaries, and an empty array for a top-level call.
	 */
	private long[] findCallerStack(int origIdx) {
		if (traceBoundaries.length == 0)
			return null;

		Stack stack = new Stack();
		long currThread = traces[origIdx].getFirst();

		// find the start of the recorded segment that contains the trace
		int start = traceBoundaries[traceBoundaries.length - 1];
		// Boundaries are segment start indices. With [0, 100, 250] and origIdx 120, replay starts
		// at 100. When no boundary exceeds origIdx, replay starts at the last boundary.
		for (int i = 1; i < traceBoundaries.length; i++) {
			if (traceBoundaries[i] > origIdx) {
				start = traceBoundaries[i - 1];
				break;
			}
		}

		// replay entries and exits of the same thread up to the trace
		for (int i = start; i <= origIdx; i++) {
			ObjectSizeEntry trace = traces[i];
			// Entries before origIdx are replayed, and the trace itself counts only when it is an
			// exit, which pops its own entry. For thread T with entry a, entry b, exit b, entry c,
			// selecting entry c leaves [a], and selecting exit b also leaves [a].
			if (trace.getFirst() == currThread && (i < origIdx || trace.isNegative())) {
				if (trace.isNegative()) {
					// An exit pops only when it matches the top entry, so an exit whose entry lies
					// before the segment start is ignored.
					if (!stack.isEmpty() && trace.getSecond() == ((Long) stack.peek()).longValue())
						stack.pop();
				} else {
					stack.push(trace.getSecond());
				}
			}
		}

		// The stack iterates from bottom to top, so filling the array from the end reverses it:
		// stack [a, b] becomes [b, a].
		long[] ral = new long[stack.size()];
		int i = 0;
		for (Iterator it = stack.iterator(); it.hasNext();) {
			Long id = (Long) it.next();
			ral[ral.length - 1 - i] = id.longValue();
			i++;
		}
		return ral;
	}

	@Override
	public SettingsView getSettingsView() {
		return toolbarModel;
	}

	@Override
	protected void beforeBuild() {
		super.beforeBuild();

		// The actions and the table created here are used by buildComponents, layoutComponents and
		// the menu and toolbar setup.
		toggleButton = new CallTracerAction(this);
		traceTable = new TreeTable2(this);

		removeAction = new HideSelectedAction(traceTable);
		hideAction = new ShowHiddenAction(this);
		exportAction = new FindAction(traceTable);
	}

	@Override
	protected void buildComponents() {
		super.buildComponents();

		// Both notice cards embed the toggle action, so starting and stopping work from the card
		// itself.
		startButton = new RecordNoticePanel(this, toggleButton, "Press", "to start call tracing");
		stopButton = new RecordNoticePanel(this, toggleButton, "Call traces are being recorded. Press",
				"to stop call tracing and show the recorded data.");

		{
			toolbarModel = new com.zendeno.frontend.settings.CallTracerSettings(getModel());
		}

		// The hidden-filter list is first created here; updateState, isHidden and updateSummary
		// all use it.
		hiddenElements = new ArrayList<RowFilter>();
		summaryLabel = new StyledLabel(" ");
		exportAllCheckBox = new JCheckBox("Export all call traces");
		popupMenu = new TracerSummaryModel(this);
		callerList = new StackTraceList(getModel());
		callerList.setModel(new DefaultListModel());
		listScroll = new JScrollPane(callerList);
		// The overlay covers the caller list with a hint until refreshCallers finds a trace row
		// selected.
		overlay = new DefaultOverlayable(listScroll);
		JLabel overlayLabel = new JLabel("Please select a method trace to view the stack trace");
		overlayLabel.setEnabled(false);
		overlay.addOverlayComponent(overlayLabel, 0);
	}

	@Override
	protected void layoutComponents() {
		super.layoutComponents();

		addCard(startButton, START_CALL_TRACING);
		addCard(stopButton, STOP_CALL_TRACING);

		tableScroll = new JScrollPane(traceTable);
		tableScroll.setBorder(null);
		LafUtils.setWhiteViewport(tableScroll);

		JPanel topPanel = getTopPanel();
		topPanel.add(tableScroll, BorderLayout.CENTER);
		topPanel.add(createSummaryPanel(), BorderLayout.NORTH);

		JPanel bottomPanel = getBottomPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(overlay);

		JSplitPane splitPane = getSplitPane();
		// A resize weight of 1 gives all extra height to the top pane with the table, so the
		// caller list keeps its size; the divider starts 400 pixels from the top.
		splitPane.setResizeWeight(1);
		splitPane.setDividerLocation(400);
		splitPane.setOneTouchExpandable(true);
	}

	@Override
	protected boolean usesSplitPane() {
		return true;
	}

	private JPanel createSummaryPanel() {
		JPanel result = new JPanel(new MigLayout("insets 5"));
		result.add(summaryLabel);
		return result;
	}

	@Override
	protected void afterBuild() {
		super.afterBuild();

		FrontendSessionController sessionController = getModel().getSessionController();
		sessionController.addListener(HistogramReply.class, this);
		sessionController.addListener(SessionStatusReply.class, this);

		// Delete hides the selected rows only when no modifier key is held, a row is selected and
		// the table has focus.
		traceTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.getKeyCode() == KeyEvent.VK_DELETE) && (e.getModifiers() == 0)
						&& (traceTable.getSelectedRow() > -1)) {
					if (traceTable.hasFocus()) {
						removeAction.actionPerformed(new ActionEvent(this, 0, null));
					}
				}
			}
		});

		MouseListener ml = createPopupListener(traceTable);
		traceTable.addMouseListener(ml);
		// Listening on the viewport as well lets a popup trigger outside the table's rows open the
		// menu too.
		tableScroll.getViewport().addMouseListener(ml);
	}

	private MouseListener createPopupListener(final JTable table) {
		return new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				handlePopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				handlePopup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				handlePopup(e);
			}

			// Checked on press, release and click because the event that counts as popup trigger
			// differs between platforms. The row under the pointer becomes the only selection
			// before the menu opens.
			private void handlePopup(MouseEvent e) {
				if (!e.isPopupTrigger())
					return;

				int x = e.getX();
				int y = e.getY();

				if (table.isShowing()) {
					int row = table.rowAtPoint(new Point(x, y));
					if (row > -1) {
						table.clearSelection();
						table.getSelectionModel().setSelectionInterval(row, row);
					}

					popupMenu.show(table, x, y);
				}
			}
		};
	}

	@Override
	protected void configureToolBar(ToolBarBuilder tb) {
		super.configureToolBar(tb);

		tb.createButtonLast(toggleButton, ToolBarBuilder.LOW);
		tb.addSpacerLast(ToolBarBuilder.LOW);
		tb.createButtonLast(removeAction, ToolBarBuilder.MIDDLE);
		tb.createButtonLast(hideAction, ToolBarBuilder.MIDDLE);
		tb.addSpacerLast(ToolBarBuilder.MIDDLE);
		tb.createButtonLast(traceTable.getPreviousAction(), ToolBarBuilder.MIDDLE);
		tb.createButtonLast(traceTable.getNextAction(), ToolBarBuilder.MIDDLE);
	}

	@Override
	protected void configureMenu(MenuBuilder tb) {
		super.configureMenu(tb);

		tb.createItemLast(toggleButton, MenuBuilder.PRIORITY_LOW);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_LOW);

		tb.createItemLast(removeAction, MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(hideAction, MenuBuilder.PRIORITY_MEDIUM);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(traceTable.getDetailsAction(), MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(traceTable.getSourceAction(), MenuBuilder.PRIORITY_MEDIUM);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(traceTable.getPreviousAction(), MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(traceTable.getNextAction(), MenuBuilder.PRIORITY_MEDIUM);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(traceTable.getExpandAction(), MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(traceTable.getCollapseAction(), MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(traceTable.getRefreshAction(), MenuBuilder.PRIORITY_MEDIUM);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
		tb.createItemLast(exportAction, MenuBuilder.PRIORITY_HIGH);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
		tb.createItemLast(getExportButton(), MenuBuilder.PRIORITY_HIGH);
		tb.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
	}

	/**
	 * Returns null when the model has no profiling session.
	 */
	public CallTracerSettings getSession() {
		ProfilingSession session = getModel().getSession();
		return session == null ? null : session.getCallTracerSettings();
	}

	/**
	 * Starting shows the recording notice and clears the table. In both cases the controller
	 * receives the record flag with the session's filtered flag and the count cap that applyTraces
	 * checks against.
	 */
	public void setTracing(boolean tracing) {
		if (tracing) {
			setCurrentCard(STOP_CALL_TRACING);
			traceTable.clearRows();
		}
		traceTable.updateActionStates();
		CallTracerSettings settings = getSession();
		getModel().getSessionController().setTraceRecord(tracing, settings.isRecordFiltered(),
				settings.getPercentageThreshold());
	}

	public boolean isSplitPaneEnabled() {
		return (getCurrentCard().equals("splitPaneEnabled"));
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Refills the caller list for the selected row and updates the action states. The hide action
	 * needs any selected row in the split view, the show-hidden action needs at least one hidden
	 * filter, and callers are listed only for a trace row.
	 */
	public void refreshCallers() {
		boolean splitPaneEnabled = isSplitPaneEnabled();
		int selRow = traceTable.getSelectedRow();
		boolean traceSelected = (splitPaneEnabled && selRow > -1);
		boolean traceRowSelected = traceSelected;

		if (traceRowSelected) {
			Row row = traceTable.getRowAt(selRow);
			traceRowSelected = row instanceof RowNode;
		}

		((DefaultListModel) callerList.getModel()).clear();

		DefaultListModel lm = (DefaultListModel) callerList.getModel();
		lm.clear();

		if (traceRowSelected) {
			Row or = traceTable.getRowAt(selRow);
			int origIdx = indexOfTrace((RowNode) or);
			long[] ral = findCallerStack(origIdx);
			// Null means no segment boundaries were received; an empty chain means the trace has
			// no caller in its segment.
			if (ral == null) {
				System.out.println("not found");
			} else if (ral.length == 0) {
				lm.addElement("<top level call>");
			} else {
				SectionPanel sp = getModel().getMainPanel();
				StackTraces.fillListFromIds(sp, lm, ral);
			}
		}

		removeAction.setEnabled(traceSelected);
		hideAction.setEnabled(splitPaneEnabled && hiddenElements.size() > 0);
		overlay.setOverlayVisible(!traceRowSelected);
	}

	/**
	 * Builds on the calling thread when a progress display is already visible or the application
	 * is headless; otherwise it runs buildTree under a busy dialog. Either way the result replaces
	 * the table state and the summary is refreshed.
	 */
	public void rebuildTree() {
		TracerSelection ts;
		if (getModel().getSessionController().isProgressVisible() || FrontendApplication.getInstance().isHeadless())
			ts = buildTree();
		else {
			BusyDialogs.Task2<TracerSelection> task = new BusyDialogs.Task2<TracerSelection>() {
				public TracerSelection compute() {
					return buildTree();
				}
			};
			ts = BusyDialogs.runWithProgress(task, "Building traces ...", getModel().getFrame());
		}

		traceTable.setState(ts);
		updateSummary();
	}

	/**
	 * Builds StyledLabel markup in which {text:bold} marks a bold run. With 120 traces shown out
	 * of 500 and 3 hidden filters it yields {120:bold} of {500:bold} traces, {3:bold} hidden
	 * elements; the of part appears only when something is hidden.
	 */
	private void updateSummary() {
		StringBuilder sbText = new StringBuilder();

		sbText.append("{");
		sbText.append(traceTable.getTotalCount());
		sbText.append(":bold}");
		if (hiddenElements.size() > 0) {
			sbText.append(" of ");
			sbText.append("{");
			sbText.append(traces.length);
			sbText.append(":bold}");
		}
		sbText.append(" traces");

		sbText.append(", ");
		sbText.append("{");
		sbText.append(hiddenElements.size());
		sbText.append(":bold}");
		sbText.append(" hidden elements");

		summaryLabel.clearStyleRanges();
		StyledLabelBuilder.setStyledText(summaryLabel, sbText.toString());
	}

	@Override
	protected boolean supportsFormat(ExportTarget.ExportFormat format) {
		return super.supportsFormat(format) || format instanceof ExportTarget.CsvFormat;
	}

	@Override
	protected void updateOptionsPanel(JPanel panel, ExportTarget.ExportFormat exportFormat) {
		super.updateOptionsPanel(panel, exportFormat);

		// Only the HTML format gets the all-traces check box, restored from the format's stored
		// option with false as the default.
		if (exportFormat == htmlFormat) {
			panel.add(exportAllCheckBox, BorderLayout.SOUTH);
			boolean allTracesSelected = exportFormat.getOption(ALL_TRACES_KEY, "false").equals("true");
			exportAllCheckBox.setSelected(allTracesSelected);
		}
	}

	@Override
	protected void storeOpenFileSetting(ExportTarget.ExportFormat format) {
		super.storeOpenFileSetting(format);

		// Saves the check box state so that updateOptionsPanel can restore it next time.
		format.getOptions().put(ALL_TRACES_KEY, toPropertyValue(isAllTracesSelected()));
	}

	private boolean isAllTracesSelected() {
		return exportAllCheckBox.isSelected();
	}

	@Override
	protected void addInfoRows(List<ToolItem> infoRows) {
		super.addInfoRows(infoRows);

		// The trace count is the total received, while the displayed count leaves out hidden
		// traces.
		infoRows.add(new ToolItem("Trace count", String.valueOf(traces.length)));
		infoRows.add(new ToolItem("Displayed trace count", String.valueOf(traceTable.getTotalCount())));
		infoRows.add(new ToolItem("Hidden elements", String.valueOf(hiddenElements.size())));
	}

	@Override
	protected boolean writeBody(PrintWriter pw, File targetDir) {
		pw.print("<table class=\"monitor\" border=\"0\" cellpadding=\"0\">\n");
		writeHtmlRows(pw, targetDir);
		pw.print("</table>\n");

		return true;
	}

	/**
	 * When all traces are selected, every row is visited by walking the model from its root with
	 * nextRow. Otherwise only the rows the table currently lists are written, in table order.
	 */
	protected void writeHtmlRows(PrintWriter pw, File targetDir) {
		HtmlCellWriter cw = new HtmlCellWriter(getTraceTable().getColumnModel().getColumnCount());

		if (isAllTracesSelected()) {
			TreeTableModel model = (TreeTableModel) traceTable.getModel();
			RootExpandableRow root = model.getRoot();
			Row i = SearchableTreeTable.nextRow(root);

			while (i != null) {
				writeHtmlRow(pw, targetDir, i, cw);
				i = SearchableTreeTable.nextRow(i);
			}
		} else {
			int rowCount = traceTable.getRowCount();

			for (int i = 0; i < rowCount; i++)
				writeHtmlRow(pw, targetDir, traceTable.getRowAt(i), cw);
		}
	}

	/**
	 * Renders each cell with the table's column renderer and writes the resulting component as an
	 * HTML cell.
	 */
	private void writeHtmlRow(PrintWriter pw, File targetDir, Row row, HtmlCellWriter cw) {
		pw.print("<tr>");

		int columnCount = getTraceTable().getColumnModel().getColumnCount();
		for (int colIdx = 0; colIdx < columnCount; colIdx++) {
			// trace rows span the first two columns
			if (row instanceof RowNode) {
				if (colIdx == 0)
					cw.setColspan(2);
				else if (colIdx == 1)
					continue;
			}

			Object value = row.getValueAt(colIdx);
			int level = 1;
			// The renderer for table row 0 is used for every row. A tree-column renderer is
			// unwrapped to its inner renderer, and the row's tree level is passed to the cell
			// writer.
			TableCellRenderer cellRenderer = traceTable.getCellRenderer(0, colIdx);
			if (cellRenderer instanceof TreeTableCellRenderer) {
				TreeTableCellRenderer ttcr = (TreeTableCellRenderer) cellRenderer;
				cellRenderer = ttcr.getActualCellRenderer();
				level = row.getLevel();

			}

			JComponent cell = (JComponent) cellRenderer.getTableCellRendererComponent(traceTable, value, false, false,
					0, colIdx);
			// Labels and panels are written by the cell writer; any other component gives an empty
			// cell.
			if (cell instanceof JLabel)
				cw.writeLabelCell((JLabel) cell, pw, targetDir, level);
			else if (cell instanceof JPanel)
				cw.writePanel((JPanel) cell, pw, targetDir);
			else
				pw.print("<td>&nbsp;</td>");
		}

		pw.print("</tr>\n");
	}

	@Override
	protected void fillHeaderRow(List<String> hdr) {
		// The column order must match the three values that hasMoreRows adds to each row.
		hdr.add("Thread");
		hdr.add("Method");
		hdr.add("Time (microseconds)");
	}

	/**
	 * Produces one CSV row per call; cursorRow keeps the position, and rowIndex 0 restarts from
	 * the first row under the model root. Each row is cast to a trace row, and its time is the
	 * absolute delta minus startTime, so with startTime 1000 a trace at 1250 shows 250.
	 */
	@Override
	protected boolean hasMoreRows(int rowIndex, List<String> row) {
		if (rowIndex == 0) {
			cursorRow = null;

			TreeTableModel model = (TreeTableModel) traceTable.getModel();
			RootExpandableRow root = model.getRoot();
			cursorRow = SearchableTreeTable.nextRow(root);
			if (cursorRow == null)
				return false;
		}

		cursorRow = traceTable.findNextRow(cursorRow);
		if (cursorRow == null)
			return false;

		SectionPanel sp = getModel().getMainPanel();

		RowNode rn = (RowNode) cursorRow;
		ThreadSnapshot snapshot = sp.getThreadInfos().get(rn.getFirst());
		// Thread ids without a thread entry fall back to a placeholder name.
		String threadName = snapshot == null ? "<unknwown thread>" : snapshot.getThreadName();
		row.add(threadName);

		StringBuffer sbText = new StringBuffer();
		MethodInfo2 m = sp.getEntryMap().get(rn.getSecond());
		if (m != null) {
			MethodLabels.appendMethodLabel(sbText, m.getOwningClass(), m, 0, GroupingMode.METHOD, true,
					true, sp);
		} else {
			sbText.append("<unknown method>");
		}
		row.add(sbText.toString());

		row.add(String.valueOf(rn.getAbsoluteDelta() - startTime));

		return true;
	}

	/**
	 * Walk state shared by the buildRootNodes helpers: the current trace and its index, plus the
	 * thread, name and class rows still open for appending.
	 */
	private class TraceCursor {
		private ObjectSizeEntry[] traces;
		private ObjectSizeEntry current;

		private int index = 0;
		private ThreadNode traceNode = null;
		private NameNode nameNode = null;
		private ClassNode methodNode = null;

		public TraceCursor(ObjectSizeEntry[] traces) {
			this.traces = traces;
		}

		/**
		 * Must be called before the helpers read current or index for a trace.
		 */
		public void moveTo(int i) {
			index = i;
			current = traces[i];
		}
	}
}
