/*
 * Shows a session's thread dumps: a list of dumps, a tree of thread groups and threads for the
 * chosen dump, and the stack frames of the chosen thread. Replies from the session controller
 * arrive through dataAvailable. A GroupsResponse adds dumps to ThreadDumpList, a dirty
 * SessionStatusReply triggers a fresh request, and an EmptyReply redraws the frames. Selecting a
 * dump calls back into setCurrentDump, which builds a ThreadSelectorModel from the section panel's
 * thread infos; selecting a thread fills the stack list through updateStackList. The HTML export
 * and the clipboard copy both walk that same model, so they follow the tree's group order.
 */
package com.zendeno.frontend.threads;

import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.JideSplitPane;
import com.zendeno.core.comm.events.DataAvailableEvent;
import com.zendeno.core.comm.events.DataAvailableListener;
import com.zendeno.core.comm.messages.BaseReply;
import com.zendeno.core.comm.messages.EmptyReply;
import com.zendeno.core.comm.messages.GroupsResponse;
import com.zendeno.core.comm.messages.SessionStatusReply;
import com.zendeno.core.heapdump.BookmarkType;
import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.heapdump.IdEntryList;
import com.zendeno.core.heapdump.RecordSet;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.DurationFormat;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.views.actions.ExportViewAction;
import com.zendeno.frontend.views.card.RecordNoticePanel;
import com.zendeno.frontend.window.ui.threadselector.ThreadCellRenderer;
import com.zendeno.frontend.window.ui.threadselector.ThreadGroupNode;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelectorModel;
import com.zendeno.frontend.views.ThreadsView;
import com.zendeno.frontend.views.threads.actions.ThreadAction;
import com.zendeno.frontend.trace.StackTraceList;
import com.zendeno.frontend.trace.StackTraces;
import com.app.ui.html.HtmlWriter;
import com.ui.widgets.LafUtils;
import com.ui.widgets.UrlImageIcon;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class ThreadDumpsView extends AbstractGraphExporter<SessionWindow>
		implements DataAvailableListener
{

	private static final String VIEW_ID = "zendeno.views.threads.dumps";
	private static final String ACTION_THREAD_DUMP_START = "threadDumpStart";
	/**
	 * Export option key whose value is the string "true" or "false"; it is read in
	 * updateOptionsPanel and written in storeOpenFileSetting.
	 */
	private static final String KEY_ALL_THREAD_DUMPS = "allThreadDumps";

	private RecordNoticePanel takeDumpAction;
	private ThreadAction dumpAction;
	private ThreadDumpList dumpList;
	private JButton dumpButton;
	private ThreadSelectionList threadList;
	private JScrollPane threadListScroll;
	private StackTraceList stackList;
	private JScrollPane stackScroll;
	private JideSplitPane splitPane;
	private DefaultOverlayable stackOverlay;
	
	private JComboBox exportChoice;
	
	/**
	 * Whether the last request was for deadlocks; showThreadDumps passes it to addDumps so that
	 * the newest dump is selected when it arrives.
	 */
	private boolean dumpRequested;
	/**
	 * The dump shown in the thread tree; it is null when the dump list is empty, which disables
	 * export and makes copying do nothing.
	 */
	private RecordSet currentDump;

	public ThreadDumpsView(ThreadsView parentView)
	{
		super(parentView);
		initialize("Thread Dumps");

		FrontendSessionController sessionController = getModel().getSessionController();
		// All three listeners lead to dataAvailable, which tells the replies apart by their type.
		sessionController.addListener(GroupsResponse.class, this);
		sessionController.addListener(SessionStatusReply.class, this);
		// the method names of the dumps' frames come with the class data (GET_CLASSES)
		sessionController.addListener(EmptyReply.class, this);
	}

	@Override
	public String getViewId()
	{
		return VIEW_ID;
	}

	public ThreadAction getDumpActions()
	{
		return dumpAction;
	}

	public void dataAvailable(DataAvailableEvent event)
	{
		BaseReply reply = event.getData();
		// UI work is posted with invokeLater so it runs on the Swing event thread; onDumpsFinished
		// only sends requests, so it is called directly.
		if(reply instanceof GroupsResponse) {
			showThreadDumps((GroupsResponse) reply);

		} else if(reply instanceof SessionStatusReply) {
			onDumpsFinished((SessionStatusReply) reply);
		} else if(reply instanceof EmptyReply) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run()
				{
					updateStackList();
				}
			});
		}
	}

	private void showThreadDumps(final GroupsResponse response)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				// Leaves the start notice card that showView set, once dumps arrive.
				setCurrentCard(ENABLED_CARD);
				dumpList.addDumps(response.getGroups(), dumpRequested);
				// a dump brings no method table: ask for the class data so that its frames get names
				getModel().getSessionController().requestClasses();
			}
		});
	}
	
	private void onDumpsFinished(SessionStatusReply status)
	{
		if(status.isDirty()) {
			// A dirty status asks again without the deadlock flag, which also resets dumpRequested
			// to false.
			requestDumps(false);
		}
	}

	@Override
	public void hideView()
	{
		super.hideView();
		dumpList.setItems(Collections.<RecordSet> emptyList());
	}

	@Override
	public void showView()
	{
		super.showView();
		dumpAction.setEnabled(true);
		// Shows the notice card with the dump action until a GroupsResponse switches to the
		// enabled card.
		setCurrentCard(ACTION_THREAD_DUMP_START);
	}

	@Override
	public void stopView()
	{
		super.stopView();
		dumpAction.setEnabled(false);
	}

	@Override
	public void refresh()
	{
		super.refresh();
		refreshExportAction(getExportAction());
	}

	@Override
	protected void updateOptionsPanel(JPanel buttonBar, ExportTarget.ExportFormat format)
	{
		super.updateOptionsPanel(buttonBar, format);
		
		// The base button bar is replaced by a single row: label, export combo box, gap, then the
		// open-file check box.
		buttonBar.removeAll();
		buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.X_AXIS));
		buttonBar.add(new JLabel("Export: "));
		// Pinning the minimum and maximum to the preferred size stops BoxLayout from stretching
		// the combo box across the bar.
		exportChoice.setMinimumSize(exportChoice.getPreferredSize());
		exportChoice.setMaximumSize(exportChoice.getPreferredSize());
		buttonBar.add(exportChoice);
		buttonBar.add(Box.createHorizontalStrut(5));
		buttonBar.add(getOpenFileCheckBox());
		
		// A missing option defaults to "false", which maps to index 0, the selected dump only.
		boolean selected = format.getOption(KEY_ALL_THREAD_DUMPS, "false").equals("true");
		exportChoice.setSelectedIndex(selected ? 1 : 0);
	}
	
	@Override
	protected void storeOpenFileSetting(ExportTarget.ExportFormat format)
	{
		super.storeOpenFileSetting(format);
		format.getOptions().put(KEY_ALL_THREAD_DUMPS, toPropertyValue(isAllThreadDumps()));
	}

	private boolean isAllThreadDumps()
	{
		// Index 1 is "All thread dumps", matching the order of the strings given to exportChoice.
		return (exportChoice.getSelectedIndex() == 1);
	}

	@Override
	protected boolean writeBody(PrintWriter writer, File imageDirectory)
	{
		// cont starts true and turns false after the first dump, so a rule is written only between
		// dumps: three dumps give two rules.
		boolean cont = true;
		List<RecordSet> dumps = isAllThreadDumps() ? dumpList.getItems() : dumpList.getSelectedDumps();
		for(final RecordSet dump : dumps) {
			// separate each dump from the previous one
			if(!cont) {
				writer.println("<hr size=\"1\"/>");
			}
			writeDump(writer, imageDirectory, dump);
			cont = false;
		}

		return true;
	}

	private void writeDump(final PrintWriter writer, File saveLocation, final RecordSet dump)
	{
		// The icon names serve both as image URLs in the HTML and as the names of the images saved
		// into the image directory.
		final String groupIconUrl = ((UrlImageIcon) ThreadCellRenderer.GROUP_ICON).getName();
		final String threadIconUrl = ((UrlImageIcon) ThreadCellRenderer.THREAD_ICON).getName();
		HtmlWriter.saveWhiteImage(groupIconUrl, saveLocation);
		HtmlWriter.saveWhiteImage(threadIconUrl, saveLocation);
		writer.print("<p>Thread dump taken at ");
		writer.print("<b>");
		writer.print(formatDumpTime(dump));
		writer.print("</b>");
		writer.println(":</p>");

		writer.print("<ul style=\"list-style-image: url(");
		HtmlWriter.writeImgSrc(writer, groupIconUrl);
		writer.println(");\">");

		// Each group opens a nested list styled with the thread icon, and the visitor's finish
		// closes the previous group's list before the next group opens.
		ThreadSelectorModel model = (ThreadSelectorModel) threadList.getModel();
		model.forEachItem(new ThreadSelectorModel.ItemVisitor() {
			// True once any group has been opened; it is never reset, so every later group closes
			// the one before it.
			boolean groupOpen;

			public void visit(Object item)
			{
				if(item instanceof ThreadGroupNode) {
					finish();

					groupOpen = true;
					ThreadGroupNode group = (ThreadGroupNode) item;
					writer.print("<li>Thread group <b>");
					writer.print(escapeHtml(String.valueOf(group.getName())));
					writer.println("</b>:");

					writer.print("<ul style=\"list-style-image: url(");
					HtmlWriter.writeImgSrc(writer, threadIconUrl);
					writer.println(");\">");

				} else if(item instanceof ThreadSnapshot) {
					ThreadSnapshot thread = (ThreadSnapshot) item;
					writer.print("<li>Thread <b>");
					writer.print(escapeHtml(String.valueOf(thread.getThreadName())));
					writer.println("</b>:");

					// A thread with no record in this dump gets a placeholder line instead of
					// frames.
					IdEntryList stack = dump.findRecord(thread.getThreadId());
					if(stack == null) {
						writer.print("<br/>");
						writer.println("Stacktrace not found");
					} else {
						// The text written here matches the separator handed to formatStackTrace,
						// so the first frame gets the same indented "at" as the others.
						writer.print("<br/>\n&nbsp;&nbsp;at ");
						writer.print(StackTraces.formatStackTrace(getModel().getSectionPanel(),
								stack.getEntries(), "<br/>\n&nbsp;&nbsp;at ", false));
					}
					writer.print("<br/><br/>");
				}
			}

			public void finish()
			{
				if(groupOpen) {
					writer.println("</ul></li>");
				}
			}
		});

		writer.println("</ul>");
	}

	private static String escapeHtml(String text)
	{
		// Ampersands must go first; replacing them later would turn the entities made by the other
		// replacements into, for example, &amp;lt;. With this order, "a<b" becomes "a&lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	protected void beforeBuild()
	{
		super.beforeBuild();
		// The action is built before buildComponents, which needs it for the notice panel and the
		// dump button.
		dumpAction = new ThreadAction(this);
	}

	@Override
	protected void buildComponents()
	{
		super.buildComponents();

		takeDumpAction = new RecordNoticePanel(this, dumpAction, "Press", "to take a thread dump");
		dumpList = new ThreadDumpList(this);
		dumpButton = dumpAction.createButton(false);

		threadList = new ThreadSelectionList(this);
		threadListScroll = new JScrollPane(threadList);

		stackList = new StackTraceList(getModel());
		// updateStackList casts the stack list's model to DefaultListModel, so the list must start
		// with one.
		stackList.setModel(new DefaultListModel<>());
		stackScroll = new JScrollPane(stackList);

		stackOverlay = new DefaultOverlayable(stackScroll);
		JLabel tipLabel = new JLabel("Please select a thread");
		tipLabel.setEnabled(false);
		// The hint lies over the stack list, and updateStackList shows it whenever no thread is
		// selected.
		stackOverlay.addOverlayComponent(tipLabel, 0);

		splitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
		splitPane.addPane(threadListScroll);
		splitPane.addPane(stackOverlay);
		
		exportChoice = new JComboBox(new String[] { "Selected thread dump", "All thread dumps" });
	}

	@Override
	protected void layoutComponents()
	{
		super.layoutComponents();

		addCard(takeDumpAction, ACTION_THREAD_DUMP_START);

		JPanel contentPanel = getContentPanel();
		// Two columns and two rows: the left column holds the header row and the dump list, and
		// the split pane spans both rows on the right.
		contentPanel.setLayout(new MigLayout("insets 3", "[][grow]", "[][grow]"));

		// split 4 places the label and the three buttons in one cell, and the growing label takes
		// the spare width.
		contentPanel.add(new JLabel("Thread dumps:"), "split 4, growx");
		contentPanel.add(dumpButton, "gapright 0");
		contentPanel.add(dumpList.getRemoveButton(), "gap 0 0");
		contentPanel.add(dumpList.getCopyButton(), " gap 0 0");

		contentPanel.add(
				splitPane,
				"spany 2, grow, wrap" + (LafUtils.isWindows() ? ", gapbottom 1" : ""));
		contentPanel.add(dumpList, "grow");
	}

	@Override
	protected void afterBuild()
	{
		super.afterBuild();
		// Any change in the thread selection redraws the stack frames.
		threadList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				updateStackList();
			}
		});
	}

	@Override
	protected void configureMenu(MenuBuilder menu)
	{
		super.configureMenu(menu);
		menu.createItemLast(dumpAction, MenuBuilder.PRIORITY_LOW);
		menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);

		menu.createItemLast(getExportAction(), MenuBuilder.PRIORITY_HIGH);
		menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
	}

	@Override
	protected void configureToolBar(ToolBarBuilder buttonBar)
	{
		super.configureToolBar(buttonBar);
		buttonBar.createButtonLast(dumpAction, ToolBarBuilder.LOW);
	}

	public void requestDumps(boolean deadlocks)
	{
		FrontendSessionController sessionController = getModel().getSessionController();
		// Thread descriptions are requested along with each dump; setCurrentDump looks each thread
		// up by ID in the section panel's thread infos and leaves out IDs it cannot find.
		sessionController.requestThreadDescriptions();
		sessionController.requestThreadDump(deadlocks);
		dumpRequested = deadlocks;

		// Only deadlock requests add a thread dump bookmark, placed at the section panel's current
		// timestamp.
		if(dumpRequested) {
			SectionPanel sectionPanel = getModel().getSectionPanel();
			BookmarkType type = BookmarkType.THREAD_DUMP;
			sectionPanel.addEntry(new EdgeStyle(type, sectionPanel.getTimestamp()), this);
		}
	}

	public void setCurrentDump(RecordSet selected)
	{
		currentDump = selected;

		ExportViewAction exportAction = getExportAction();
		exportAction.setEnabled(currentDump != null);
		refreshExportAction(exportAction);

		// The old selection is read before the model is replaced and is then restored by value, so
		// the same thread stays selected when the new model holds it.
		Object selectedItem = threadList.getSelectedValue();
		ThreadSelectorModel model = new ThreadSelectorModel(false);
		if(selected != null) {
			Map<Long, ThreadSnapshot> threadInfos = getModel().getSectionPanel().getThreadInfos();
			List<IdEntryList> records = selected.getRecords();
			List<ThreadSnapshot> threads = new ArrayList<ThreadSnapshot>(records.size());
			// A record with no matching thread info is logged to standard error and left out of
			// the tree.
			for(IdEntryList record : records) {
				Long threadId = record.getId();
				ThreadSnapshot info = threadInfos.get(threadId);
				if(info != null) {
					threads.add(info);
				} else {
					System.err.println("Thread ID " + threadId + " not found");
				}
			}
			model.update(threads);
		}

		// The renderer comes from the new model, so it is set together with the model.
		threadList.setCellRenderer(model.getRenderer());
		threadList.setModel(model);

		threadList.setSelectedValue(selectedItem, true);
	}

	private void updateStackList()
	{
		Object selection = threadList.getSelectedValue();
		boolean threadSelected = (selection instanceof ThreadSnapshot);
		DefaultListModel model = (DefaultListModel) stackList.getModel();
		// The list is cleared on every call, so selecting a group, or nothing, leaves the frames
		// empty.
		model.clear();
		if(threadSelected) {
			// retrieve stack trace for selected thread
			ThreadSnapshot thread = (ThreadSnapshot) selection;
			long id = thread.getThreadId();
			// currentDump must be set whenever a thread is selected; a thread missing from this
			// dump is only logged.
			IdEntryList threadEntry = currentDump.findRecord(id);
			if(threadEntry != null) {
				StackTraces.fillListFromTraces(getModel().getSectionPanel(), model, threadEntry.getEntries());
			} else {
				System.err.println("Thread ID " + id + " not found");
			}
		}
		stackOverlay.setOverlayVisible(!threadSelected);
	}

	public void copyToClipboard(final boolean selectedOnly)
	{
		// Nothing is copied without a current dump. With selectedOnly, nothing is copied unless
		// the selection is a thread rather than a group.
		if(currentDump == null) {
			return;
		}

		Object selectedItem = threadList.getSelectedValue();
		final ThreadSnapshot selectedThread;
		if(selectedOnly) {
			if(!(selectedItem instanceof ThreadSnapshot)) {
				return;
			}
			selectedThread = (ThreadSnapshot) selectedItem;
		} else {
			selectedThread = null;
		}

		// The text starts with "Thread dump at" and the time. Each group follows as a "* Thread
		// group" line, with each of its threads quoted and its frames indented four spaces after
		// "at".
		final StringBuffer text = new StringBuffer();
		text.append("Thread dump at ");
		text.append(formatDumpTime(currentDump));
		text.append("\n\n");

		ThreadSelectorModel model = (ThreadSelectorModel) threadList.getModel();
		model.forEachItem(new ThreadSelectorModel.ItemVisitor() {
			public void visit(Object item)
			{
				if(item instanceof ThreadGroupNode) {
					ThreadGroupNode group = (ThreadGroupNode) item;
					// With selectedOnly, only the group containing the selected thread and that
					// thread itself are written; otherwise every group and thread is written.
					if(!selectedOnly || group.getThreads().contains(selectedThread)) {
						text.append("* Thread group \"");
						text.append(group.getName());
						text.append("\":");
					}
				} else if(item instanceof ThreadSnapshot) {
					ThreadSnapshot thread = (ThreadSnapshot) item;
					if(!selectedOnly || thread.equals(selectedThread)) {
						text.append("\n\n  Thread \"");
						text.append(thread.getThreadName());
						text.append("\":");
						IdEntryList threadEntry = currentDump.findRecord(thread.getThreadId());
						if(threadEntry == null) {
							text.append("\n");
							text.append("    ");
							text.append("Stacktrace not found");
						} else {
							text.append("\n    at ");
							text.append(StackTraces.formatStackTrace(getModel().getSectionPanel(),
									threadEntry.getEntries(), "\n    at ", false));
						}
					}
				}
			}

			public void finish()
			{
			}
		});
		text.append("\n");

		StringSelection contents = new StringSelection(text.toString());
		// The StringSelection is also passed as its own clipboard owner.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
	}

	private void refreshExportAction(ExportViewAction exportAction)
	{
		exportAction.setEnabled(currentDump != null);
	}

	private String formatDumpTime(RecordSet dump)
	{
		// Times are offsets from the session controller's timestamp, so a dump taken at that
		// moment shows as zero; ThreadDumpList formats its cells the same way.
		return DurationFormat.formatDuration(
				dump.getTimestamp() - getModel().getSessionController().getTimestamp(), true,
				DurationFormat.TimePrecision.MICROSECONDS);
	}

}
