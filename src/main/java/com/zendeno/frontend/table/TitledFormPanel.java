package com.zendeno.frontend.table;

import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.ui.DialogUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Base form that builds its components in a fixed sequence and can show a titled border.
 */
public abstract class TitledFormPanel extends DialogUtil implements ActionListener {

    /**
     * Widths are read once from default-sized components when the class loads.
     */
    protected static final int CHECKBOX_WIDTH = new JCheckBox().getPreferredSize().width;
    protected static final int RADIO_WIDTH = new JRadioButton().getPreferredSize().width;

    private SessionWindow application;
    private String title;

    public TitledFormPanel(SessionWindow application) {
        super(application);
    }

    /**
     * Components are built from this constructor only; the single-argument constructor leaves init
     * to the subclass.
     */
    public TitledFormPanel(SessionWindow application, String title) {
        this(application);
        init(application, title);
    }

    protected abstract String getTitle();

    /**
     * The order matters: layout needs created components, borders and listeners need laid-out
     * ones, and initial state is applied last so listeners see it.
     */
    protected void init(SessionWindow application, String title) {
        this.application = application;
        this.title = title;
        createComponents();
        layoutComponents();
        createView();
        bindListeners();
        initState();
    }

    public void actionPerformed(ActionEvent actionEvent) {
    }

    @Override
    protected String getDialogTitle() {
        return title;
    }

    protected void createComponents() {

    }

    /**
     * The form shown in the window; it gets the titled border when hasTitledBorder is true.
     */
    protected abstract JComponent createContent();

    @Override
    protected JComponent buildContent() {
        JComponent content = createContent();
        applyBorder(content);
        return content;
    }

    protected int getPreferredWidth() {
        return 500;
    }

    protected int getPreferredHeight() {
        return 400;
    }

    @Override
    protected int getDefaultWidth() {
        return getPreferredWidth();
    }

    @Override
    protected int getDefaultHeight() {
        return getPreferredHeight();
    }

    /**
     * Key of the help topic and of the stored options of this form.
     */
    protected abstract String getOptionsKey();

    @Override
    protected String getViewId() {
        return getOptionsKey();
    }

    /**
     * Called when OK is pressed; returning false keeps the window open.
     */
    protected boolean onOk() {
        return true;
    }

    /**
     * Called when the window is cancelled; returning false keeps it open.
     */
    protected boolean onCancel() {
        return true;
    }

    // The window's OK button goes through canHide and Cancel, Escape and closing through canShow
    // (DialogUtil.DetachableWindow over ButtonDialog's cancel()/confirm()).
    @Override
    protected boolean canShow() {
        return onCancel();
    }

    @Override
    protected boolean canHide() {
        return onOk();
    }

    /**
     * The component that messages of this form are shown over.
     */
    protected Component getParentComponent() {
        return getWindow();
    }

    protected void layoutComponents() {

    }

    protected void bindListeners() {

    }

    protected void initState() {

    }

    /**
     * The titled border uses getTitle(), which may differ from the title passed to init that is
     * shown as the dialog title.
     */
    protected void applyBorder(JComponent panel) {
        if (hasTitledBorder()) {
            panel.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder(getTitle()),
                    BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        }
    }

    /**
     * Sets a plain titled border without the inner padding used by applyBorder.
     */
    protected void setTitledBorder(JPanel panel, String title) {
        panel.setBorder(BorderFactory.createTitledBorder(title));
    }


    protected boolean hasTitledBorder() {
        return true;
    }

    /** Shows the form as a modal dialog (returns when it is closed). */
    public void setDialogVisible(boolean visible) {
        setViewVisible(visible);
    }

    public void setVisible(boolean visible) {
        setViewVisible(visible);
    }

    /** True if the dialog was closed with OK. */
    public boolean isConfirmed() {
        return getWindow() != null && getWindow().isConfirmed();
    }

    public boolean isCancelled() {
        return !isConfirmed();
    }

    protected SessionWindow getApp() {
        return application;
    }

}
