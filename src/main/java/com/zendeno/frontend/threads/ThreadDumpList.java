/*
 * Lists a session's thread dumps, newest first, in the generic list panel. It adds a copy button,
 * a copy menu item and a shortcut, and it keeps at least one dump selected. Each selection change
 * clamps the lead index to the list and passes that dump to the owning ThreadDumpsView through
 * setCurrentDump, which rebuilds the thread tree there. Copying also goes back to that view. Each
 * cell shows the dump's time in bold, as an offset from the session controller's timestamp.
 */
package com.zendeno.frontend.threads;

import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;
import com.zendeno.core.heapdump.RecordSet;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.ui.DurationFormat;
import com.ui.widgets.AbstractListPanel;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.Icons;
import com.ui.widgets.ShortcutMenu;
import com.ui.widgets.StyledTextSplitter;
import com.app.ui.menu.MenuBuilder;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;

public class ThreadDumpList extends AbstractListPanel<RecordSet>
{

	public static final Icon copyIcon = FrontendApplication.loadIcon("copy_16.png");
	public static final KeyStroke copyKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C,
			ShortcutMenu.menuShortcutMask);

	/**
	 * The preferred size is small so it never drives the layout; ThreadDumpsView adds this panel
	 * with a grow constraint, which sets its real size.
	 */
	private static final Dimension fixedSize = new Dimension(10, 10);

	private ThreadDumpsView view;
	private JButton copyButton;
	private JMenuItem copyMenuItem;

	public ThreadDumpList(ThreadDumpsView view)
	{
		super(view);
		this.view = view;
		initialize();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		// Both the button and the menu item copy the whole current dump (selectedOnly is false),
		// not just the selected thread; any other source goes to the base panel.
		if(source == copyButton || source == copyMenuItem) {
			view.copyToClipboard(false);
		} else {
			super.actionPerformed(e);
		}
	}

	public void addDumps(List<RecordSet> groups, boolean deadlocks)
	{
		// The lead index is read before inserting, because each insert at index 0 shifts every
		// existing row down by one.
		int lead = getLeadIndex();
		// Inserting each dump at index 0 reverses the batch: for groups [a, b, c] the list starts
		// with c, b, a.
		for(RecordSet dump : groups) {
			insertItem(dump, 0);
		}

		// A deadlock request selects the newest dump at 0. Otherwise the earlier lead is moved by
		// the shift, so lead 2 with three new dumps becomes index 5. With no earlier selection,
		// the top dump is selected.
		if(deadlocks) {
			setIndexSelected(0, true);
		} else if(lead >= 0 && getSelectedIndices().length > 0) {
			// select the previously selected dump
			setIndexSelected(lead + groups.size(), true);
		} else {
			setIndexSelected(0, true);
		}
	}

	public List<RecordSet> getSelectedDumps()
	{
		List<RecordSet> result = new ArrayList<RecordSet>();
		List<RecordSet> dumps = getItemList();
		// Each selected index is looked up in the current item list, so the result holds one dump
		// per selected row.
		for(int index : getSelectedIndices()) {
			result.add(dumps.get(index));
		}
		return result;
	}

	@Override
	protected void createWidgets()
	{
		super.createWidgets();

		copyButton = new JButton(copyIcon);
		copyButton.setToolTipText("Copy the selected thread dump to the clipboard"
				+ DialogKeyBinder.formatKeyStroke(copyKeyStroke));
		Icons.styleToolbarButton(copyButton);
		copyMenuItem = new JMenuItem("Copy To Clipboard", copyIcon);
		copyMenuItem.setAccelerator(copyKeyStroke);

		// Several intervals may be selected so that several dumps can be exported together through
		// getSelectedDumps.
		setSelectionModel(new DefaultListSelectionModel() {
			{
				setSelectionMode(MULTIPLE_INTERVAL_SELECTION);
			}

			@Override
			public void removeSelectionInterval(int index0, int index1)
			{
				// always keep at least one dump selected
				if(ThreadDumpList.this.getSelectedIndices().length > 1) {
					// The count is checked before removing, so while a single dump is selected a
					// deselect does nothing, even when the interval covers it.
					super.removeSelectionInterval(index0, index1);
				}
			}
		});
	}

	@Override
	protected void addWidgetListeners()
	{
		super.addWidgetListeners();
		copyButton.addActionListener(this);
		copyMenuItem.addActionListener(this);
	}

	@Override
	protected void populateToolbar(MenuBuilder menu)
	{
		super.populateToolbar(menu);
		menu.addItemLast(copyMenuItem, MenuBuilder.PRIORITY_MEDIUM);
	}

	@Override
	protected void registerShortcuts()
	{
		super.registerShortcuts();
		// The copy shortcut is active only while the list component has focus, and it is routed
		// through copyButton to this listener.
		DialogKeyBinder.bindKey(JComponent.WHEN_FOCUSED, copyButton, getListComponent(), this,
				copyKeyStroke.getKeyCode(), copyKeyStroke.getModifiers());
	}
	
	@Override
	protected void updateState()
	{
		super.updateState();
		// Copying is offered only while at least one dump is selected.
		boolean enabled = (getSelectedIndices().length > 0);
		copyButton.setEnabled(enabled);
		copyMenuItem.setEnabled(enabled);
	}

	@Override
	protected ListCellRenderer createCellRenderer()
	{
		return new DumpCellRenderer();
	}

	@Override
	protected boolean hasAddButton()
	{
		return false;
	}
	
	@Override
	protected boolean hasMoveButtons()
	{
		return false;
	}

	@Override
	protected String getItemName(boolean plural)
	{
		return plural ? "thread dumps" : "thread dump";
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return false;
	}

	@Override
	public JButton getRemoveButton()
	{
		return super.getRemoveButton();
	}

	public JButton getCopyButton()
	{
		return copyButton;
	}

	@Override
	public Dimension getPreferredSize()
	{
		return fixedSize;
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		super.valueChanged(e);
		int lead = getLeadIndex();
		RecordSet selected = null;
		List<RecordSet> dumps = getItemList();
		// The lead is clamped to the last item: lead 4 with three dumps gives index 2. An empty
		// list gives -1 and a lead of -1 stays -1, so setCurrentDump receives null and the view
		// clears.
		int min = Math.min(dumps.size() - 1, lead);
		if (min >= 0) {
			selected = dumps.get(min);
		}
		view.setCurrentDump(selected);
	}

	private class DumpCellRenderer extends StyledListCellRenderer
	{

		protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
		{
			// Styles from the previous cell are cleared because the same renderer instance paints
			// every row.
			clearStyleRanges();
			RecordSet dump = (RecordSet) value;
			StringBuilder text = new StringBuilder();
			// The braces with :b are StyledLabelBuilder markup for bold; the duration is escaped
			// so that its characters are not read as markup.
			text.append("at {");
			text.append(StyledTextSplitter.escape(DurationFormat.formatDuration(
					dump.getTimestamp() - view.getModel().getSessionController().getTimestamp(), true,
					DurationFormat.TimePrecision.MICROSECONDS)));
			text.append(":b}");
			StyledLabelBuilder.setStyledText(this, text.toString());
		}
	}
}
