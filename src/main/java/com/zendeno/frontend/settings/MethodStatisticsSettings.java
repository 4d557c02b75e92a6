/*
 * Tabbed settings dialog whose only page embeds a MethodDistributionSettings panel. The outer
 * dialog loads and saves nothing itself. The embedded page loads its inner view when it is created
 * and saves it when asked whether its data is valid. tabPanels records the page for each GraphTab,
 * so selectTab can jump to it.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.BasePanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings.views.SettingsBase;

import java.awt.BorderLayout;
import java.util.EnumMap;

public class MethodStatisticsSettings extends SettingsView<SessionWindow> {

    private static final String settingsKey = "zendeno.views.cpu.statistics.settings";

    public enum GraphTab {
        GRAPH
    }

    private DistributionGraphPanel distributionPanel;

    private EnumMap<GraphTab, BasePanel> tabPanels = new EnumMap<GraphTab, BasePanel>(GraphTab.class);

    public MethodStatisticsSettings(SessionWindow frontend) {
        super(frontend);
        setUseTabs(true);
        // Called from the constructor body, after field initializers such as tabPanels have run,
        // so page registration during initialize finds the map ready.
        initialize();
    }

    @Override
    public SettingsBase getSettings() {
        return getFrontend().getSession().getMethodStatisticsSettings();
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
        distributionPanel = new DistributionGraphPanel();
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        setTitle("Method Statistics View Settings");
        addTab("Distribution Graph", distributionPanel, GraphTab.GRAPH);
    }

    private void addTab(String name, BasePanel panel, GraphTab tab) {
        addPage(name, panel);
        // Registers the page under its tab; selectTab looks pages up only in this map.
        tabPanels.put(tab, panel);
    }

    private class DistributionGraphPanel extends BasePanel {

        private MethodDistributionSettings view;

        private DistributionGraphPanel() {
            super(MethodStatisticsSettings.this);
            initView();
            layoutView();
        }

        private void initView() {
            // In headless mode no inner dialog is created, so the page stays empty and validation
            // always passes.
            if (!FrontendApplication.getInstance().isHeadless()) {
                view = new MethodDistributionSettings(MethodStatisticsSettings.this.getFrontend());
            }
        }

        private void layoutView() {
            setLayout(new BorderLayout());
            if (view != null)
                add(view.getPlainPanel(), BorderLayout.CENTER);
        }

        @Override
        protected void onCreated() {
            // Fills the inner controls from the model when the page is created.
            if (view != null)
                view.loadFromModel();
        }

        @Override
        public boolean isDataValid() {
            // Validation also writes: saveToModel copies the inner controls into the model, and
            // its result is reported as the page's validity.
            return view == null || view.saveToModel();
        }

    }

}
