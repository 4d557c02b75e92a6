/*
 * Settings panel that edits how method calls are recorded for a profiling session: on or off,
 * dynamic instrumentation or sampling, the sampling period, unfiltered sampling and the
 * line-numbers option. loadSettings copies the session and its profiling config into the controls,
 * and checkReady writes them back, reporting each change through the inherited change callbacks.
 * Action events from the master checkbox and the radio buttons run actionPerformed, which
 * refreshes the help text and which controls are enabled. An elbow connector drawn beside the
 * radio buttons is repositioned from the buttons' coordinates whenever the selection changes or
 * the sampling button moves.
 */
package com.zendeno.frontend.profiling;

import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.core.comm.message.RecordingType;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.ui.widgets.ElbowConnector;
import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.LafUtils;
import com.ui.widgets.StyledHtmlPane;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class CallRecordingPanel extends AbstractStartupDialog implements ActionListener {
    private static final String CALL_TREE_COLLECTION_KEY = "zendeno.sessions.profiling.callTreeCollection";
    private static final String INSTRUMENTATION_HELP_KEY = "instrumentationHelp";

    /**
     * Master switch; when cleared, every child of each registered option panel is disabled.
     */
    private JCheckBox enableRecordingBox;
    private EnumRadioGroup<RecordingType> recordingTypeGroup;
    private JLabel samplingFrequencyLabel;
    private JSpinner samplingFrequencySpinner;
    private JCheckBox disableFiltersBox;
    private JLabel msLabel;
    /**
     * Connector drawn between the selected radio button and the sampling button; its start and end
     * are y coordinates set in updateSliderPosition.
     */
    private ElbowConnector frequencySlider;
    private StyledHtmlPane helpTextArea;
    private JCheckBox lineNumbersBox;
    /**
     * Panels whose direct children updateEnabledState toggles together; filled only through
     * addOptionPanel during layout.
     */
    private List<JPanel> optionPanels = new ArrayList<JPanel>();

    /**
     * Building the controls needs no session data, so the widgets stay empty until loadSettings
     * fills them.
     */
    public CallRecordingPanel(ProfilingSettingsDialog owner) {
        super(owner);
        initialize();
    }

    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // The help text depends only on the selected recording type, so it is refreshed only when
        // a radio button fires; the enabled state is recomputed for any action, including the
        // master checkbox.
        if (recordingTypeGroup.containsButton(source)) {
            updateHelpText();
        }
        updateEnabledState();
    }

    /**
     * Copies the controls back into the session. Each change check runs before its setter so it
     * compares against the old stored value; reversing the order would never flag a change. Always
     * returns true.
     */
    @Override
    protected boolean checkReady() {
        ProfilingSession session = getOwnerSessionDialog().getSession();
        ProfilingConfig profilingConfig = session.getProfilingConfig();

        boolean disabled = !enableRecordingBox.isSelected();
        onBooleanChanged(disabled, session.isCallRecordingDisabled());
        session.setCallRecordingDisabled(disabled);

        RecordingType newType = recordingTypeGroup.getSelectedValue();
        onEnumChanged(newType, profilingConfig.getInstrumentationType());
        profilingConfig.setInstrumentationType(newType);

        // The cast holds because loadSettings fills the spinner from the config's int, which is
        // boxed as an Integer.
        int newFrequency = (Integer)samplingFrequencySpinner.getValue();
        onIntChanged(newFrequency, profilingConfig.getCallStackSamplingMilliSecs());
        profilingConfig.setCallStackSamplingMilliSecs(newFrequency);

        boolean noFilters = disableFiltersBox.isSelected();
        onBooleanChanged(noFilters, profilingConfig.isSamplingNoFilters());
        profilingConfig.setSamplingNoFilters(noFilters);

        // The line-numbers checkbox is read and stored into the config's skip-native-frames flag.
        onBooleanChanged(lineNumbersBox.isSelected(), profilingConfig.isSkipNativeFrames());
        profilingConfig.setSkipNativeFrames(lineNumbersBox.isSelected());
        return true;
    }

    @Override
    protected void loadSettings() {
        ProfilingSession session = getOwnerSessionDialog().getSession();
        ProfilingConfig profilingConfig = session.getProfilingConfig();
        enableRecordingBox.setSelected(!session.isCallRecordingDisabled());
        recordingTypeGroup.select(profilingConfig.getInstrumentationType());
        samplingFrequencySpinner.setValue(profilingConfig.getCallStackSamplingMilliSecs());
        disableFiltersBox.setSelected(profilingConfig.isSamplingNoFilters());
        lineNumbersBox.setSelected(profilingConfig.isSkipNativeFrames());

        updateHelpText();
        updateEnabledState();
    }

    /**
     * The order matters: the components must exist before layout adds them, and the listeners must
     * exist before updateEnabledState reads the controls. The help text stays empty until
     * loadSettings runs.
     */
    private void initialize() {
        createComponents();
        layoutComponents();
        addListeners();
        updateEnabledState();
    }

    private void createComponents() {
        enableRecordingBox = new JCheckBox("Enable method call recording");

        recordingTypeGroup = new EnumRadioGroup<RecordingType>(RecordingType.values());
        recordingTypeGroup.getButton(RecordingType.DYNAMIC_INSTRUMENTATION).putClientProperty(
                INSTRUMENTATION_HELP_KEY,
                "<html>When dynamic instrumentation is enabled, ZendeNo modifies filtered classes on the fly as they are loaded by the JVM to include profiling hooks. " +
                        "<b>Accuracy of non-timing related stack information</b> (like allocation information) is high, <b>invocation counts</b> are available and " +
                        "<b>Java EE payloads</b> can be annotated in the call tree, but calls from Java core classes are not resolved. " +
                        "The overhead and timing accuracy varies depending on what classes are instrumented.");
        recordingTypeGroup.getButton(RecordingType.SAMPLING).putClientProperty(INSTRUMENTATION_HELP_KEY,
                "<html>When sampling is enabled, ZendeNo inspects the call stacks of all " +
                        "threads periodically. Sampling has <b>extremely low overhead</b> even " +
                        "without any filters. Accuracy of non-timing related stack information " +
                        "(like allocation information) is low and invocation counts are not available. " +
                        "Only methods that take longer than the sampling period or " +
                        "methods called frequently are captured by sampling.");
        samplingFrequencyLabel = new JLabel("Sampling frequency: ");

        // Three text columns wide with a step of one millisecond.
        samplingFrequencySpinner = createSamplingSpinner(3, 1);
        msLabel = new JLabel(" ms");

        disableFiltersBox = new JCheckBox("Disable all filters for sampling");

        frequencySlider = new ElbowConnector(1);
        // A fixed 50 by 50 size keeps the layout from shrinking the connector to nothing.
        Dimension dim = new Dimension(50, 50);
        frequencySlider.setPreferredSize(dim);
        frequencySlider.setMinimumSize(dim);

        helpTextArea = new StyledHtmlPane();

        lineNumbersBox = new JCheckBox("Record line numbers and show them in the call tree");
    }

    private JSpinner createSamplingSpinner(int columns, int stepSize) {
        // The minimum of 1 keeps the sampling period positive; no maximum is set.
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(1);
        model.setStepSize(stepSize);
        JSpinner spinner = new JSpinner(model);
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(columns);
        return spinner;
    }

    private void layoutComponents() {
        // A single growing column with wrapping, so each added component gets its own full-width
        // row.
        setLayout(new MigLayout("insets 0, wrap", "[grow]", ""));
        add(enableRecordingBox);
        // Both option panels are registered so that the master checkbox can enable and disable
        // their children.
        add(addOptionPanel(createRecordingTypePanel()), "growx");
        add(addOptionPanel(createLineNumbersPanel()), "growx");
        FrontendApplication.enableHelp(this, CALL_TREE_COLLECTION_KEY);
    }

    private JPanel addOptionPanel(JPanel panel) {
        optionPanels.add(panel);
        return panel;
    }

    private void addListeners() {
        enableRecordingBox.addActionListener(this);
        recordingTypeGroup.addActionListenerToAll(this);
    }

    private JPanel createRecordingTypePanel() {
        JPanel recordingTypePanel = LafUtils.createTitledPanel("Method Call Recording Type");
        // Column 0 holds the radio buttons and the sampling rows, column 1 the connector, and
        // column 2 the help text; the last row is aligned on the baseline.
        recordingTypePanel.setLayout(new MigLayout("insets 0", "[][]5[grow]", "[][][][al base]"));
        recordingTypePanel.add(recordingTypeGroup.getButton(RecordingType.DYNAMIC_INSTRUMENTATION), "wrap");
        recordingTypePanel.add(recordingTypeGroup.getButton(RecordingType.SAMPLING), "wrap");
        // The indent of one radio button width places the sampling options under the sampling
        // button's label.
        recordingTypePanel.add(disableFiltersBox, "gapleft " + RADIO_BUTTON_WIDTH + ", wrap");
        recordingTypePanel.add(samplingFrequencyLabel, "split, gapleft " + RADIO_BUTTON_WIDTH);
        recordingTypePanel.add(samplingFrequencySpinner);
        recordingTypePanel.add(msLabel, "wrap, gapbottom 40");

        recordingTypePanel.add(frequencySlider, "cell 1 0, spany, growy");
        // Provisional positions, used until the buttons have been laid out and real coordinates
        // exist.
        frequencySlider.setStart(10);
        frequencySlider.setEnd(30);
        // Button coordinates are only final after layout, so the connector is repositioned each
        // time the sampling button moves.
        recordingTypeGroup.getButton(RecordingType.SAMPLING).addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                updateSliderPosition();
            }
        });
        recordingTypePanel.add(helpTextArea, "cell 2 0, spany, grow");
        return recordingTypePanel;
    }

    private JPanel createLineNumbersPanel() {
        JPanel lineNumbersPanel = LafUtils.createTitledPanel("Line Numbers");
        lineNumbersPanel.setLayout(new MigLayout("insets 0, wrap"));
        lineNumbersPanel.add(lineNumbersBox);
        return lineNumbersPanel;
    }

    private void updateEnabledState() {
        // The children of every option panel follow the master checkbox first; the sampling-only
        // controls are then narrowed further. Reversing the two steps would let the loop re-enable
        // the sampling controls even while instrumentation is selected.
        boolean enabled = enableRecordingBox.isSelected();
        for (JPanel optionPanel : optionPanels) {
            int n = optionPanel.getComponentCount();
            for (int i = 0; i < n; i++) {
                optionPanel.getComponent(i).setEnabled(enabled);
            }
        }
        // Example: recording on and dynamic instrumentation selected gives false, so the frequency
        // row and the no-filters box stay disabled while the radio buttons stay enabled.
        boolean samplingEnabled = enabled && recordingTypeGroup.isValueSelected(RecordingType.SAMPLING);
        samplingFrequencyLabel.setEnabled(samplingEnabled);
        samplingFrequencySpinner.setEnabled(samplingEnabled);
        msLabel.setEnabled(samplingEnabled);
        disableFiltersBox.setEnabled(samplingEnabled);
    }

    private void updateHelpText() {
        updateSliderPosition();
        JRadioButton selectedButton = recordingTypeGroup.getSelectedButton();
        // The help HTML was stored on each radio button as a client property in createComponents.
        helpTextArea.setText((String) selectedButton.getClientProperty(INSTRUMENTATION_HELP_KEY));
    }

    /**
     * Each position is a button's y minus half its height, less one pixel: the connector ends at
     * the sampling button's value and starts at the selected button's value, so the two coincide
     * when sampling is selected.
     */
    private void updateSliderPosition() {
        JRadioButton selectedButton = recordingTypeGroup.getSelectedButton();
        JRadioButton samplingButton = recordingTypeGroup.getButton(RecordingType.SAMPLING);
        int middleY = samplingButton.getY() - samplingButton.getHeight() / 2;
        frequencySlider.setEnd(middleY - 1);
        middleY = selectedButton.getY() - selectedButton.getHeight() / 2;
        frequencySlider.setStart(middleY - 1);
    }
}
