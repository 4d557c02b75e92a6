package com.zendeno.frontend.view.state;

import com.zendeno.frontend.biggest.ObjectTreeModel;
import com.zendeno.frontend.chart.common.navigation.NavigationView;
import com.zendeno.frontend.ui.view.treemap.ViewMode;

import java.util.Stack;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Navigation state that also keeps the reference view it was taken from.
 */
public class ViewState extends NavigationState
{
	private ObjectTreeModel view;

	public ObjectTreeModel getView()
	{
		return view;
	}

	public void setView(ObjectTreeModel view)
	{
		this.view = view;
	}

	// Names the biggest objects view saves and restores its state with.

	public ViewMode getViewMode()
	{
		return getModel();
	}

	public void setViewMode(ViewMode mode)
	{
		setModel(mode);
	}

	/** The node the tree map was zoomed into (null for none). */
	public void setZoomLevel(DefaultMutableTreeNode current)
	{
		setCurrent(current);
	}

	/** The nodes the tree map was zoomed into before. */
	public void setLayoutMode(Stack<DefaultMutableTreeNode> history)
	{
		setHistory(history == null ? new Stack<DefaultMutableTreeNode>() : history);
	}

	public void setSelectionPaths(TreePath[] paths)
	{
		setPaths(paths);
	}

	/** Selects the saved paths in the tree again (later, on the event thread), then runs the callback. */
	public void applySelection(JTree tree, Runnable callback)
	{
		restoreSelection(tree, callback);
	}

	/** Zooms the tree map back to the saved node, with the saved history. */
	public void applyTreeMap(NavigationView view)
	{
		if (getCurrent() != null)
		{
			applyState(view);
		}
		else
		{
			view.setHistory(getHistory() == null ? new Stack<DefaultMutableTreeNode>() : getHistory());
			view.setCurrent(null);
			view.repaint();
		}
	}
}
