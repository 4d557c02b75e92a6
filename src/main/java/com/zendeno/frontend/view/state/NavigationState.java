/*
 * Saves and restores navigation: selected tree paths, a current node with its history, and a view
 * mode. restoreSelection expands and selects the saved paths in a tree, and applyState puts the
 * current node and history back on a navigation view.
 */
package com.zendeno.frontend.view.state;

import javax.swing.tree.DefaultMutableTreeNode;
import com.zendeno.frontend.chart.common.navigation.NavigationView;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.heapwalker.ViewStateBase;

import java.awt.Rectangle;
import java.util.Stack;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

public class NavigationState extends ViewStateBase
{
	private DefaultMutableTreeNode current;
	private Stack<DefaultMutableTreeNode> history;
	private ViewMode model;
	private TreePath[] paths;

	public TreePath[] getPaths()
	{
		return paths;
	}

	public void setPaths(TreePath[] paths)
	{
		this.paths = paths;
	}

	public ViewMode getModel()
	{
		return model;
	}

	public void setModel(ViewMode model)
	{
		this.model = model;
	}

	public Stack<DefaultMutableTreeNode> getHistory()
	{
		return history;
	}

	public void setHistory(Stack<DefaultMutableTreeNode> history)
	{
		// Copies into a new stack, so later pushes or pops by the caller do not change the saved
		// history; a null argument throws here.
		this.history = new Stack<DefaultMutableTreeNode>();
		this.history.addAll(history);
	}

	public DefaultMutableTreeNode getCurrent()
	{
		return current;
	}

	public void setCurrent(DefaultMutableTreeNode current)
	{
		this.current = current;
	}

	public void restoreSelection(final JTree tree, final Runnable callback)
	{
		// With no saved paths nothing happens, and the callback is not run either.
		if (paths == null)
		{
			return;
		}
		Rectangle allBounds = null;
		for (TreePath path : paths)
		{
			if (path != null)
			{
				// Expanding the parent first makes the path visible, so getPathBounds can return
				// its bounds; the union grows to cover all saved paths.
				tree.expandPath(path.getParentPath());
				if (allBounds == null)
				{
					allBounds = tree.getPathBounds(path);
				} else
				{
					allBounds.add(tree.getPathBounds(path));
				}
			}
		}
		// When every path was null, an empty rectangle is used for scrolling.
		final Rectangle bounds = allBounds == null ? new Rectangle() : allBounds;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				tree.setSelectionPaths(paths);
				tree.scrollRectToVisible(bounds);
				if (callback != null)
				{
					callback.run();
				}
			}
		});
	}

	public void applyState(final NavigationView view)
	{
		view.setHistory(history);
		// A root node (one without a parent) is passed as a null current but is still selected.
		// current must have been set before this call.
		view.setCurrent(current.getParent() == null ? null : current);
		view.setSelected(current);

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				view.repaint();
			}
		});
	}
}
