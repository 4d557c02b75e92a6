/*
 * The memory comparison action supplies the memory name and icons and builds a
 * MemoryComparisonGroup view that receives the frontend and this action. The base class opens that
 * view once at least one snapshot is available.
 */
package com.zendeno.frontend.comparison3;

import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.comparison2.MemoryComparisonGroup;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;

public class MemoryComparisonAction extends ComparisonAction
{
	/**
	 * These are static, so they are ready when the superclass constructor calls the icon getters.
	 */
	private static final Icon smallNewIcon = FrontendApplication.loadIcon("new_memory_comparison_16.png");
	private static final Icon largeNewIcon = FrontendApplication.loadIcon("new_memory_comparison_24.png");
	private static final Icon icon         = FrontendApplication.loadIcon("memory_16.png");

	public MemoryComparisonAction(ComparisonFrontend frontend)
	{
		super(frontend);
	}

	@Override public String getTypeName()
	{
		return "memory";
	}

	@Override public Icon getSmallIcon()
	{
		return smallNewIcon;
	}

	@Override public Icon getLargeIcon()
	{
		return largeNewIcon;
	}

	@Override public Icon getIcon()
	{
		return icon;
	}

	@Override protected AnalysisTask createView()
	{
		return new MemoryComparisonGroup(getFrontend(), this);
	}

	@Override protected int getRequiredSnapshotCount()
	{
		// A single snapshot is enough to open the memory view.
		return 1;
	}
}
