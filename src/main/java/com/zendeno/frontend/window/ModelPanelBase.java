/*
 * Base panel for a status bar: a sunken message area that stretches across the width and, unless
 * the application is embedded, a grip icon at the right end. The constructor runs createLabels,
 * layoutComponents and afterInit in that order. Because they are called from this constructor,
 * subclass overrides run before the subclass's own field initializers. The select, reset and
 * highlight entry points all lead to setUpdater, and every text setter leads to
 * setMessageWithAction.
 */
package com.zendeno.frontend.window;

import com.zendeno.frontend.FrontendView;
import com.ui.widgets.LinkLabel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.LicenseInfo;
import com.zendeno.frontend.ui.DockableView;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * This is the base class for the bottom of the main window.
 * It presents a message panel and a resize grip (if available).
 */
abstract public class ModelPanelBase extends JPanel {
    private static final Icon handleIcon = FrontendApplication.loadIcon("handle_12.png");

    private FrontendView parentView;
    private JLabel iconLabel;
    private LinkLabel messageLabel;

    protected ModelPanelBase(FrontendView parentView) {
        this.parentView = parentView;
        createLabels();
        layoutComponents();
        afterInit();
    }

    public void setMessage(String label) {
        setMessageWithAction(label, null);
    }

    protected FrontendView getParentView() {
        return parentView;
    }

    /**
     * Binds the status bar to the view that is shown; null unbinds it.
     */
    public void setUpdater(DockableView view) {
    }

    public void setSelected(Object view) {
        // Anything that is not a DockableView, including null, unbinds the status bar.
        setUpdater(view instanceof DockableView ? (DockableView) view : null);
    }

    public void reset(Object view) {
        setSelected(view);
    }

    public void setHighlight(Object view) {
        setSelected(view);
    }

    public void setText(String text) {
        setMessage(text);
    }

    public void setMessageWithAction(String label, Action cmd) {
        // A null or empty message is replaced by license status text, and any action is dropped.
        // For example, an EVAL license with 12 days left shows the evaluation notice ending in "12
        // days remaining". Other license types get a single space, which keeps the label at its
        // normal height.
        if (label == null || label.length() == 0) {
            cmd = null;
            LicenseInfo lic = ApplicationContext.instance().getLicenseInfo();
            switch (lic.getType()) {
                case EVAL:
                    label = "unlicensed copy for evaluation purposes, " + lic.getDaysRemaining() + " days remaining";
                    break;
                case TEMPORARY:
                    label = "temporary license key, " + lic.getDaysRemaining() + " days remaining";
                    break;
                default:
                    label = " ";
            }
        }
        messageLabel.setText(label);
        messageLabel.setLinkAction(cmd);
        // The icon is taken from the action's small icon, so clearing the action also clears the
        // icon.
        messageLabel.setIcon(cmd == null ? null : (Icon) cmd.getValue(Action.SMALL_ICON));
        messageLabel.revalidate();
    }

    protected void createLabels() {
        messageLabel = new LinkLabel(" ");
        // Caps the label height at the preferred height of a one-line blank label.
        messageLabel.setMaxHeight(messageLabel.getPreferredSize().height);
        messageLabel.setIconTextGap(8);
        iconLabel = new JLabel(handleIcon);
    }

    protected void layoutComponents() {
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridy = 0;
        gc.gridx = 0;
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.SOUTH;

        JPanel msgPanel = createMessagePanel();
        add(msgPanel, gc);

        // Column 1 onward holds fixed-width items. customizeLayout receives the constraints here
        // and may add components, and the grip is then added with whatever constraints it leaves.
        gc.gridx++;
        gc.weightx = 0;
        customizeLayout(gc);

        if (!FrontendApplication.getInstance().isEmbedded()) {
            add(iconLabel, gc);
        }
    }

    protected void afterInit() {
    }

    protected void customizeLayout(GridBagConstraints c) {
    }

    private JPanel createMessagePanel() {
        JPanel comp = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1;
        comp.add(messageLabel, constraints);
        comp.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        return comp;
    }

}
