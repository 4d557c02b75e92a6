package com.A.A.B.tree;

import com.ui.widgets.IconUtils;
import com.ui.widgets.ThemedCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * One instance serves as both renderer and editor; every call reconfigures the same child
 * components, so the returned panel is only valid until the next render or edit call.
 */
public class CheckBoxTreeCell extends JPanel implements TreeCellRenderer, 
        TreeCellEditor, ActionListener {
	private static final String DISABLED_SHADOW_KEY = "Label.disabledShadow";

	private List<CellEditorListener> editorListeners = new ArrayList<CellEditorListener>();
	private ToggleTree tree;
    private JCheckBox checkBox;
    private DefaultTreeCellRenderer renderer;
    private CheckNode editingNode;
    private Font plainFont;
    private Font boldFont;

    private boolean checkBoxVisible = true;
    
    /**
     * Initialize the tree, the renderers, and the listeners.
     * @param tree Tree to be rendered
     */
    public CheckBoxTreeCell(ToggleTree tree) {
    	this.tree = tree;
        createRenderers();
        installListeners();
        layoutComponents();
    }
    
    /**
     * Set whether or not the checkbox is shown for check nodes.
     * @param checkBoxVisible Set to false to hide the check box (default is true)
     */
    public void setCheckBoxVisible(boolean checkBoxVisible) {
    	this.checkBoxVisible = checkBoxVisible;
    }
    
    /**
     * Handle checkbox clicks by updating the edited node.
     */
    public void actionPerformed(ActionEvent e) {
    	if (e.getSource() == checkBox) {
            // Assumes getTreeCellEditorComponent ran first with a CheckNode; editingNode stays
            // null otherwise and this throws.
            editingNode.setChecked(checkBox.isSelected(), tree.isToggleOnly());
    	}
    }

    /**
     * Track listeners that are told when an editing action has ended.
     */
	public void addCellEditorListener(CellEditorListener listener) {
		editorListeners.add(listener);
	}
	
	public void removeCellEditorListener(CellEditorListener listener) {
		editorListeners.remove(listener);
	}
	
	/**
	 * Signal editing canceled to any listeners.
	 */
	public void cancelCellEditing() {
		// A single event is shared by every listener for this notification.
		ChangeEvent event = new ChangeEvent(this);
		for (CellEditorListener listener : editorListeners) {
			listener.editingCanceled(event);
		}
	}

	/**
	 * Signal editing stopped to any listeners.
	 */
	public boolean stopCellEditing() {
		ChangeEvent event = new ChangeEvent(this);
		for (CellEditorListener listener : editorListeners) {
			listener.editingStopped(event);
		}
		// Always accepts the stop; there is no validation that can veto it.
		return true;
	}

	public CheckNode getEditingNode() {
		return editingNode;
	}
	
	/**
	 * Return the edited user object.
	 */
	public Object getCellEditorValue() {
		return editingNode == null ? null : editingNode.getUserObject();
	}

	// Provide custom component for editing the selected node.
	public Component getTreeCellEditorComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row) {
		// A non-CheckNode value leaves editingNode pointing at the previously edited node.
		if (value instanceof CheckNode) {
            editingNode = (CheckNode) value;
		}
        // Focus is shown only when the edited value is the selection's last node, so editing an
        // unselected row paints without a focus border.
        TreePath selected2 = tree.getSelectionPath();
        getTreeCellRendererComponent(tree, value, selected, expanded, leaf, 
                row,(selected2 != null) && (selected2.getLastPathComponent() == value));
        // The check box is set non-focusable in createRenderers, so this request may not take
        // focus.
        checkBox.requestFocus();
		return this;
	}

	// All nodes are editable.
	public boolean isCellEditable(EventObject event) {
		return true;
	}
	
	// Editing does not change the selection.
	public boolean shouldSelectCell(EventObject event) {
		// Returning false keeps a click on the check box from also moving the tree selection.
		return false;
	}
	
	 /**
     * Configure the tree with a custom cell renderer.
     * @param tree Tree being drawn
     * @param value Node being rendered
     * @param selected True if node is currently selected
     * @param expanded True if node is expanded
     * @param leaf True if node is a leaf node
     * @param row Index of node to be rendered
     * @param hasFocus Tracks focus changes to active row
     */
	public Component getTreeCellRendererComponent(JTree tree, Object value,
            boolean selected, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
		Object newValue;
		Icon checkedIcon;
		Icon uncheckedIcon;
		Icon disabledIcon;
        if (value instanceof CheckNode) {
            CheckNode node = (CheckNode) value;
            newValue = node.getText();
            checkedIcon = disabledIcon(node.getCheckedIcon());
            uncheckedIcon = disabledIcon(node.getUncheckedIcon());
            disabledIcon = disabledIcon(node.getDisabledIcon());
            // Expandable nodes use the bold font, all others plain; non-CheckNode values keep
            // whatever font was set last.
            renderer.setFont(node.isExpandable() ? boldFont : plainFont);
            checkBox.setSelected(node.isChecked());
            checkBox.setVisible(checkBoxVisible);
        } else {
            newValue = value;
            checkedIcon = null;
            uncheckedIcon = null;
            disabledIcon = null;
            checkBox.setVisible(false);
        }
        // The check node icons are carried through the open, closed and leaf icon slots, so the
        // checked icon shows for expanded nodes, the unchecked icon for collapsed ones and the
        // disabled icon for leaves.
        renderer.setOpenIcon(checkedIcon);
        renderer.setClosedIcon(uncheckedIcon);
        renderer.setLeafIcon(disabledIcon);

        // The selected flag is also passed as hasFocus, so the focus border follows selection
        // rather than the hasFocus argument.
        renderer.getTreeCellRendererComponent(tree, newValue, selected,
                expanded, leaf, row, selected);
		// This runs after the delegate call so the disabled state set here is not overwritten by
		// it.
		if (value instanceof CheckableItem) {
			CheckableItem item = (CheckableItem) value;
			// The check box can only be toggled when the tree is enabled and the item is both
			// checkable and selectable.
			checkBox.setEnabled(this.tree.isEnabled() && item.isCheckable() && item.isSelectable());
			if (!item.isSelectable()) {
				renderer.setEnabled(false);
			}
		}
        // The checkbox's visibility and the renderer's font may have changed, so layout is redone
        // before the panel is handed back.
        invalidate();
        validate();
		return this;
	}
	
	/** Returns the given icon unchanged unless the tree is disabled. */
	private Icon disabledIcon(Icon icon) {
        // Null icons pass through unchanged.
        if (icon != null && !tree.isEnabled()) {
	   		 icon = IconUtils.getDisabledIcon(icon, this);
	   	 }
	     return icon;
	}
   
    /** Returns whether or not the point is to the right of the checkbox. */
	public boolean isPastCheckBox(Point point) {
		// Uses only the check box width, on the assumption that it sits flush at the left edge, as
		// layoutComponents places it WEST.
		return point.x > checkBox.getWidth();
	}
	
	/**
     * Create the renderers, installing a custom version of the tree cell
     * renderer that paints the disabled text shadow in the selection color
     * on selected rows.
     */
	private void createRenderers() {
        renderer = new DefaultTreeCellRenderer() {
			@Override
			protected void paintComponent(Graphics g) {
				// Disabled text paints a shadow; on a selected row that shadow is drawn in the
				// selection background color so it blends in.
				if (selected) {
					// Temporarily swap the shadow color, restoring it after painting.
					Color shadow = UIManager.getColor(DISABLED_SHADOW_KEY);
					try {
						UIManager.put(DISABLED_SHADOW_KEY, getBackgroundSelectionColor());
						super.paintComponent(g);
					} finally {
						// When there was no prior value, the selection color is left installed in
						// UIManager after painting.
						if (shadow != null) {
							UIManager.put(DISABLED_SHADOW_KEY, shadow);
						}
					}
				} else {
					super.paintComponent(g);
				}
			}
        };
        checkBox = new ThemedCheckBox();
        checkBox.setOpaque(false);
        // The check box never takes keyboard focus; key handling goes to the tree through
        // KeyForwarder.
        checkBox.setFocusable(false);
        setFocusable(false);
        plainFont = checkBox.getFont().deriveFont(Font.PLAIN);
        boldFont = checkBox.getFont().deriveFont(Font.BOLD);
    }

    /** Install click and key listeners for updating selected node. */
	private void installListeners() {
    	
    	// Update the selected node as the checkbox state toggles.
        checkBox.addActionListener(this);
        
        // One forwarder is shared by the check box, the renderer and this panel so keys pressed on
        // any of them reach the tree.
        KeyForwarder forwarder = new KeyForwarder();
        checkBox.addKeyListener(forwarder);
        renderer.addKeyListener(forwarder);
        addKeyListener(forwarder);
	}

	/** Layout the checkbox and renderer. */
	private void layoutComponents() {
        setLayout(new BorderLayout());
        setOpaque(false);
        add(checkBox, BorderLayout.WEST);
        add(renderer, BorderLayout.EAST);    	
	}
	
	/**
	 * Pass key presses to tree.
	 */
	private class KeyForwarder extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent event) {
			// Editing is stopped before the event is re-dispatched so the tree handles the key as
			// a normal navigation key.
			tree.stopEditing();
			tree.dispatchEvent(event);
		}
	}
}
