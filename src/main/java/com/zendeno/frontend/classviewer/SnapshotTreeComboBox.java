/*
 * A Jide tree combo box whose selected item is a TreePath into a class-and-method tree, showing
 * class and method icons both in the drop-down tree and in the closed box. selectNode turns a node
 * into its path. Each time the popup opens, the listener copies the current path into the
 * chooser's JTree, so that entry is selected, scrolled to and expanded. The box's height is pinned
 * to that of a plain JComboBox.
 */
package com.zendeno.frontend.classviewer;

import com.jidesoft.combobox.TreeChooserPanel;
import com.jidesoft.combobox.TreeComboBox;
import com.zendeno.frontend.tree.view.Icons;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class SnapshotTreeComboBox extends TreeComboBox
{
	/**
	 * Measured once, from a throwaway JComboBox, when the class loads.
	 */
	private static final int comboHeight = new JComboBox().getPreferredSize().height;

	public SnapshotTreeComboBox()
	{
		setCellRenderer(new PathTreeRenderer());

		setRenderer(new PathListRenderer());

		addPopupMenuListener(new PopupMenuListener()
		{
			@Override public void popupMenuWillBecomeVisible(PopupMenuEvent event)
			{
				TreePath currentPath = (TreePath) getSelectedItem();
				if (currentPath != null)
				{
					TreeChooserPanel panel = getPopupPanel();
					JTree tree = panel.getTree();
					tree.setSelectionPath(currentPath);
					tree.scrollPathToVisible(currentPath);
					tree.expandPath(currentPath);
				}
			}

			@Override public void popupMenuWillBecomeInvisible(PopupMenuEvent event)
			{
			}

			@Override public void popupMenuCanceled(PopupMenuEvent e)
			{
			}
		});
	}

	@Override
	protected TreeChooserPanel createTreeChooserPanel(TreeModel model)
	{
		TreeChooserPanel treeChooserPanel = super.createTreeChooserPanel(model);
		JTree tree = treeChooserPanel.getTree();
		// Hiding the root while showing root handles makes the top-level class nodes the first
		// visible level.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		return treeChooserPanel;
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension dimension = super.getPreferredSize();
		dimension.height = comboHeight;
		return dimension;
	}

	private static class PathTreeRenderer extends DefaultTreeCellRenderer
	{
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (value instanceof MethodNode)
			{
				setIcon(Icons.methodIcon);
			}
			else if (value instanceof ClassTreeNode)
			{
				setIcon(Icons.classIcon);
			}
			return this;
		}
	}

	private class PathListRenderer extends DefaultListCellRenderer
	{
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean hasFocus)
		{
			if (value != null)
			{
				// The closed box holds a TreePath, so it is unwrapped to its last node, whose
				// toString becomes the label text next to the matching icon.
				value = ((TreePath) value).getLastPathComponent();
			}
			super.getListCellRendererComponent(list, value, index, selected, hasFocus);
			if (value instanceof MethodNode)
			{
				setIcon(Icons.methodIcon);
			}
			else if (value instanceof ClassTreeNode)
			{
				setIcon(Icons.classIcon);
			}
			return this;
		}
	}
	public void selectNode(DefaultMutableTreeNode node)
	{
		setSelectedItem(new TreePath(node.getPath()));
	}
}
