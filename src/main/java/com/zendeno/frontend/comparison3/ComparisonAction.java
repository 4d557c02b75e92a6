/*
 * Base toolbar action for creating one kind of comparison; subclasses supply the type name, icons,
 * view factory and minimum snapshot count. The view is created lazily and reused. The action shows
 * a warning instead of the view while the snapshot list is too short.
 */
package com.zendeno.frontend.comparison3;

import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.FrontendApplication;
import com.ui.platform.TextUtil;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JOptionPane;

public abstract class ComparisonAction extends ToolbarAction
{
	private ComparisonFrontend frontend;
	private AnalysisTask       view;

	protected ComparisonAction(ComparisonFrontend frontend)
	{
		this.frontend = frontend;

		// These abstract methods run inside the superclass constructor, before subclass instance
		// fields are set, so overrides may use only static data or literals, as the shown
		// subclasses do.
		putValue(Action.NAME, "Create " + TextUtil.capitalizeWords(getTypeName()) + " comparison");
		putValue(Action.SMALL_ICON, getSmallIcon());
		putValue("largeIcon", getLargeIcon());
		putValue(Action.SHORT_DESCRIPTION, "Create a new " + getTypeName() + " comparison");
		putValue("toolbarText", new String[] { TextUtil.capitalizeWords(getTypeName()), "Comparison" });
	}

	public abstract Icon getIcon();

	protected abstract String getTypeName();

	protected abstract Icon getSmallIcon();

	protected abstract Icon getLargeIcon();

	protected abstract AnalysisTask createView();

	protected abstract int getRequiredSnapshotCount();

	public AnalysisTask getView()
	{
		if (view == null)
		{
			view = createView();
		}
		return view;
	}

	public void recreateView()
	{
		// Unlike getView, this replaces any existing view and calls initialize on the new one.
		view = createView();
		view.initialize();
	}

	protected ComparisonFrontend getFrontend()
	{
		return frontend;
	}

	public void actionPerformed(ActionEvent event)
	{
		int snapshotCount = frontend.getSnapshotPanel().getSnapshotModel().getSnapshotCount();
		int requiredCount = getRequiredSnapshotCount();

		if (snapshotCount < requiredCount)
		{
			// The plural follows the count: 2 gives "at least 2 snapshots" and 1 gives "at least 1
			// snapshot".
			String message = "Please add at least " + requiredCount + " snapshot"
					+ (requiredCount == 1 ? "" : "s") + " to the list of available snapshots.";
			FrontendApplication
					.showMessage(frontend.getWindow(), message, JOptionPane.WARNING_MESSAGE);
		}
		else
		{
			AnalysisTask view = getView();
			view.display(frontend.getWindow());
		}
	}
}
