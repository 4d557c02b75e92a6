package com.zendeno.frontend.comparisons.values;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.message.ObjectScope;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.frontend.comparison.ClassSelectionResolver;
import com.zendeno.frontend.comparison.run.Comparison;

import java.util.Map;

/**
 * The liveness and the class selections an allocation comparison was set up with, and the classes
 * they stand for in each compared snapshot.
 */
public class ClassSelection
{
    /**
     * Default when the settings hold no liveness.
     */
    private ObjectScope liveness = ObjectScope.LIVE;
    private ClassFilter firstSelection;
    private ClassFilter secondSelection;

    public void initialize(Map settings)
    {
        ObjectScope scope = (ObjectScope)Comparison.readSetting("livenessType", settings);
        liveness = scope == null ? ObjectScope.LIVE : scope;
        firstSelection = (ClassFilter)Comparison.readSetting("firstClassSelection", settings);
        secondSelection = (ClassFilter)Comparison.readSetting("secondClassSelection", settings);
        // A single snapshot stores one selection only, which then holds for both sides.
        if (secondSelection == null)
        {
            secondSelection = firstSelection;
        }
    }

    public ObjectScope getLiveness()
    {
        return liveness;
    }

    /**
     * The class filter of snapshot index (0 or 1) with its classes looked up in that snapshot, or
     * null for all classes.
     */
    public ClassFilter selectClasses(int index, ProfileData data)
    {
        // Any index other than 0 uses the second selection.
        ClassFilter selection = index == 0 ? firstSelection : secondSelection;
        // A null selection means all classes. Otherwise the filter is resolved against the given
        // snapshot's data.
        return selection == null ? null : ClassSelectionResolver.resolveClass(data, selection);
    }
}
