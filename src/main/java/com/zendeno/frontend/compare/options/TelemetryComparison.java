/*
 * Configuration for one telemetry type. It adds a value-type page and a measurements page as tabs
 * after the base and subclass tabs, and it delegates options, properties and result settings to
 * both pages after the base class. Across snapshot results it builds the set of monitor items
 * whose labels occur in every result, and applySelection hands that set to the value-type page as
 * its bookmarks.
 */
package com.zendeno.frontend.compare.options;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.core.charts.TelemetryType;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.snapshots.comparison.telemetry.TelemetrySnapshotComparison;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget.ExportFormat;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public class TelemetryComparison extends ComparisonBase
{
	private TelemetryType telemetryType;

	private ValueTypePage tableComparison;
	private MeasurementsPage filterComparison;

	/**
	 * Null after construction and after reset until the first result arrives, and then narrowed by
	 * each later result.
	 */
	private LinkedList<EdgeStyle> selectedItems;


	public TelemetryComparison(VmTelemetryComparisonGroup parent, TelemetryType type)
	{
		super(parent);
		this.telemetryType = type;
	}

	public TelemetryType getTelemetryType()
	{
		return telemetryType;
	}

	@Override
	public String getTitle()
	{
		return telemetryType.getLabel() + " comparison";
	}

	@Override
	public String getTypeName()
	{
		return telemetryType.getConfigKey();
	}

	@Override
	public void updateBookmarks()
	{
		// Outside bookmark mode the value-type page gets null bookmarks instead of the collected
		// items.
		if (!isBookmarkMode())
			tableComparison.setBookmarks(null);
	}

	@Override
	protected void addParameters(List<Descriptor2> parameters)
	{
		super.addParameters(parameters);
		tableComparison.addOptions(parameters);
		filterComparison.addOptions(parameters);
	}

	@Override
	public boolean applyProperties(Properties properties, ExportFormat format)
	{
		// The && chain stops at the first failure, so later pages keep their previous options.
		return super.applyProperties(properties, format)
		&& tableComparison.loadOptions(properties, format)
		&& filterComparison.loadOptions(properties, format);
	}

	@Override
	public boolean isBookmarkMode()
	{
		return tableComparison.getValueType() == TelemetryValueMode.BOOKMARK;
	}

	@Override
	public void reset()
	{
		super.reset();
		// Clearing the selection makes the next result seed a fresh set instead of intersecting
		// with old snapshots.
		selectedItems = null;
	}

	@Override
	public void onRequestResult(int requestId, ProfileData data) throws ProfileException
	{
		updateSelection(data);
	}

	@Override
	public void applySelection() throws ProfileException
	{
		super.applySelection();
		tableComparison.setBookmarks(selectedItems);
	}

	@Override
	protected void putSettings(ComparisonContext context)
	{
		super.putSettings(context);
		tableComparison.addFeedParameters(context);
		filterComparison.addFeedLineTypes(context);
	}

	@Override
	protected Comparison createComparison(ComparisonContext context)
	{
		return new TelemetrySnapshotComparison(context, getSnapshots(), telemetryType);
	}

	private void updateSelection(ProfileData data)
	{
		// Example: a first result with labels A, B, A gives [A, B], and a second result with B, C
		// leaves [B].
		List list = data.getSnapshotModel().getMonitors();
		if (selectedItems == null)
		{
			selectedItems = new LinkedList<EdgeStyle>();

			/*
			 * 	Copy the items of the first data packet, one per label.
			 */
			for (EdgeStyle item : (List<EdgeStyle>)list)
			{
				if (!containsEquivalent(item, selectedItems))
					selectedItems.add(item);
			}
		}
		else
		{
			/*
			 * 	Intersect selection with the contents of the data packet.
			 */
			for (Iterator<EdgeStyle> iterator = selectedItems.iterator(); iterator.hasNext();)
			{
				EdgeStyle item = iterator.next();
				if (!containsEquivalent(item, list))
					iterator.remove();
			}
		}
	}

	private boolean containsEquivalent(EdgeStyle item, List<EdgeStyle> list)
	{
		for (EdgeStyle item2 : list)
		{
			// Items match by label alone. The list item's label must not be null.
			if (item2.getLabel().equals(item.getLabel()))
				return true;
		}

		return false;
	}

	@Override
	protected void addTabs(List<WizardPage> pages)
	{
		super.addTabs(pages);

		addExtraTabs(pages);

		// The pages exist only after addTabs has run, and every method here that uses them depends
		// on that.
		tableComparison = new ValueTypePage(this);
		filterComparison = new MeasurementsPage(this);
	
		pages.add(tableComparison);
		pages.add(filterComparison);
	}

	/**
	 * Hook for subclasses to add tabs ahead of the value-type and measurements pages; it adds
	 * nothing by default.
	 */
	protected void addExtraTabs(List<WizardPage> pages)
	{
	}

	@Override
	public String getDescription()
	{
		return null;
	}
}
