/*
 * Compares object counts between two snapshots as a table. Its settings come from a recording type
 * panel and an aggregation panel, both created in addPanels. addPanels must run before the
 * settings, property and liveness methods. The recording type panel also decides whether the heap
 * snapshot is the selected scope.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.comparison.ObjectComparisonLoader;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.choices.ObjectScope;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.util.List;
import java.util.Properties;

public class ObjectsComparison extends ComparisonBase
{
    private RecordingTypeOptions selectionPanel;
    private ObjectAggregationPanel aggregationPanel;

    public ObjectsComparison(MemoryComparisonGroup parent)
    {
        super(parent);
    }

    @Override
    public String getTitle()
    {
        return "Objects comparison";
    }

    @Override
    public String getShortName()
    {
        return "Objects";
    }

    @Override
    protected boolean isTableComparison()
    {
        return true;
    }

    @Override
    public String getDescription()
    {
        return "Calculates a comparison of the numbers of all allocated or recorded objects between two snapshots. " +
               "Use this comparison for an overview of the changes between two runs.";
    }

    @Override
    public boolean isClassBased()
    {
        return true;
    }

    @Override
    protected void putSettings(ComparisonContext context)
    {
        super.putSettings(context);

        // Recording type settings are written before the aggregation and liveness entries.
        selectionPanel.storeSettings(context);
        aggregationPanel.putSettings(context);
    }

    public void setLivenessEnabled(boolean enabled)
    {
        // Turning liveness off also removes the liveness entry from later putSettings calls.
        aggregationPanel.setLivenessEnabled(enabled);
    }

    @Override
    public boolean isThreadBased()
    {
        // Unlike ClassComparison, this comparison does not depend on thread data.
        return false;
    }

    @Override
    protected void addPanels(List<WizardPage> panels)
    {
        super.addPanels(panels);

        selectionPanel = new RecordingTypeOptions(this);
        aggregationPanel = new ObjectAggregationPanel(this);

        panels.add(selectionPanel);
        panels.add(aggregationPanel);
    }

    @Override
    protected Comparison createComparison(ComparisonContext context)
    {
        return new ObjectComparisonLoader(context, getSnapshotSource());
    }

    @Override
    public int getFlags()
    {
        return 1 | super.getFlags();
    }

    @Override
    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
    {
        // Evaluation stops at the first step that fails, so the aggregation panel is not applied
        // when the recording type settings fail.
        return super.applyProperties(properties, format) &&
               selectionPanel.loadSettings(properties, format) &&
               aggregationPanel.applyProperties(properties, format);
    }

    @Override
    protected void addSettings(List<Descriptor2> descriptors)
    {
        super.addSettings(descriptors);

        selectionPanel.addOptions(descriptors);
        aggregationPanel.addSettings(descriptors);
    }

    @Override
    protected boolean isHeapSnapshotSelected()
    {
        // True only when the recording type panel has the heap snapshot scope selected.
        return selectionPanel.getObjectScope() == ObjectScope.HEAP_SNAPSHOT;
    }
}
