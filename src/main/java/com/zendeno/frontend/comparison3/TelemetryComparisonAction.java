/*
 * The telemetry comparison action supplies the telemetry name and icons and builds a
 * VmTelemetryComparisonGroup view that receives the frontend and this action. The base class opens
 * that view only once two snapshots are available.
 */
package com.zendeno.frontend.comparison3;

import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.options.VmTelemetryComparisonGroup;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;

public class TelemetryComparisonAction extends ComparisonAction
{
	/**
	 * These are static, so they are ready when the superclass constructor calls the icon getters.
	 */
	private static final Icon smallNewIcon = FrontendApplication.loadIcon("new_telemetry_comparison_16.png");
	private static final Icon largeNewIcon = FrontendApplication.loadIcon("new_telemetry_comparison_24.png");
	private static final Icon icon         = FrontendApplication.loadIcon("telemetry_16.png");

	public TelemetryComparisonAction(ComparisonFrontend frontend)
	{
		super(frontend);
	}

	@Override public String getTypeName()
	{
		return "telemetry";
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
		return new VmTelemetryComparisonGroup(getFrontend(), this);
	}

	@Override protected int getRequiredSnapshotCount()
	{
		// With fewer than two snapshots, the base action shows a warning naming "2 snapshots"
		// instead of the view.
		return 2;
	}
}
