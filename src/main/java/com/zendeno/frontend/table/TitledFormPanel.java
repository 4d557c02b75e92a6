package com.zendeno.frontend.table;

import com.zendeno.frontend.FrontendContext;
import com.zendeno.frontend.ui.DialogUtil;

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

    private FrontendContext application;
    private String title;

    public TitledFormPanel(FrontendContext application) {
        super(application);
    }

    /**
     * Components are built from this constructor only; the single-argument constructor leaves init
     * to the subclass.
     */
    public TitledFormPanel(FrontendContext application, String title) {
        this(application);
        init(application, title);
    }

    protected abstract String getTitle();

    /**
     * The order matters: layout needs created components, borders and listeners need laid-out
     * ones, and initial state is applied last so listeners see it.
     */
    protected void init(FrontendContext application, String title) {
        this.application = application;
        this.title = title;
        createComponents();
        layoutComponents();
        applyBorders();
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
    @Override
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

    protected FrontendContext getApp() {
        return application;
    }

}
