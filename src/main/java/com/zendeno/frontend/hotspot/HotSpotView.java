/*
 * Ties a hot spot view to its HotSpotLoader. The grouping mode that controls the open and context
 * actions comes from the loader's aggregation, and subclasses must return HotspotSettings as the
 * current item.
 */
package com.zendeno.frontend.hotspot;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.frontend.settings.hotspots.HotspotSettings;

/**
 * Base class for hot spot views whose data comes from a {@link HotSpotLoader}.
 */
public abstract class HotSpotView extends AbstractHotSpotView
{
	private HotSpotLoader dataView;
	
	public HotSpotView(HotSpotLoader dataView) {
		super(dataView);
		this.dataView = dataView;
	}

	public HotSpotLoader getDataView() {
		return dataView;
	}

	@Override
	protected GroupingMode getGroupingMode() {
		return dataView.getAggregation();
	}

	@Override
	public abstract HotspotSettings getCurrentItem();

	@Override
	protected String getSortLabel() {
		return "Hot Spots";
	}
}
