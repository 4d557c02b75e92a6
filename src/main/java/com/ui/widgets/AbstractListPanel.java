/*
 * Shows a panel's items in a Swing JList and keeps the list's model in step with the inherited
 * item list. Whenever items change, the model is rebuilt from that list, and single inserts,
 * removals or replacements are applied at the same index in both. The panel reports selection,
 * lead index and hit-testing through the inherited hooks. A double-click on a real cell can
 * trigger editing. Nearly every method dereferences list or listModel, so createWidgets must run
 * before any of them.
 */
package com.ui.widgets;

import com.lanretra.BaseList;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

public abstract class AbstractListPanel<E> extends GenericListPanel<E> implements ListSelectionListener {

	/**
	 * An empty rectangle at the origin, so scrolling to it brings the top of the list into view.
	 */
	private static final Rectangle ORIGIN_RECT = new Rectangle(0, 0, 0, 0);
	private ItemListModel listModel;
	private JList list;

	protected AbstractListPanel(Component root) {
		super(root);
	}

	public void focusList() {
		list.requestFocus();
	}

	public void addSelectionListener(ListSelectionListener listener) {
		list.addListSelectionListener(listener);
	}

	public void setSelectedItem(E item) {
		if (item == null) {
			list.clearSelection();
		} else {
			list.setSelectedValue(item, true);
		}
	}

	public void ensureIndexVisible(int index) {
		list.ensureIndexIsVisible(index);
	}

	/**
	 * Both the backing list and the view model are written at the same index, so their positions
	 * keep matching.
	 */
	protected void replaceItem(E item, int index) {
		getItemList().set(index, item);
		listModel.set(index, item);
	}

	protected abstract ListCellRenderer createCellRenderer();

	@Override
	protected void onItemsUpdated() {
		// The model is rebuilt from scratch rather than diffed, so any old selection indices no
		// longer refer to the same items.
		listModel.clear();
		for (E item : getItemList()) {
			listModel.addElement(item);
		}
		Runnable scroll = new Runnable() {
			public void run() {
				// Scroll to the beginning.
				list.scrollRectToVisible(ORIGIN_RECT);
			}
		};
		// Swing components should be touched on the event thread, so off that thread the scroll is
		// queued; on it, the scroll runs at once.
		if (!EventQueue.isDispatchThread()) {
			SwingUtilities.invokeLater(scroll);
		} else {
			scroll.run();
		}
	}

	protected void setSelectionModel(ListSelectionModel model) {
		list.setSelectionModel(model);
	}

	@Override
	protected JComponent getListComponent() {
		return list;
	}

	@Override
	protected int getLeadIndex() {
		return list.getSelectionModel().getLeadSelectionIndex();
	}

	@Override
	protected void setLeadIndex(int index) {
		list.getSelectionModel().setLeadSelectionIndex(index);
	}

	@Override
	protected int[] getSelectedIndices() {
		return list.getSelectedIndices();
	}

	protected int getMaxSelectedIndex() {
		return list.getSelectionModel().getMaxSelectionIndex();
	}

	protected int getMinSelectedIndex() {
		return list.getSelectionModel().getMinSelectionIndex();
	}

	@Override
	protected void setIndexSelected(int index, boolean toggle) {
		// Toggle mode or single selection replaces the selection; otherwise the index is added to
		// it, e.g. selection {2}, index 5 gives {2, 5}.
		if (toggle || list.getSelectionMode() == ListSelectionModel.SINGLE_SELECTION) {
			list.setSelectedIndex(index);
		} else {
			list.addSelectionInterval(index, index);
		}
		list.ensureIndexIsVisible(index);
	}

	@Override
	protected void onItemRemoved(int index) {
		listModel.remove(index);
	}

	@Override
	protected void onItemInserted(E item, int index) {
		listModel.insertElementAt(item, index);
	}

	@Override
	protected int indexAt(Point where) {
		int index = list.locationToIndex(where);
		// locationToIndex returns the nearest cell even for a point below the last row, so the
		// bounds check turns clicks on empty space into -1.
		if (index > -1 && !list.getCellBounds(index, index).contains(where)) {
			index = -1;
		}
		return index;
	}

	@Override
	protected void createWidgets() {
		listModel = new ItemListModel();
		// The model is created first because the list is built around it, and the renderer and
		// selection mode are set before the superclass step runs.
		list = new BaseList(listModel);
		list.setCellRenderer(createCellRenderer());
		list.setSelectionMode(getSelectionMode());

		super.createWidgets();
	}

	protected int getSelectionMode() {
		return ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
	}

	@Override
	protected void addListeners() {
		super.addListeners();
		list.addListSelectionListener(this);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				int clickCount = evt.getClickCount();
				// Only a click count of exactly two counts, so a triple click (count 3) does
				// nothing.
				if (clickCount == 2) {
					int index = indexAt(evt.getPoint());
					if (index >= 0) {
						handleDoubleClick();
					}
				}
			}
		});
	}

	protected void handleDoubleClick() {
		// Editing starts only when there is an edit button and exactly one item is selected.
		if (hasEditButton() && getSelectedIndices().length == 1) {
			onEdit();
		}
	}

	public static class ItemListModel extends DefaultListModel {

		public void notifyItemChanged(int index) {
			// Fires a change event for the single index so the list repaints that row without any
			// other change to the model.
			fireContentsChanged(this, index, index);
		}
	}

	public void refreshItem(E item) {
		int index = listModel.indexOf(item);
		listModel.notifyItemChanged(index);
	}

	protected void refreshItemAt(int index) {
		listModel.notifyItemChanged(index);
	}
}
