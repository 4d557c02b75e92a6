/*
 * Builds a modal about dialog with a white banner image on the left and a column of blocks on the
 * right. The column holds product and vendor lines with clickable links, two etched blocks showing
 * the license holder and key, a stretching filler and a centered OK button. The constructor's
 * steps run in order because the content builders use the link actions and the OK button, and the
 * listener and key binding attach to that button. OK is the root pane's default button.
 */
package com.zendeno.frontend.window;

import com.dalvarel.LicenseType;
import com.ui.widgets.ActionLabel;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.ThemedDialog;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.LicenseInfo;
import com.zendeno.frontend.actions2.WebsiteAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The about box of the application.
 */
public class AboutDialog extends ThemedDialog implements ActionListener {
    private static final Icon aboutIcon = FrontendApplication.loadIcon("about.png");
    private static final int dialogWidth = 430;
    private static final int dialogHeight = -1;

    private WebsiteAction vendorLinkAction;
    private WebsiteAction siteLinkAction;
    private JButton okButton;

    public AboutDialog(BaseFrame parent) {
        super(parent);
        createLinkActions();
        createOkButton();
        buildContent();
        addListeners();
        installKeyBindings();
    }

    public void actionPerformed(ActionEvent e) {
        // Only the OK button is handled, and it hides the dialog rather than disposing it.
        if (e.getSource() == okButton) {
            setVisible(false);
        }
    }

    @Override
    protected int getBaseWidth() {
        return dialogWidth;
    }

    @Override
    protected int getBaseHeight() {
        return dialogHeight;
    }

    private void createLinkActions() {
        vendorLinkAction = new WebsiteAction(FrontendApplication.VENDOR_URL);
        siteLinkAction = new WebsiteAction(FrontendApplication.WEBSITE_URL);
    }

    private void createOkButton() {
        okButton = new JButton("OK");
    }

    private void buildContent() {
        setModal(true);
        setTitle("About ZendeNo");

        // License info is read once at build time, so the blocks do not change if it changes
        // later.
        LicenseInfo lic = ApplicationContext.instance().getLicenseInfo();

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.gridx = 0;
        gc.gridy = 0;
        // The banner spans five rows, one each for the info panel, the two license blocks, the
        // filler and the button row, which all sit in column 1 to its right.
        gc.gridheight = 5;
        gc.weighty = 1;
        gc.fill = GridBagConstraints.VERTICAL;
        contentPane.add(createBannerPanel(), gc);

        gc.gridheight = 1;
        gc.gridx++;
        gc.weighty = 0;
        // Column 1 takes all extra width and fills horizontally, so every right-hand block
        // stretches to the same width.
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(createInfoPanel(), gc);

        gc.gridy++;
        // GridBagLayout copies the constraints on add, so editing gc.insets afterwards affects
        // only later components. The key block, filler and button row all get a top inset of 5.
        gc.insets = new Insets(10, 5, 5, 5);
        contentPane.add(createLicenseeBlock(lic), gc);
        gc.gridy++;
        gc.insets.top = 5;
        contentPane.add(createLicenseKeyBlock(lic), gc);

        gc.gridy++;
        // This empty panel is the only right-hand row with vertical weight, so extra height
        // collects here and pushes the button row to the bottom.
        gc.weighty = 1;
        gc.fill = GridBagConstraints.VERTICAL;
        contentPane.add(new JPanel(), gc);

        gc.gridy++;
        gc.weighty = 0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(createButtonRow(), gc);

        getRootPane().setDefaultButton(okButton);
        // pack sizes the dialog to its content before the centered bounds are applied.
        pack();
        setBounds(getCenteredBounds());
    }

    private void addListeners() {
        okButton.addActionListener(this);
    }

    private void installKeyBindings() {
        JPanel rootPanel = (JPanel) getContentPane();
        // Escape with no modifiers is bound for any focused descendant of the content pane, and
        // the OK button and this dialog are handed to the binder.
        DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, okButton,
                rootPanel, this, KeyEvent.VK_ESCAPE, 0);
    }

    private JPanel createBannerPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBackground(Color.WHITE);
        // The image is placed in the south region, so it sits at the bottom of the stretched
        // banner column while the space above stays white.
        panel.add(new JLabel(aboutIcon), BorderLayout.SOUTH);
        return panel;
    }

    private Box createButtonRow() {
        return ButtonUtils.createHorizontalBar(new Component[] {Box.createGlue(), okButton, Box.createGlue()},
                ButtonUtils.GLUE_NONE);
    }

    private JPanel createInfoPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = 0;
        // -1 is GridBagConstraints.RELATIVE, so each add goes into the next row below the previous
        // component in column 0.
        gc.gridy = -1;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.insets = new Insets(0, 0, 5, 0);

        // Separators stretch across the panel, while the text lines between them keep their
        // natural width at the left. The initial bottom inset is cleared before any add, and the
        // last separator gets 5 pixels above it.
        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets.bottom = 0;
        panel.add(new JSeparator(), gc);

        gc.weightx = 0;
        gc.fill = GridBagConstraints.NONE;
        panel.add(new JLabel("ZendeNo 6.0.2 (Build 6053)"), gc);

        Box line = Box.createHorizontalBox();
        line.add(new JLabel("Copyright 2001-2009 "));
        line.add(new ActionLabel("Example Software Inc.", vendorLinkAction));
        panel.add(line, gc);

        line = Box.createHorizontalBox();
        line.add(new JLabel("Visit "));
        line.add(new ActionLabel("www.vendor.example", siteLinkAction));
        line.add(new JLabel(" for news and updates"));
        panel.add(line, gc);

        gc.weightx = 1;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.insets.top = 5;
        panel.add(new JSeparator(), gc);

        panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        panel.setBackground(Color.WHITE);

        return panel;
    }

    private JPanel createLicenseeBlock(LicenseInfo lic) {
        Box vb = Box.createVerticalBox();
        // The wording depends only on whether the license type is EVAL.
        vb.add(new JLabel("This copy of ZendeNo is " + (lic.getType() == LicenseType.EVAL ? " being evaluated by:" : " licensed to:")));
        vb.add(new JLabel(" "));
        vb.add(new JLabel("     " + lic.getName()));
        // The company line is shown only when it is not blank after trimming.
        if (lic.getCompany().trim().length() > 0) {
            vb.add(new JLabel("     " + lic.getCompany()));
        }
        return wrapInBorder(vb);
    }

    private JPanel createLicenseKeyBlock(LicenseInfo lic) {
        Box vb = Box.createVerticalBox();
        vb.add(new JLabel((lic.getType() == LicenseType.EVAL ? "Evaluation" : "License") + " key: "));
        vb.add(new JLabel(" "));
        vb.add(new JLabel("     " + lic.getKey()));
        return wrapInBorder(vb);
    }

    private JPanel wrapInBorder(Component comp) {
        JPanel panel = new JPanel(new BorderLayout());
        // West placement keeps the text at its natural width on the left while the border spans
        // the full block.
        panel.add(comp, BorderLayout.WEST);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        return panel;
    }

}
