package com.A.A.B.table;

import com.jidesoft.grid.HierarchicalTable;
import com.jidesoft.grid.HierarchicalTableComponentFactory;

import java.awt.Component;
import java.awt.DefaultFocusTraversalPolicy;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.FocusManager;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Table with expandable rows. A controller provides cell renderers and child
 * editors.
 */
public class ExpandableTable<E> extends HierarchicalTable {
	private AbstractTableController<E> controller;
	private RowModel<E> model;
	/**
	 * The editor for the single expanded row; it is replaced whenever a child component is
	 * created.
	 */
	private ChildEditor<E> childEditor;
	private DefaultFocusTraversalPolicy focusPolicy;

	public ExpandableTable(AbstractTableController<E> controller,
			RowModel<E> model) {
		this.controller = controller;
		this.model = model;
		setModel(model);
		setupTable();
	}

	/**
	 * After some edits, the row needs its value refreshed.
	 */
	public void refreshChild() {
		if (getSelectedRow() > -1 && childEditor != null) {
			childEditor.reset();
		}
	}

	public AbstractTableController<E> getController() {
		return controller;
	}

	/**
	 * Set component properties.
	 */
	private void setupTable() {
		focusPolicy = new DefaultFocusTraversalPolicy();

		// A hierarchical column of -1 hides the tree handles because the custom renderers draw
		// each row.
		setHierarchicalColumn(-1); // using custom renderers, so no tree handles
		// With single expansion only one child editor is shown at a time, which is why one
		// childEditor field is enough.
		setSingleExpansion(true); // one row open at a time
		setShowGrid(false); // no lines between rows
		// A zero-size preferred header hides the header entirely.
		getTableHeader().setPreferredSize(new Dimension(0, 0)); // set zero
																// header height
		setRowAutoResizes(true); // auto resize height

		getColumnModel().getColumn(0).setCellRenderer(
				controller.createCellRenderer());
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		/**
		 * Create a child editor for this row.
		 */
		setComponentFactory(new HierarchicalTableComponentFactory() {
			@Override
			public Component createChildComponent(HierarchicalTable table,
					Object value, int row) {
				// The editor is chosen by the runtime class of the row item, so rows of different
				// types can get different editors.
				Object item = value;
				childEditor = controller.createChildEditor(item.getClass());
				childEditor.setValue((E) item);
				return childEditor;
			}

			@Override
			public void destroyChildComponent(HierarchicalTable table,
					Component component, int row) {
				/*
				 * If the focus is inside the child being removed, move it
				 * back to the table.
				 */
				Component focusOwner = FocusManager
						.getCurrentKeyboardFocusManager().getFocusOwner();
				// Focus is moved back to the table before the editor goes away so keyboard focus
				// is not left in a removed component.
				if (focusOwner != null
						&& SwingUtilities.isDescendingFrom(focusOwner,
								childEditor)) {
					table.requestFocus();
				}
				// reset runs while the old value is still set, so subclasses can report changes to
				// it before it is cleared.
				childEditor.reset();
				childEditor.setValue(null);
			}
		});

		/**
		 * When the row changes, update the next row and expand the new one.
		 */
		getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						int index = getSelectedRow();
						if (index != -1) {
							// The row after the selected one is repainted, and then the selected
							// row is expanded.
							model.updateNextRow(index);
							expandRow(index);
						}
					}
				});

		/**
		 * If we're editing a row, move focus into the child editor.
		 * Otherwise move focus to the next component.
		 */
		getActionMap().put("selectNextColumnCell", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Tab first moves into the open editor; if it has no focusable component, focus
				// moves on as usual.
				if (childEditor != null) {
					Component nextComponent = focusPolicy
							.getFirstComponent(childEditor);
					if (nextComponent != null) {
						nextComponent.requestFocus();
						return;
					}
				}
				KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.focusNextComponent();
			}
		});

		/**
		 * Ordinary shift-tab.
		 */
		getActionMap().put("selectPreviousColumnCell", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				KeyboardFocusManager.getCurrentKeyboardFocusManager()
						.focusPreviousComponent();
			}
		});

		/**
		 * Expand the selected row and move focus to its child editor.
		 */
		getActionMap().put("startEditing", new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = getSelectedRow();
				// Assumes a selected row and an existing editor; with nothing selected, row is -1.
				if (!isExpanded(row)) {
					expandRow(row);
				}
				childEditor.requestFocus();
			}
		});
	}

	/**
	 * Override the viewport height checking, so that there is no empty space
	 * below the last row.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		// The table stretches to fill a taller viewport, so no empty space is left below the last
		// row. Outside a viewport it keeps its preferred height.
		if (getParent() instanceof JViewport) {
			return (((JViewport) getParent()).getHeight() > this
					.getPreferredSize().height);
		}
		return false;
	}
}
