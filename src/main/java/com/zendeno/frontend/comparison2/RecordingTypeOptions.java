/*
 * Wizard page that chooses which objects a comparison covers (all objects, recorded objects or
 * heap-walker objects) through one radio button per ObjectScope value. The choice is stored in the
 * comparison settings under OBJECT_SCOPE_KEY, can be loaded from the "objects" property, and is
 * described as an option by addOptions. Resetting the scope default turns liveness on for the
 * ObjectsComparison only when recorded objects are chosen. When either snapshot file lacks the
 * ZendeNo extension, selectHeapSnapshotIfNeeded forces the heap snapshot scope. scopeModel is
 * created in initComponents and read by every other method.
 */
package com.zendeno.frontend.comparison2;

import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.compare.AnalysisTask;
import com.zendeno.frontend.compare.WizardPage;
import com.zendeno.frontend.comparison.setup.ComparisonBase;
import com.zendeno.frontend.comparison.wizard.SnapshotPair;
import com.zendeno.frontend.SnapshotFormat;
import com.zendeno.frontend.choices.ObjectScope;
import com.zendeno.frontend.snapshots.Snapshot;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.ui.Descriptor2;
import com.zendeno.frontend.ui.ExportTarget;
import com.ui.widgets.EnumRadioGroup;

import java.awt.GridBagConstraints;
import java.util.List;
import java.util.Properties;

import javax.swing.JRadioButton;

public class RecordingTypeOptions extends WizardPage {
    private static final String CLASS_NAME = RecordingTypeOptions.class.getName();
    /**
     * OBJECTS_KEY names both the property read by loadSettings and the option listed by
     * addOptions, while stored settings use OBJECT_SCOPE_KEY.
     */
    private static final String OBJECTS_KEY = "objects";
    public static final String OBJECT_SCOPE_KEY = "objectScope";

    private EnumRadioGroup<ObjectScope> scopeModel;

    public RecordingTypeOptions(ComparisonBase selection) {
        super(selection, CLASS_NAME);
        buildPanel();
    }

    @Override
    public String getTitle() {
        return "Recording type";
    }

    public ObjectScope getObjectScope() {
        return scopeModel.getSelectedValue();
    }

    public void storeSettings(ComparisonContext context) {
        // The SettingsMap pairs the display label "Objects" with the selected ObjectScope.
        context.getSettings().put(OBJECT_SCOPE_KEY, new SettingsMap("Objects", scopeModel.getSelectedValue()));
    }

    public boolean loadSettings(Properties properties, ExportTarget.ExportFormat format) {
        String property = properties.getProperty(OBJECTS_KEY, null);
        ObjectScope scope = ObjectScope.fromKey(property);
        // An unknown name leaves the current selection as it is and fails the whole load; a
        // missing one selects all objects.
        if (scope != null) {
            scopeModel.select(scope);
        }
        else {
            System.err.println("Cound not find object scope with name \"" + property + "\"");
            return false;
        }
        return true;
    }

    public void addOptions(List<Descriptor2> list) {
        // The option offers every ObjectScope value through valueOptions.
        list.add(new Descriptor2(OBJECTS_KEY,
                                 AbstractGraphExporter.valueOptions(ObjectScope.values()),
                                 "Compare all objects (JVMTI only) or recorded objects, or " +
                                 "objects in the heap walker. The default is all objects for .jps " +
                                 "files and heapwalker for HPROF files."));
    }

    /**
     * Liveness is enabled exactly when recorded objects are selected and disabled otherwise,
     * before the superclass reset, and getComparison() must be an ObjectsComparison or the cast
     * fails.
     */
    @Override
    public boolean resetScopeDefault() {
        ((ObjectsComparison) getComparison())
            .setLivenessEnabled(scopeModel.isValueSelected(ObjectScope.RECORDED_OBJECTS));
        return super.resetScopeDefault();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // One button is created per ObjectScope value, and addComponents fetches three of them by
        // value.
        scopeModel = new EnumRadioGroup<ObjectScope>(ObjectScope.values());
    }

    @Override
    public void selectHeapSnapshotIfNeeded() {
        // Runs the superclass step first, then overrides the scope: if either snapshot is not a
        // ZendeNo file, only the heap walker scope applies.
        super.selectHeapSnapshotIfNeeded();
        SnapshotPair snapshots = getContext().getOwner().getSnapshots();
        if (isNotZendeNoSnapshot(snapshots.getFirst()) || isNotZendeNoSnapshot(snapshots.getSecond())) {
            scopeModel.select(ObjectScope.HEAP_SNAPSHOT);
        }
    }

    private boolean isNotZendeNoSnapshot(Snapshot snapshot) {
        // The case-insensitive extension check means "A.JPS" still counts as a ZendeNo snapshot;
        // any other extension forces the heap snapshot scope.
        return !snapshot.getFile().getPath().toLowerCase().endsWith(SnapshotFormat.ZENDENO.getExtension());
    }

    @Override
    protected void addComponents(GridBagConstraints constraints) {
        // The buttons are laid out in a fixed order (all objects, recorded objects, heap
        // snapshot), each followed by its description.
        addRadioOption(scopeModel.getButton(ObjectScope.ALL_OBJECTS),
                     "Compares all allocated objects regardless of what objects were recorded. " +
                     "This option only works if both snapshots were recorded with JVMTI (Java >= 1.5).", constraints);
        addRadioOption(scopeModel.getButton(ObjectScope.RECORDED_OBJECTS),
                     "Compares all recorded objects. This option only produces meaningful results " +
                     "if allocation recording was switched at some point on in both snapshots.", constraints);
        addRadioOption(scopeModel.getButton(ObjectScope.HEAP_SNAPSHOT),
                     "Compares objects that are shown in the heap walker. A heap snaphot must have " +
                     "been taken at some point. This is the only option for comparing HPROF heap dumps.", constraints);
    }

    private void addRadioOption(JRadioButton button, String description, GridBagConstraints constraints) {
        // gridy advances once, after the button, so the description goes on the next row, indented
        // by LABEL_GAP with no top gap.
        add(button, constraints);
        constraints.gridy++;
        constraints.insets.left += LABEL_GAP;
        constraints.insets.top = 0;
        addDescription(description, constraints);
        // The left inset goes back to its value on entry because the same LABEL_GAP is subtracted,
        // while the top inset is set to 5 whatever it was before.
        constraints.insets.top = 5;
        constraints.insets.left -= LABEL_GAP;
    }

    @Override
    protected String getDescription() {
        return "Choose the recording type of the objects";
    }
}
