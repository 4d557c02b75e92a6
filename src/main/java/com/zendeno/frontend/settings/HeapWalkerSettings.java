/*
 * Builds a tabbed dialog with one page per heap walker area: general, classes, allocations,
 * biggest objects, references and time. Each page is a BasePanel that reads its own config in
 * onCreated and writes it back in isDataValid, so the dialog-level load and save do nothing. Pages
 * that share a size-scale selection extend SizeScaleSettingsBase, whose constructor calls the
 * overridable createComponents and addPanels hooks. Pages that also show a primary measure extend
 * PrimaryMeasureSettingsBase. showTab uses an EnumMap filled while the tabs are added to jump to a
 * page by section.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.BasePanel;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.HeapWalkerBiggestObjectsConfig;
import com.zendeno.frontend.settings.views.HeapWalkerReferencesConfig;
import com.zendeno.frontend.settings.views.HeapWalkerViewConfig;
import com.zendeno.frontend.settings.views.HistogramConfig;
import com.zendeno.frontend.settings.views.SettingsBase;
import com.zendeno.frontend.choices.ObjectRootMode;
import com.zendeno.frontend.choices.SizeUnit;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Settings dialog for the Heap Walker view.
 */
public class HeapWalkerSettings extends SettingsView<SessionWindow> {

    /**
     * Identifies the tabs for showTab. Each constant is registered to exactly one page in
     * layoutDialog, and CHRONO maps to the "Time" page.
     */
    public enum SettingsSection {
        GENERAL,
        CLASSES,
        ALLOCATIONS,
        BIGGEST_OBJECTS,
        REFERENCES,
        CHRONO
    }

    private static final String SETTINGS_KEY = "zendeno.views.heapwalker.viewSettings";

    //----------------------------------------------------------------------------------------------------------------------
    // components
    private GeneralSettingsPanel generalPanel;
    private HeapWalkerSettings.ClassesSettingsPanel classesPanel;
    private CallTreeSettingsPanel allocationsPanel;
    private DominatorSettingsPanel biggestObjectsPanel;
    private ReferenceSettingsPanel referencesPanel;
    private TimeSettingsPanel timePanel;
    /**
     * Assigned by the field initializer, which runs after super(frontend) but before initDialog,
     * so addTab can fill it while the dialog is built.
     */
    private EnumMap<SettingsSection, BasePanel> panelsByTab = new EnumMap<SettingsSection, BasePanel>(SettingsSection.class);

    //----------------------------------------------------------------------------------------------------------------------
    // construction
    public HeapWalkerSettings(SessionWindow frontend) {
        super(frontend);
        setUseTabs(true);
        initDialog();
    }

    //----------------------------------------------------------------------------------------------------------------------
    // methods
    public void showTab(SettingsSection section) {
        // The page is looked up by section and selected, then setSelectionSuppressed(true) is set.
        // Since all six sections are registered, any constant finds a page.
        selectTab(panelsByTab.get(section));
        setSelectionSuppressed(true);
    }

    //----------------------------------------------------------------------------------------------------------------------
    // SettingsView methods
    @Override
    protected String getSettingsKey() {
        return SETTINGS_KEY;
    }

    @Override
    public SettingsBase getSettings() {
        return getFrontend().getConfigs().getHeapWalkerViewConfig();
    }

    /**
     * Empty because each page loads its own values in onCreated.
     */
    @Override
    protected void loadFromModel() {
    }

    @Override
    protected boolean saveToModel() {
        // Always succeeds; validating and saving happen in each page's isDataValid.
        return true;
    }

    @Override
    protected void createButtons() {
        super.createButtons();
        // Pages are built here, after the superclass's buttons, so that layoutDialog can add them
        // as tabs.
        generalPanel = new GeneralSettingsPanel();
        classesPanel = new HeapWalkerSettings.ClassesSettingsPanel();
        allocationsPanel = new CallTreeSettingsPanel(this, true);
        biggestObjectsPanel = new DominatorSettingsPanel();
        referencesPanel = new ReferenceSettingsPanel();
        timePanel = new TimeSettingsPanel();
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        setTitle("Heap Walker View Settings");
        // Tabs are added in this order, and each call also records the page under its section for
        // showTab.
        addTab("General", generalPanel, SettingsSection.GENERAL);
        addTab("Classes", classesPanel, SettingsSection.CLASSES);
        addTab("Allocations", allocationsPanel, SettingsSection.ALLOCATIONS);
        addTab("Biggest Objects", biggestObjectsPanel, SettingsSection.BIGGEST_OBJECTS);
        addTab("References", referencesPanel, SettingsSection.REFERENCES);
        addTab("Time", timePanel, SettingsSection.CHRONO);
    }

    private void addTab(String name, BasePanel panel, SettingsSection sectionId) {
        // The page is added to the dialog and also stored in panelsByTab, so tab order and section
        // lookup come from the same call.
        addPage(name, panel);
        panelsByTab.put(sectionId, panel);
    }

    //----------------------------------------------------------------------------------------------------------------------
    // private classes
    /**
     * Base for settings panels that start with a size scale selection.
     */
    private abstract class SizeScaleSettingsBase extends BasePanel {

        /**
         * Assigned in createComponents, which the constructor calls, and read by subclasses
         * through getSizeScaleCombo.
         */
        private EnumRadioGroup<SizeUnit> sizeScaleCombo;

        protected SizeScaleSettingsBase() {
            super(HeapWalkerSettings.this);
            // Both overridable hooks run inside this constructor, before subclass field
            // initializers. Subclass fields assigned in createComponents must therefore have no
            // initializer, or it would overwrite them after this constructor returns.
            // createComponents also has to run before layoutComponents, because the layout adds
            // those widgets.
            createComponents();
            layoutComponents();
        }

        protected EnumRadioGroup<SizeUnit> getSizeScaleCombo() {
            return sizeScaleCombo;
        }

        protected void createComponents() {
            sizeScaleCombo = new EnumRadioGroup<SizeUnit>(SizeUnit.values());
        }

        private void layoutComponents() {
            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // Row 0 always holds the size scale group.
            add(createSizeScalePanel(), constraints);
            constraints.gridy++;
            // Subclasses add their rows here and advance gridy themselves, so the filler below
            // lands on the next free row.
            addPanels(this, constraints);
            // The last row is an empty panel that takes the extra height, which keeps the groups
            // at the top.
            constraints.weighty = 1;
            constraints.fill = GridBagConstraints.BOTH;
            add(new JPanel(), constraints);
        }

        /**
         * Adds no rows by default, which leaves only the size scale group and the filler.
         */
        protected void addPanels(JPanel panel, GridBagConstraints constraints) {
        }

        private JPanel createSizeScalePanel() {
            // The size scale group is a titled box panel created with orientation argument 0, and
            // the unit radio buttons are added into it.
            JPanel panel = createBoxPanel("Size Scale", 0);
            sizeScaleCombo.addTo(panel);
            return panel;
        }
    }

    private abstract class PrimaryMeasureSettingsBase extends SizeScaleSettingsBase {

        private PrimaryMeasurePanel measurePanel;

        private PrimaryMeasureSettingsBase() {
            super();
        }

        protected PrimaryMeasurePanel getMeasurePanel() {
            return measurePanel;
        }

        @Override
        protected void createComponents() {
            super.createComponents();
            // Created after the size scale widgets and before the layout runs, because the
            // constructor calls this hook first.
            measurePanel = new PrimaryMeasurePanel();
        }

        @Override
        protected void addPanels(JPanel panel, GridBagConstraints constraints) {
            // Adds the measure panel as the row after the size scale and moves gridy on. This adds
            // to the page itself, which is the same panel layoutComponents passes in.
            add(measurePanel, constraints);
            constraints.gridy++;
        }
    }

    private class GeneralSettingsPanel extends BasePanel {

        private JCheckBox showViewHelperBox;
        private JCheckBox showSelectionStepsBox;

        private GeneralSettingsPanel() {
            super(HeapWalkerSettings.this);
            createComponents();
            layoutComponents();
        }

        @Override
        public boolean isDataValid() {
            // Writes both checkboxes into the heap walker view config as a side effect and always
            // reports valid data.
            HeapWalkerViewConfig c = getFrontend().getConfigs().getHeapWalkerViewConfig();
            c.setShowViewHelperDialog(showViewHelperBox.isSelected());
            c.setShowSelectionSteps(showSelectionStepsBox.isSelected());
            return true;
        }

        @Override
        protected void onCreated() {
            // Copies the two flags from the same config into the checkboxes.
            HeapWalkerViewConfig c = getFrontend().getConfigs().getHeapWalkerViewConfig();
            showViewHelperBox.setSelected(c.isShowViewHelperDialog());
            showSelectionStepsBox.setSelected(c.isShowSelectionSteps());
        }

        private void createComponents() {
            showViewHelperBox = new JCheckBox("Show view helper dialog for new object sets");
            showSelectionStepsBox = new JCheckBox("Show selection steps");
        }

        private void layoutComponents() {
            setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            // A single titled group fills row 0, and an empty filler in row 1 absorbs the
            // remaining height.
            add(createSelectionPanel(), constraints);
            constraints.gridy++;
            constraints.weighty = 1;
            constraints.fill = GridBagConstraints.BOTH;
            add(new JPanel(), constraints);
        }

        private JPanel createSelectionPanel() {
            // The selection-steps box is listed above the view-helper box.
            JPanel panel = createBoxPanel("Selection Steps");
            panel.add(showSelectionStepsBox);
            panel.add(showViewHelperBox);
            return panel;
        }
    }

    private class TimeSettingsPanel extends BasePanel {

        /**
         * Stays null when the application is offline; each method below checks for that.
         */
        private DefaultSettings contents;

        private TimeSettingsPanel() {
            super(HeapWalkerSettings.this);
            createContents();
            layoutContents();
        }

        /**
         * When the application is offline no contents are created, and the page stays empty.
         */
        private void createContents() {
            if (!FrontendApplication.getInstance().isOffline())
                contents = new DefaultSettings(getFrontend());
        }

        private void layoutContents() {
            setLayout(new BorderLayout());
            // Without contents the page gets no child and shows empty.
            if (contents != null)
                add(contents.getPlainPanel(), BorderLayout.CENTER);
        }

        @Override
        protected void onCreated() {
            // The embedded settings are loaded only when they exist.
            if (contents != null)
                contents.loadFromModel();
        }

        @Override
        public boolean isDataValid() {
            // Offline there is nothing to save, so the page counts as valid. Otherwise the result
            // of the embedded saveToModel decides.
            return contents == null || contents.saveToModel();
        }
    }

    private class ClassesSettingsPanel extends PrimaryMeasureSettingsBase {

        private ClassesSettingsPanel() {
            super();
        }

        @Override
        public boolean isDataValid() {
            // Saves the primary measure and size scale into the heap walker classes config. This
            // page adds no rows of its own, so it shows only those two groups.
            HistogramConfig c = getFrontend().getConfigs().getHeapWalkerClassesView();
            getMeasurePanel().saveTo(c);
            c.setSizeScale(getSizeScaleCombo().getSelected());
            return true;
        }

        @Override
        protected void onCreated() {
            HistogramConfig c = getFrontend().getConfigs().getHeapWalkerClassesView();
            getMeasurePanel().loadFrom(c);
            // The scale is read with getScale and written with setSizeScale.
            getSizeScaleCombo().select(c.getScale());
        }
    }

    private class DominatorSettingsPanel extends SizeScaleSettingsBase {

        private JCheckBox showIdsBox;
        private JCheckBox showRetainedBarBox;
        private JLabel percentBaseLabel;
        /**
         * Enabled only while the retained size bar is shown; updatePercentEnabled keeps it in step
         * with that checkbox.
         */
        private EnumRadioGroup<ObjectRootMode> percentBaseCombo;

        private DominatorSettingsPanel() {
            super();
        }

        @Override
        public boolean isDataValid() {
            // Copies all four choices into the biggest-objects config and always reports valid
            // data.
            HeapWalkerBiggestObjectsConfig l = getFrontend().getConfigs().getHeapWalkerBiggestObjectsView();
            l.setSizeScale(getSizeScaleCombo().getSelected());
            l.setShowObjectIds(showIdsBox.isSelected());
            l.setShowRetainedSizeBar(showRetainedBarBox.isSelected());
            l.setPercentageBase(percentBaseCombo.getSelected());
            return true;
        }

        @Override
        protected void onCreated() {
            HeapWalkerBiggestObjectsConfig l = getFrontend().getConfigs().getHeapWalkerBiggestObjectsView();
            getSizeScaleCombo().select(l.getScale());
            showIdsBox.setSelected(l.isShowObjectIds());
            showRetainedBarBox.setSelected(l.isShowRetainedSizeBar());
            percentBaseCombo.select(l.getPercentageBase());
            // setSelected fires no action event, so the percentage controls are synced explicitly
            // after loading.
            updatePercentEnabled();
        }

        @Override
        protected void createComponents() {
            super.createComponents();
            showRetainedBarBox = new JCheckBox("Show retained size bar in dominator tree");
            showIdsBox = new JCheckBox("Show object IDs");
            percentBaseLabel = new JLabel("Percentage base: ");
            percentBaseCombo = new EnumRadioGroup<ObjectRootMode>(ObjectRootMode.values());

            // Clicking the retained size bar checkbox re-enables or disables the percentage base
            // controls at once.
            showRetainedBarBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updatePercentEnabled();
                }
            });
        }

        @Override
        protected void addPanels(JPanel panel, GridBagConstraints constraints) {
            // This page has no primary measure, so its only extra row is the reference trees
            // group.
            add(createTreesPanel(), constraints);
            constraints.gridy++;
        }

        private JPanel createTreesPanel() {
            JPanel panel = LafUtils.createTitledPanel("Reference Trees");
            // The row spec "[][]0[]" removes the gap between the second and third rows, which
            // pulls the percentage base line up under the retained bar checkbox.
            panel.setLayout(new MigLayout("insets 0", "[]", "[][]0[]"));
            panel.add(showIdsBox, "wrap");
            panel.add(showRetainedBarBox, "wrap");
            // "split" lets the radio buttons added next share the label's row, and the gap indents
            // the line by LafUtils.RADIO_WIDTH.
            panel.add(percentBaseLabel, "split, gapleft " + LafUtils.RADIO_WIDTH);
            percentBaseCombo.addTo(panel);
            return panel;
        }

        private void updatePercentEnabled() {
            // The label and every radio button follow the checkbox, so a percentage base can only
            // be chosen while the bar is shown.
            boolean b = showRetainedBarBox.isSelected();
            percentBaseLabel.setEnabled(b);
            percentBaseCombo.setAllEnabled(b);
        }
    }

    private class ReferenceSettingsPanel extends PrimaryMeasureSettingsBase {

        private JCheckBox showIdsGraphBox;
        private JCheckBox showIdsTreesBox;
        private JCheckBox showDeclaringClassBox;

        /**
         * The implicit super() call builds the whole page through the base constructor's hooks.
         */
        private ReferenceSettingsPanel() {
        }

        @Override
        public boolean isDataValid() {
            // The references config is also passed to saveTo, which takes a HistogramConfig, so it
            // must be a subtype of that type.
            HeapWalkerReferencesConfig d = getFrontend().getConfigs().getHeapWalkerReferencesView();
            d.setSizeScale(getSizeScaleCombo().getSelected());
            d.setShowObjectIds(showIdsGraphBox.isSelected());
            d.setShowObjectIdsInTree(showIdsTreesBox.isSelected());
            d.setShowDeclaringClassesInTree(showDeclaringClassBox.isSelected());
            getMeasurePanel().saveTo(d);
            return true;
        }

        @Override
        protected void onCreated() {
            HeapWalkerReferencesConfig d = getFrontend().getConfigs().getHeapWalkerReferencesView();
            getSizeScaleCombo().select(d.getScale());
            showIdsGraphBox.setSelected(d.isShowObjectIds());
            showIdsTreesBox.setSelected(d.isShowObjectIdsInTree());
            showDeclaringClassBox.setSelected(d.isShowDeclaringClassesInTree());
            getMeasurePanel().loadFrom(d);
        }

        @Override
        protected void createComponents() {
            super.createComponents();
            showIdsGraphBox = new JCheckBox("Show object IDs");
            // Both boxes are labelled "Show object IDs"; they sit in different groups and map to
            // different config properties.
            showIdsTreesBox = new JCheckBox("Show object IDs");
            showDeclaringClassBox = new JCheckBox("Show declaring class if different from actual class");
        }

        @Override
        protected void addPanels(JPanel panel, GridBagConstraints constraints) {
            // The superclass adds the primary measure row first, then the graph and trees groups
            // follow in order.
            super.addPanels(panel, constraints);
            add(createGraphPanel(), constraints);
            constraints.gridy++;
            add(createTreesPanel(), constraints);
            constraints.gridy++;
        }

        private JPanel createGraphPanel() {
            JPanel panel = createBoxPanel("Reference Graph");
            panel.add(showIdsGraphBox);
            return panel;
        }

        private JPanel createTreesPanel() {
            JPanel panel = createBoxPanel("Reference Trees");
            panel.add(showIdsTreesBox);
            panel.add(showDeclaringClassBox);
            return panel;
        }
    }
}
