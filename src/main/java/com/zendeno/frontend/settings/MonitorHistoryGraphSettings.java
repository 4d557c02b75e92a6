/*
 * Tabbed settings dialog with a recording page and a time line page; the time line page embeds a
 * MonitorGraphHistorySettings panel. The outer dialog's own load and save do nothing, so each page
 * handles its own data. The time line page loads its view when it is created and saves it during
 * validation. tabPanels maps each GraphTab to its page, so selectTab can open it directly.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.BasePanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;

import java.awt.BorderLayout;
import java.util.EnumMap;

public class MonitorHistoryGraphSettings extends SettingsView<SessionWindow> {

    private static final String settingsKey = "zendeno.views.monitors.graphHistory.settings";

    public enum GraphTab {
        RECORDING,
        TIMELINE
    }

    private RecordingThresholdsPanel recordingPanel;
    private TimelinePanel timelinePanel;

    private EnumMap<GraphTab, BasePanel> tabPanels = new EnumMap<GraphTab, BasePanel>(GraphTab.class);

    public MonitorHistoryGraphSettings(SessionWindow frontend) {
        super(frontend);
        setUseTabs(true);
        // initialize() runs in the constructor body after field initializers, so tabPanels already
        // exists when pages are registered.
        initialize();
    }

    @Override
    public SettingsBase getSettings() {
        return getFrontend().getSession().getMonitorHistoryGraphSettings();
    }

    @Override
    protected void loadFromModel() {
    }

    @Override
    protected boolean saveToModel() {
        return true;
    }

    @Override
    protected String getSettingsKey() {
        return settingsKey;
    }

    /**
     * Shows the page registered for the tab and keeps it when the dialog is shown next.
     */
    public void selectTab(GraphTab tab) {
        showPage(tabPanels.get(tab));
        setSelectionSuppressed(true);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        recordingPanel = new RecordingThresholdsPanel(this);
        timelinePanel = new TimelinePanel();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        setTitle("Monitor History Graph View Settings");
        // Each addTab call adds the page and registers it under its GraphTab; a tab that is never
        // registered would make selectTab pass null to showPage.
        addTab("Recording", recordingPanel, GraphTab.RECORDING);
        addTab("Time line", timelinePanel, GraphTab.TIMELINE);
    }

    private void addTab(String name, BasePanel panel, GraphTab tab) {
        addPage(name, panel);
        tabPanels.put(tab, panel);
    }

    private class TimelinePanel extends BasePanel {

        private MonitorGraphHistorySettings view;

        private TimelinePanel() {
            super(MonitorHistoryGraphSettings.this);
            initView();
            layoutView();
        }

        private void initView() {
            // Headless mode skips the inner dialog, leaving the page blank and always valid.
            if (!FrontendApplication.getInstance().isHeadless()) {
                view = new MonitorGraphHistorySettings(MonitorHistoryGraphSettings.this.getFrontend());
            }
        }

        private void layoutView() {
            setLayout(new BorderLayout());
            if (view != null)
                add(view.getPlainPanel(), BorderLayout.CENTER);
        }

        @Override
        protected void onCreated() {
            // Loads the inner controls from the model once the page is created.
            if (view != null)
                view.loadFromModel();
        }

        @Override
        public boolean isDataValid() {
            // Validation also saves: the inner saveToModel writes the controls to the model, and
            // its result is returned.
            return view == null || view.saveToModel();
        }

    }
}
