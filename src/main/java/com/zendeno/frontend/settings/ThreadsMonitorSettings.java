/*
 * Single-page dialog with five check boxes that choose which thread states the threads monitor
 * view shows. loadFromModel copies the session's threads monitor model into the boxes, and
 * saveToModel writes all five back. saveToModel always returns true because none of the input can
 * be invalid. Both methods fetch the model from the session on each call.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class ThreadsMonitorSettings extends SettingsView<SessionWindow> {

    private static final String settingsKey = "zendeno.views.threads.monitor.settings";

    private JCheckBox runnableBox;
    private JCheckBox waitingBox;
    private JCheckBox blockedBox;
    private JCheckBox netIoBox;
    private JCheckBox deadBox;

    public ThreadsMonitorSettings(SessionWindow frontend) {
        super(frontend);
        setUseTabs(false);
        initialize();
    }

    @Override
    public SettingsBase getSettings() {
        return getThreadsSettings();
    }

    /**
     * The model class has the same simple name as this class, so it is always written with its
     * fully qualified name.
     */
    protected com.zendeno.frontend.settings.views.ThreadsMonitorSettings getThreadsSettings() {
        return getFrontend().getSession().getThreadsMonitorSettings();
    }

    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }

    @Override
    protected void loadFromModel() {
        com.zendeno.frontend.settings.views.ThreadsMonitorSettings model = getThreadsSettings();
        runnableBox.setSelected(model.isShowRunnable());
        waitingBox.setSelected(model.isShowWaitingOnCondition());
        // The blocked box maps to the waiting-on-monitor flag and the waiting box to the
        // waiting-on-condition flag; saveToModel uses the same pairing.
        blockedBox.setSelected(model.isShowWaitingOnMonitor());
        netIoBox.setSelected(model.isShowNetIo());
        deadBox.setSelected(model.isShowDead());
    }

    @Override
    protected boolean saveToModel() {
        com.zendeno.frontend.settings.views.ThreadsMonitorSettings settings = getThreadsSettings();
        settings.setShowRunnable(runnableBox.isSelected());
        settings.setShowWaitingOnCondition(waitingBox.isSelected());
        settings.setShowWaitingOnMonitor(blockedBox.isSelected());
        settings.setShowNetIo(netIoBox.isSelected());
        settings.setShowDead(deadBox.isSelected());
        return true;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        runnableBox = new JCheckBox("Show runnable threads");
        waitingBox = new JCheckBox("Show waiting threads");
        blockedBox = new JCheckBox("Show blocked threads");
        netIoBox = new JCheckBox("Show threads in net I/O");
        deadBox = new JCheckBox("Show dead threads");
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        setTitle("Threads Monitor View Settings");
        JPanel top = getPlainPanel();
        top.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        top.add(createThreadsPanel(), c);
        // The filler in row 1 takes all extra height, so the check box group stays at the top.
        c.gridy = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        top.add(new JPanel(), c);
    }


    private JPanel createThreadsPanel() {
        // The boxes appear in this order, which matches the order of the fields and of the load
        // and save steps.
        JPanel panel = createBoxPanel("Show Threads");
        panel.add(runnableBox);
        panel.add(waitingBox);
        panel.add(blockedBox);
        panel.add(netIoBox);
        panel.add(deadBox);
        return panel;
    }
}
