package com.zendeno.frontend.views.comparisons.common;

import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.ToolItem;

import java.util.List;

/**
 * View of the result of a comparison. Its export, in every format, is named after the comparison
 * and lists the comparison's settings as info rows.
 */
public abstract class ComparisonResultView<C extends Comparison> extends AbstractGraphExporter<ComparisonFrontend>
{
    protected final C comparison;

    protected ComparisonResultView(ComparisonSettings<ComparisonFrontend> settings, C comparison)
    {
        super(settings);
        this.comparison = comparison;
    }

    @Override
    protected void addInfoRows(List<ToolItem> infoRows)
    {
        // The comparison writes its own settings as the info rows of every export.
        comparison.addToolItems(infoRows);
    }

    @Override
    protected String getExportName()
    {
        // Exports are named after the comparison's title.
        return comparison.getTitle();
    }

    @Override
    protected boolean supportsFormat(ExportTarget.ExportFormat format)
    {
        // Every export format is offered.
        return true;
    }
}
