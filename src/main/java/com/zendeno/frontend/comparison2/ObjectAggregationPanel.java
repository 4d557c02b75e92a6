/*
 * Aggregation panel for the objects comparison. It builds its aggregation chooser without liveness
 * support and adds the aggregation descriptor after the inherited liveness descriptor.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.Descriptor2;

import java.util.List;

public class ObjectAggregationPanel extends AggregationLivenessPanel
{
    public ObjectAggregationPanel(ComparisonBase parent)
    {
        super(parent);
    }

    @Override
    protected boolean isLivenessSupported()
    {
        // The result goes into the aggregation chooser when the components are created.
        return false;
    }

    @Override
    public void addSettings(List<Descriptor2> descriptors)
    {
        super.addSettings(descriptors);
        descriptors.add(AbstractGraphExporter.AGGREGATION_DESCRIPTOR);
    }
}
