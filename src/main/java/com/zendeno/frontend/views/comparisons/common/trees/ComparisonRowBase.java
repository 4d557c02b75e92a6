package com.zendeno.frontend.views.comparisons.common.trees;

import com.zendeno.frontend.choices.ChoiceMarker;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.comparisons.values.DeltaFormatter;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.settings.hotspots.DifferenceSettings;
import com.zendeno.frontend.views.card.ValueFormat;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * One row of a tree comparison view: the change of the value and of the count of a node between
 * the two snapshots, followed by the node's label.
 */
public class ComparisonRowBase extends DefaultMutableTreeNode
{
    /**
     * Replaced only through the constructor; the primary and secondary deltas are read from it on
     * every call.
     */
    private ComparisonEntry entry;
    private ComparisonDetails details;

    public ComparisonRowBase(ComparisonEntry entry, ComparisonDetails details)
    {
        this.entry = entry;
        this.details = details;
    }

    public ComparisonEntry getEntry()
    {
        return entry;
    }

    public ComparisonDetails getDetails()
    {
        return details;
    }

    /**
     * The value delta, times or sizes.
     */
    protected ValueDelta getFirstCounts()
    {
        return entry.getPrimaryDelta();
    }

    /**
     * The count delta.
     */
    protected ValueDelta getSecondCounts()
    {
        return entry.getSecondaryDelta();
    }

    /**
     * The unit shown after the count, like "inv.".
     */
    protected String getLabel()
    {
        return "";
    }

    /**
     * True if this row shows a change; rows without one are hidden unless zero values are shown.
     */
    public boolean hasNonZeroRemainder()
    {
        return getFirstCounts().getDifference() != 0 || getSecondCounts().getDifference() != 0;
    }

    public ValueDelta getValueDelta()
    {
        return getFirstCounts();
    }

    public ValueDelta getCountDelta()
    {
        return getSecondCounts();
    }

    public String getDescription()
    {
        return entry.getDescription();
    }

    @Override
    public String toString()
    {
        // Result reads "<value delta> <count delta> <label> <description>". With the default empty
        // label, the count and the description are separated by two spaces.
        ComparisonModelBase model = details.getModel();
        DifferenceSettings settings = model.getComparisonSource();
        StringBuffer buffer = new StringBuffer();
        DeltaFormatter.appendDelta(buffer, getFirstCounts(), settings.getDifferenceDisplayType(),
            model.getDefaultKind(), (ChoiceMarker)settings.getScale(), true, false);
        buffer.append(" ");
        // The count delta always uses the count format and no scale, whatever the value column is
        // set to.
        DeltaFormatter.appendDelta(buffer, getSecondCounts(), settings.getDifferenceDisplayType(),
            ValueFormat.COUNT, null, false, false);
        buffer.append(" ").append(getLabel()).append(" ").append(getDescription());
        return buffer.toString();
    }
}
