/*
 * Base for comparisons that work on a pair of thread selections plus a subclass-specific settings
 * panel. addPanels creates both panels, and every later step uses them, so addPanels must run
 * first. These steps are putSettings, addSettings, applyProperties and the snapshot load and save
 * hooks. Settings pass from the panels into the comparison context under the selection keys. When
 * a snapshot is loaded or saved, its threads are collected and passed to the selection panel.
 */
package com.zendeno.frontend.comparison.threads;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.frontend.window.ui.threadselector.ThreadCellRenderer;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison.setup.ComparisonPanel;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

public abstract class ThreadComparison extends ComparisonBase
{

    public static final String SECOND_THREAD_SELECTION = "secondThreadSelection";

    public static final String FIRST_THREAD_SELECTION = "firstThreadSelection";

    /**
     * Created in addPanels; it is null before that call.
     */
    private ThreadSelection threadSelection;

    private ComparisonPanel extraSettings;

    protected ThreadComparison(CpuComparisonGroup parent)
    {
        super(parent);
    }

    @Override
    protected void addPanels(List<WizardPage> panels)
    {
        super.addPanels(panels);

        threadSelection = new ThreadSelection(this, false);
        // The subclass supplies this panel, once for each addPanels call.
        extraSettings = createExtraSettings();

        panels.add(threadSelection);
        panels.add(extraSettings);
    }

    @Override
    protected void putSettings(ComparisonContext context)
    {
        super.putSettings(context);
        // With a single snapshot only the first selection is stored, labelled "Thread selection";
        // otherwise the labels are "Thread selection for snapshot 1" and "Thread selection for
        // snapshot 2".
        boolean singleSnapshot = threadSelection.isSingleSnapshot();
        putThreadSelection(context, FIRST_THREAD_SELECTION, threadSelection.getFirstSelection(), singleSnapshot ? "" : " for snapshot 1");
        if (!singleSnapshot)
        {
            putThreadSelection(context, SECOND_THREAD_SELECTION, threadSelection.getSecondSelection(), " for snapshot 2");
        }

        extraSettings.putSettings(context);
    }

    @Override
    public int getFlags()
    {
        // Adds bit value 2 to the inherited flags; the class-based comparisons add 1 instead.
        return 2 | super.getFlags();
    }

    @Override
    protected void addSettings(List<Descriptor2> descriptors)
    {
        super.addSettings(descriptors);

        threadSelection.addSettings(descriptors);
        extraSettings.addSettings(descriptors);
    }

    @Override
    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
    {
        // Evaluation stops at the first panel that fails, so the later panels keep their previous
        // values.
        return super.applyProperties(properties, format) &&
            threadSelection.applyProperties(properties, format) &&
            extraSettings.applyProperties(properties, format);
    }

    private void putThreadSelection(ComparisonContext context, String key, com.zendeno.frontend.window.ui.threadselector.ThreadSelection selection, String snapshotSuffix)
    {
        // The icon comes from the selected value, so a group and a thread get different icons.
        context.getSettings().put(key, new SettingsMap("Thread selection" + snapshotSuffix, selection, ThreadCellRenderer.getIcon(selection.getValue())));
    }

    protected abstract ComparisonPanel createExtraSettings();

    @Override
    public boolean isThreadBased()
    {
        return true;
    }

    @Override
    protected void onSnapshotLoaded(ProfileData data)
    {
        super.onSnapshotLoaded(data);
        threadSelection.loadFromSnapshot(collectThreads(data));
    }

    @Override
    protected void onSnapshotSaved(ProfileData data)
    {
        super.onSnapshotSaved(data);
        threadSelection.saveToSnapshot(collectThreads(data));
    }

    private List<ThreadInfo> collectThreads(ProfileData data)
    {
        List<ThreadInfo> result = new LinkedList<ThreadInfo>();

        // Threads are loaded before the model is read so that getThreads reflects this snapshot;
        // the list keeps the order of the series.
        data.loadThreads();
        for (ThreadSeries series : data.getSnapshotModel().getThreads())
        {
            result.add(series.getThread());
        }

        return result;
    }
}
