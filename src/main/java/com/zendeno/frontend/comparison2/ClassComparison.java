/*
 * Base for memory comparisons that work on a class or package selection for each snapshot plus an
 * aggregation and liveness panel supplied by the subclass. addPanels creates both panels, and
 * every later step uses them, so addPanels must run first. These steps are putSettings,
 * addSettings, applyProperties and the snapshot hooks. On snapshot load or save, the class
 * statistics are read and passed to the selection panel.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.messages.ClassDataMessage;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;

import java.util.List;
import java.util.Properties;

public abstract class ClassComparison extends ComparisonBase
{
    public static final String FIRST_CLASS_SELECTION = "firstClassSelection";

    public static final String SECOND_CLASS_SELECTION = "secondClassSelection";

    private ClassOrPackageAllocationOptions classSelection;
    private AggregationLivenessPanel extraSettings;

    protected ClassComparison(MemoryComparisonGroup parent)
    {
        super(parent);
    }

    @Override
    protected void addPanels(List<WizardPage> parts)
    {
        super.addPanels(parts);

        // Subclasses can turn the selection off by overriding isSelectionEnabled.
        classSelection = new ClassOrPackageAllocationOptions(this, isSelectionEnabled());
        extraSettings = createExtraSettings();

        parts.add(classSelection);
        parts.add(extraSettings);
    }

    public ClassOrPackageAllocationOptions getClassSelection()
    {
        // Returns null until addPanels has run.
        return classSelection;
    }

    public AggregationLivenessPanel getExtraSettings()
    {
        return extraSettings;
    }

    protected abstract AggregationLivenessPanel createExtraSettings();

    protected boolean isSelectionEnabled()
    {
        return true;
    }

    @Override
    protected void putSettings(ComparisonContext context)
    {
        super.putSettings(context);

        boolean singleSnapshot = classSelection.isSingleSnapshot();
        // With a single snapshot only one entry is stored, labelled "Class selection"; otherwise
        // there are two entries, suffixed for snapshot 1 and snapshot 2.
        putClassSelection(context, FIRST_CLASS_SELECTION, classSelection.getFirstSelection(), singleSnapshot ? "" : " for snapshot 1");
        if (!singleSnapshot)
        {
            putClassSelection(context, SECOND_CLASS_SELECTION, classSelection.getSecondSelection(), " for snapshot 2");
        }
        extraSettings.putSettings(context);
    }

    @Override
    public int getFlags()
    {
        // Adds bit value 1 to the inherited flags, the same as ObjectsComparison.
        return 1 | super.getFlags();
    }

    @Override
    protected void addSettings(List<Descriptor2> descriptors)
    {
        super.addSettings(descriptors);

        classSelection.addSettings(descriptors);
        extraSettings.addSettings(descriptors);
    }

    @Override
    public boolean applyProperties(Properties properties, ExportTarget.ExportFormat format)
    {
        // Evaluation stops at the first panel that fails, so the later panels are not applied.
        return super.applyProperties(properties, format) &&
               classSelection.applyProperties(properties, format) &&
               extraSettings.applyProperties(properties, format);
    }

    private void putClassSelection(ComparisonContext context, String key, ClassFilter selection, String snapshotSuffix)
    {
        context.getSettings().put(key, new SettingsMap("Class selection" + snapshotSuffix, selection));
    }

    @Override
    public boolean isClassBased()
    {
        return true;
    }

    @Override
    public boolean isThreadBased()
    {
        // These comparisons depend on both class and thread data.
        return true;
    }

    @Override
    protected void onSnapshotLoaded(ProfileData data)
    {
        super.onSnapshotLoaded(data);
        classSelection.loadFromSnapshot(getSelectionFromSnapshot(data));
    }

    @Override
    protected void onSnapshotSaved(ProfileData data)
    {
        super.onSnapshotSaved(data);
        classSelection.saveToSnapshot(getSelectionFromSnapshot(data));
    }

    private ClassDataMessage getSelectionFromSnapshot(ProfileData data)
    {
        // Classes are loaded first so that the statistics reflect this snapshot.
        data.loadClasses();
        return data.getStatistics();
    }
}
