/*
 * Panel shown beneath the expanded row: at the top, the row's own renderer draws the current value
 * in its selected look, and optional subclass content sits below it. The constructor reads colours
 * from the controller's table, so the table must already exist. It then runs, in order, renderer
 * creation, layout, the focus listener and the Escape binding. Because layoutComponents calls
 * createContent from this constructor, subclass fields are still unset when createContent runs.
 */
package com.A.A.B.table;

import com.ui.widgets.DialogKeyBinder;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

/**
 * Base class for editors of a selected item in a hierarchical table.
 */
public class ChildEditor<E> extends FormPanel {
	private AbstractTableController <E> controller;
	private TableCellRenderer renderer;
	private E value;
	
	public ChildEditor(AbstractTableController <E> controller) {
		this.controller = controller;
		ExpandableTable<E> table = controller.getTable();
		// Matching the selection colours makes the editor look like a continuation of the selected
		// row.
		this.setBackground(table.getSelectionBackground());
		this.setForeground(table.getSelectionForeground());
	
		this.initRenderer();
		this.layoutComponents();
		this.installFocusListener();
		this.installKeyBinding();
	}
	
	/**
	 * None by default.
	 */
	protected JComponent createContent() {
		return null;
	}
	
	protected int getLeftPadding() {
		return 1;
	}
	
	protected int getRightPadding() {
		return 1;
	}
	
	/**
	 * Set the item for this editor, and display it.
	 */
	public void setValue(E newValue) {
		value = newValue;
		// A null value clears the field without repainting, so the renderer keeps drawing the last
		// value.
		if (newValue != null) {
			this.renderValue();
		}
	}
	
	/**
	 * Does nothing by default; subclasses may override.
	 */
	public void reset() {
	}
	
	protected E getValue() {
		return value;
	}
	
	/**
	 * Put the selected item back on the renderer.
	 */
	protected void renderValue() {
		// Row 0 and column 0 are fixed arguments. The renderer component is itself added to this
		// panel, so configuring it updates what is shown. The border is cleared after the call
		// because the renderer may set its own border during it.
		renderer.getTableCellRendererComponent(controller.getTable(), value, true, false, 0, 0);
		((JComponent)renderer).setBorder(null);
	}
	
	/**
	 * The cell renderer for the toplevel parent.
	 */
	protected void initRenderer() {
		renderer = controller.createCellRenderer();
	}
	
	protected void layoutComponents() {
		this.setLayout(new BorderLayout());
		// createCellRenderer must return a JComponent, or this cast throws.
		this.add((JComponent)renderer, BorderLayout.NORTH);
		
		JComponent content = createContent();
		if (content != null) {
			// Adds 1 pixel above and below, with side padding from the overridable getters.
			content.setBorder(BorderFactory.createEmptyBorder(1, getLeftPadding(), 1, getRightPadding()));
			add(content, BorderLayout.CENTER);
		}
		// Outer margin: 0 top, 1 left, 2 bottom, 1 right.
		setBorder(BorderFactory.createEmptyBorder(0, 1, 2, 1));
	}
	
	protected void installFocusListener() {
		this.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent event) {
				// The panel passes any focus it receives on to the next component, so focus lands
				// inside its content.
				transferFocus();
			}
		});
	}

	protected void installKeyBinding() {
		DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, this, this,
			    new ActionListener() {
			        public void actionPerformed(ActionEvent e) {
			    		// Escape pressed anywhere inside the editor sends focus back to the table.
			    		controller.getTable().requestFocus();
			        }
			    }, KeyEvent.VK_ESCAPE, 0);
	}
	
	protected AbstractTableController<E> getController() {
		return controller;
	}
}
