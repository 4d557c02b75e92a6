/*
 * Hot spot comparison entry, marked as a table comparison and using the hot spot options panel. It
 * keeps the string table of the loaded snapshot, cuts the saved snapshot's table down to keys
 * present in the first, and reloads the options' hot spot selector with the result. putSettings
 * adds that selector's analysis to the context settings.
 */
package com.zendeno.frontend.comparison.threads;

import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.frontend.comparison.setup.ComparisonPanel;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class HotSpotComparison extends ThreadComparison
{
	public static final String ANNOTATION_TYPE_KEY = "annotationTypeManager";

	/**
	 * Set in onSnapshotLoaded; onSnapshotSaved reads it, so a load must come before a save.
	 */
	private Map<Integer,String>	baseAnnotations;
	private Map<Integer,String>	compareAnnotations;

	private HotSpotComparisonOptions	options;


	public HotSpotComparison(CpuComparisonGroup pageGroup)
	{
		super(pageGroup);
	}

	@Override
	public String getTitle()
	{
		return "Hot spot comparison";
	}

	@Override
	public String getTypeName()
	{
		return "HotSpots";
	}

	@Override
	protected boolean isTableComparison()
	{
		return true;
	}

	@Override
	public String getDescription()
	{
		return "Calculates a comparison of the CPU hot spots between two"
				+ " snapshots. Use this comparison for an overview of the"
				+ " changes between two runs.";
	}

	@Override
	protected Comparison createComparison(ComparisonContext context)
	{
		return new com.zendeno.frontend.comparison.tree.CpuHotspotsComparison(context, getSnapshots());
	}

	@Override
	public boolean isThreadAware()
	{
		return false;
	}

	@Override
	protected ComparisonPanel createExtraSettings()
	{
		// The options field is assigned only here, and onSnapshotSaved and putSettings both use
		// it.
		options = new HotSpotComparisonOptions(this);
		return options;
	}

	@Override
	protected void onSnapshotLoaded(ProfileData data)
	{
		super.onSnapshotLoaded(data);
		baseAnnotations = data.getStringTable();
	}

	@Override
	protected void onSnapshotSaved(ProfileData data)
	{
		super.onSnapshotSaved(data);

		// only allow joint annotations between the snapshots
		Set<Integer> baseKeys = baseAnnotations.keySet();

		compareAnnotations = data.getStringTable();
		// Removing through the key set's iterator removes the entries from compareAnnotations
		// itself. For example, base keys {1, 2} and compared keys {2, 3} leave {2}.
		for (Iterator<Integer> it = compareAnnotations.keySet().iterator(); it.hasNext();)
		{
			if (!baseKeys.contains(it.next()))
				it.remove();
		}

		options.getHotspotSelector().reload(compareAnnotations);
	}

	@Override
	protected void putSettings(ComparisonContext context)
	{
		super.putSettings(context);

		Map<String,SettingsMap> settings = context.getSettings();
		// Stored with a null label, unlike the other settings entries.
		settings.put(ANNOTATION_TYPE_KEY, new SettingsMap(null, options.getHotspotSelector().getAnalysis()));
	}
}
