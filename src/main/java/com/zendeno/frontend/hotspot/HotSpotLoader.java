/*
 * Loads a hot spot comparison by building comparison entries from the root nodes of the first and
 * second contexts, before the superclass load runs. getHotSpots returns null until load has run.
 */
package com.zendeno.frontend.hotspot;

import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparisons.values.AbstractTreeComparison;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;

import java.util.ArrayList;

/**
 * Common base class for comparisons of hot spots.
 */
public abstract class HotSpotLoader extends AbstractTreeComparison
{
	private ArrayList<ComparisonEntry> hotSpots;
	
	protected HotSpotLoader(ComparisonContext context, ComparisonFrontend frontend) {
		super(context, frontend);
	}

	@Override
	public void load() throws ProfileException {
		hotSpots = buildEntries(getFirstContext().getRoot(), getSecondContext().getRoot(), true);
		super.load();
	}

	protected ArrayList<ComparisonEntry> getHotSpots() {
		return hotSpots;
	}
}
