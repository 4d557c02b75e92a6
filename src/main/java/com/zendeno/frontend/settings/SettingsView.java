/*
 * Serves as the base for a dialog that edits one view's settings, built on TabbedPage. Each time
 * the dialog is made visible, loadFromModel refreshes the widgets. Confirming calls saveToModel
 * and closes only when it returns true. createButtons and layoutDialog each run the superclass
 * step first, then subclass hooks. The settings key from getSettingsKey serves as both the help
 * key and the root pane's help id.
 */
package com.zendeno.frontend.settings;

import com.ui.widgets.EnumRadioGroup;
import com.ui.widgets.TabbedPage;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.settings.views.SettingsBase;

import javax.swing.JPanel;

/**
 * Abstract base class for dialogs that handle the settings of one view.
 */
public abstract class SettingsView<F extends FrontendView> extends TabbedPage {

    /**
     * Both base sizes are negative constants passed unchanged to TabbedPage through getBaseWidth
     * and getBaseHeight.
     */
    private static final int DEFAULT_X = -350;
    private static final int DEFAULT_Y = -400;

    //----------------------------------------------------------------------------------------------------------------------
    // components
    private F frontend;

    //----------------------------------------------------------------------------------------------------------------------
    // construction
    public SettingsView(F frontend) {
        // The view's frame is passed to TabbedPage, and the view itself is kept for getFrontend.
        super(frontend.getFrame());
        this.frontend = frontend;
    }

    //----------------------------------------------------------------------------------------------------------------------
    // methods
    @Override
    public void setVisible(boolean b) {
        // The widgets are refreshed from the model before the dialog is shown, so each opening
        // reflects the current config. Hiding does not reload.
        if (b) loadFromModel();
        super.setVisible(b);
    }

    //----------------------------------------------------------------------------------------------------------------------
    // abstract
    public abstract SettingsBase getSettings();

    protected abstract void loadFromModel();
    /**
     * Returning false makes confirm skip the superclass's confirm, so the dialog stays open.
     */
    protected abstract boolean saveToModel();

    //----------------------------------------------------------------------------------------------------------------------
    // TabbedPage methods
    @Override
    protected String getDialogTitle() {
        return "View settings";
    }

    @Override
    protected String getHelpKey() {
        // The help key is the same as the settings key that layoutDialog passes to enableHelp.
        return getSettingsKey();
    }

    /**
     * Builds the dialog; subclasses call this at the end of their constructor.
     */
    protected void initialize() {
        initDialog();
    }

    /**
     * The components are created together with the buttons, before the layout.
     */
    @Override
    protected void createButtons() {
        super.createButtons();
        // The hooks run after the superclass's buttons exist, first createComponents and then
        // initComponents.
        createComponents();
        initComponents();
    }

    protected void createComponents() {
    }

    protected void initComponents() {
    }

    /**
     * Lays out the subclass's components after the dialog itself.
     */
    protected void buildLayout() {
    }

    protected F getFrontend() {
        return frontend;
    }

    @Override
    protected void confirm() {
        // Saving has to succeed before the superclass confirm runs, as in CallGraphSettings, where
        // an unparsable threshold returns false.
        if (saveToModel())
            super.confirm();
    }

    @Override
    protected void layoutDialog() {
        super.layoutDialog();
        // Help is enabled after the base layout, and buildLayout then runs last.
        FrontendApplication.enableHelp(getRootPane(), getSettingsKey());
        buildLayout();
    }

    @Override
    protected int getBaseWidth() {
        return DEFAULT_X;
    }

    @Override
    protected int getBaseHeight() {
        return DEFAULT_Y;
    }

    protected JPanel createGroupPanel(String title, EnumRadioGroup<?> group) {
        // createGroupPanel and createWidePanel differ only in the orientation argument, 0 or 1,
        // that they pass to createBoxPanel.
        return buildGroupPanel(title, group, 0);
    }

    protected JPanel createWidePanel(String title, EnumRadioGroup<?> group) {
        return buildGroupPanel(title, group, 1);
    }

    //----------------------------------------------------------------------------------------------------------------------
    // private methods
    private JPanel buildGroupPanel(String title, EnumRadioGroup<?> group, int orientation) {
        JPanel panel = createBoxPanel(title, orientation);
        group.addTo(panel);
        return panel;
    }

}
