/*
 * A page of the profiling settings dialog for thread and monitor options. Monitor recording is
 * kept on the ProfilingSession, while java.util.concurrent event handling and system thread
 * display are kept on its ProfilingConfig. The constructor creates, lays out and wires the check
 * boxes. onCreated loads them, and checkReady saves them after reporting each new and stored value
 * to the inherited hooks. The concurrent-events box is enabled only while monitor recording is
 * selected.
 */
package com.zendeno.frontend.profiling;

import com.ui.widgets.LafUtils;
import com.zendeno.core.comm.message.ProfilingConfig;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sessiondialogs.AbstractStartupDialog;
import com.zendeno.frontend.settings2.ProfilingSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ThreadSettingsPanel extends AbstractStartupDialog implements ActionListener
{
    private static final String HELP_TOPIC = "zendeno.sessions.profiling.thread";

    private JCheckBox monitorRecordingCheckBox;

    private JCheckBox concurrentEventsCheckBox;

    private JCheckBox systemThreadsCheckBox;

    public ThreadSettingsPanel(ProfilingSettingsDialog owner)
    {
        super(owner);

        createCheckBoxes();
        layoutComponents();
        addListeners();
    }

    /**
     * Runs when the monitor recording check box is clicked.
     */
    public void actionPerformed(ActionEvent event)
    {
        updateEnabledState();
    }

    /**
     * The concurrent-events value is saved even while its check box is disabled; the method always
     * returns true.
     */
    @Override
    protected boolean checkReady()
    {
        ProfilingSession session = getOwnerSessionDialog().getSession();
        ProfilingConfig cfg = session.getProfilingConfig();

        // the session stores the inverse of the check box
        boolean onVal = !monitorRecordingCheckBox.isSelected();
        // For example, a checked box stores false as the disabled flag, and an unchecked one
        // stores true.
        onBooleanChanged(onVal, session.isMonitorRecordingDisabled());
        session.setMonitorRecordingDisabled(onVal);

        onVal = concurrentEventsCheckBox.isSelected();
        onBooleanChanged(onVal, cfg.isUtilConcurrentHandling());
        cfg.setUtilConcurrentHandling(onVal);

        onVal = systemThreadsCheckBox.isSelected();
        onBooleanChanged(onVal, cfg.isShowSystemThreads());
        cfg.setShowSystemThreads(onVal);

        return true;
    }

    /**
     * Inverts the session's disabled flag for the check box. It then refreshes the enabled state
     * explicitly because setSelected fires no ActionEvent.
     */
    @Override
    protected void onCreated()
    {
        ProfilingSession session = getOwnerSessionDialog().getSession();
        ProfilingConfig cfg = session.getProfilingConfig();

        monitorRecordingCheckBox.setSelected(!session.isMonitorRecordingDisabled());
        concurrentEventsCheckBox.setSelected(cfg.isUtilConcurrentHandling());
        systemThreadsCheckBox   .setSelected(cfg.isShowSystemThreads());

        updateEnabledState();
    }

    private void createCheckBoxes()
    {
        monitorRecordingCheckBox = new JCheckBox("Enable monitor recording");
        concurrentEventsCheckBox = new JCheckBox("Record java.util.concurrent events");
        systemThreadsCheckBox    = new JCheckBox("Show system threads");
    }

    private void layoutComponents()
    {
        setLayout(new MigLayout("insets 0, fillx, wrap"));

        add(createMonitorsPanel(), "growx");
        add(createThreadFilterPanel(), "growx");

        // Also run here so the concurrent-events box starts disabled, since every box is
        // unselected until onCreated loads values.
        updateEnabledState();
        FrontendApplication.registerHelpTopic(this, HELP_TOPIC);
    }

    private void addListeners()
    {
        monitorRecordingCheckBox.addActionListener(this);
    }

    private JPanel createMonitorsPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Monitors");
        result.setLayout(new MigLayout("insets 0", "[]", "[][]"));

        result.add(monitorRecordingCheckBox, "wrap");
        // Indented by CHECK_BOX_WIDTH under the monitor recording box, whose state enables it.
        result.add(concurrentEventsCheckBox, "wrap, gapleft " + CHECK_BOX_WIDTH);

        return result;
    }

    private JPanel createThreadFilterPanel()
    {
        JPanel result = LafUtils.createTitledPanel("Thread Filter");
        result.setLayout(new MigLayout("insets 0, wrap"));
        result.add(systemThreadsCheckBox);
        return result;
    }

    private void updateEnabledState()
    {
        boolean enabled = monitorRecordingCheckBox.isSelected();
        concurrentEventsCheckBox.setEnabled(enabled);
    }
}
