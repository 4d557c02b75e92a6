package com.A.A.B.tree;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

//
// Tree whose nodes are rendered and edited as check box cells.
// A double click on a node toggles its expansion state.
//
public class ToggleTree extends JTree {
    private CheckBoxTreeCell checkRenderer;
    private CheckBoxTreeCell editor;

    private boolean editing = false;
    private boolean toggleOnly = false;
    private boolean checkable = true;

    /**
     * Same cell class serves as renderer and editor, so clicks land on a live check box.
     */
    public ToggleTree(TreeModel model) {
        super(model);

        checkRenderer = new CheckBoxTreeCell(this);
        editor = new CheckBoxTreeCell(this);
        editor.addCellEditorListener(new EditorFocusListener());

        setCellRenderer(checkRenderer);
        setCellEditor(editor);
        setInvokesStopCellEditing(true);
        setEditable(true);

        getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        addMouseListener(new ClickHandler());
        // Depends on the java.version prefix; other runtimes do not get this key listener.
        if (System.getProperty("java.version").startsWith("1.5")) {
            // On Java 1.5 the space bar toggles the check box of a
            // selected top-level node.
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                        TreePath path = getSelectionPath();
                        // Path count 1 means the root itself is selected.
                        if (path != null && path.getPathCount() == 1) {
                            // we are only interested in the top-level nodes.
                            CheckNode node = (CheckNode) path.getLastPathComponent();
                            boolean value = !node.isChecked();
                            node.setChecked(value, false);
                        }
                    }
                }
            });
        }
    }

    public void setEnabled(boolean tf) {
        if (!tf) {
            // Ends any open edit before disabling so the editor does not stay active on a disabled
            // tree.
            stopEditing();
        }
        super.setEnabled(tf);
    }

    public boolean isToggleOnly() {
        return toggleOnly;
    }

    public void setToggleOnly(boolean tf) {
        toggleOnly = tf;
    }

    public void setCheckable(boolean tf) {
        checkable = tf;
        checkRenderer.setCheckBoxVisible(tf);
        editor.setCheckBoxVisible(tf);
    }

    /**
     * The flag suppresses scrolling that editing would otherwise trigger inside the super call.
     */
    public void startEditingAtPath(TreePath path) {
        editing = true;
        try {
            super.startEditingAtPath(path);
        }
        finally {
            editing = false;
        }
    }

    public void scrollPathToVisible(TreePath path) {
        if (!editing) {
            super.scrollPathToVisible(path);
        }
    }

    // Removing a row from the selection toggles the check box of its node
    // instead.
    public void removeSelectionRow(int row) {
        if (!checkable) {
            return;
        }
        // Throws NullPointerException for a row with no path.
        TreePath path = getPathForRow(row);
        Object obj = path.getLastPathComponent();
        if (obj instanceof CheckNode) {
            CheckNode node = (CheckNode) obj;
            boolean checked = node.isChecked();
            node.setChecked(!checked, toggleOnly);
        }
    }

    // Always restore focus to the tree component.
    public class EditorFocusListener implements CellEditorListener {
        public void editingCanceled(ChangeEvent e) {
            requestFocus(); // go back to the tree
        }

        public void editingStopped(ChangeEvent e) {
        }
    }

    private class ClickHandler extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Double click over a row flips expansion; a single click is handled in mousePressed.
            if (e.getClickCount() == 2) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (isOverCheckbox(e)) {
                    if (isExpanded(path)) {
                        collapsePath(path);
                    } else {
                        expandPath(path);
                    }
                }
            }
        }

        public void mousePressed(MouseEvent e) {
            TreePath path = getPathForLocation(e.getX(), e.getY());
            if (ToggleTree.this.isEnabled()) {
                if (isOverCheckbox(e)) {
                    // Ending the edit first lets the new selection take effect on the pressed row.
                    ToggleTree.this.stopEditing();
                    ToggleTree.this.setSelectionPath(path);
                }
            }
        }

        // Tests whether the event lies on a row; with check boxes shown the
        // renderer decides by the point relative to the row bounds.
        private boolean isOverCheckbox(MouseEvent e) {
            TreePath path = getPathForLocation(e.getX(), e.getY());
            if (path == null) {
                return false;
            }
            int row = getRowForLocation(e.getX(), e.getY());
            // Row bounds are used so the test covers the whole cell, including the check box.
            Rectangle rect = getRowBounds(row); // cell, not just text
            Point pt = e.getPoint();
            pt.translate(-rect.x, -rect.y);
            // Without check boxes any point right of the row's left edge counts.
            return (checkable ? checkRenderer.isPastCheckBox(pt)
                              : pt.x > 0);
        }
    }
}
