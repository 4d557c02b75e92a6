/*
 * Shows a modal notice for an unlicensed copy, with a message pane above a bar of Help, Enter Key
 * and Evaluate buttons. The constructor builds the components, lays them out and then wires the
 * listeners, in that order, because layout and listeners both use the fields that initComponents
 * sets. Button clicks come back to actionPerformed: Enter Key opens a LicenseDialog over this one,
 * and Evaluate hides this dialog. Links in the message are matched by their href text and either
 * open the website or ask the application for a new evaluation key. Closing the window hides it
 * instead of disposing it.
 */
package com.zendeno.frontend.license;

import com.ui.widgets.ButtonUtils;
import com.ui.widgets.HtmlTextPane;
import com.ui.widgets.ThemedDialog;
import com.install4j.api.Util;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.LicenseInfo;
import com.zendeno.frontend.FrontendView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class EvaluationDialog extends ThemedDialog implements ActionListener {

  /**
   * Icons are loaded once when the class is initialised and are shared by every instance.
   */
  private static final Icon license_32 = FrontendApplication.loadIcon("license_32.png");
  private static final Icon eval_32 = FrontendApplication.loadIcon("eval_32.png");
  private static final Icon help_32 = FrontendApplication.loadIcon("help_32.png");

  /**
   * Used for both the Help button and the root pane help key, so both open the same help topic.
   */
  private static final String orderHelpKey = "zendeno.order";

  private HtmlTextPane messagePane;
  private JButton enterKeyButton;
  private JButton evaluateButton;
  private JButton helpButton;

  public EvaluationDialog(FrontendView window) {
    super(window.getFrame());

    initComponents();
    layoutDialog();
    bindListeners();
  }

  @Override
  protected int getBaseWidth() {
    return -1;
  }

  @Override
  protected int getBaseHeight() {
    return -1;
  }

  private void initComponents() {
    LicenseInfo licenseInfo = ApplicationContext.getInstance().getLicenseInfo();

    // The two href values here are the exact strings the hyperlink listener compares against, so
    // changing one without the other leaves that link dead. The sales address serves as both the
    // link text and the href.
    messagePane = new HtmlTextPane(
            "<html>"
                    + "<b>This copy of ZendeNo is unlicensed.</b><br>"
                    + "<br>"
                    + "You may evaluate ZendeNo for a limited period of time, "
                    + "after which you are required to purchase a license or delete ZendeNo "
                    + "from your storage media.<br>"
                    + "<br>"
                    + "To purchase ZendeNo, please visit <a href=\"www.vendor.example\">www.vendor.example</a>.<br>"
                    + "<br>"
                    + "If you are not able to evaluate ZendeNo during the evaluation period, "
                    + "please write to "
                    + "<a href=\"" + FrontendApplication.getSalesEmail() + "\">"
                    + FrontendApplication.getSalesEmail()
                    + "</a>"
                    + " for obtaining a new evaluation key.<br>"
                    + "<br>"
                    + "You have <b><font color=\"red\">"
                    + licenseInfo.getSeats()
                    + "</font></b> days remaining for your evaluation."
    );

    enterKeyButton = new JButton("Enter Key", license_32);
    enterKeyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    enterKeyButton.setHorizontalTextPosition(SwingConstants.CENTER);
    ButtonUtils.applyEnhancedIcons(enterKeyButton);

    evaluateButton = new JButton("Evaluate", eval_32);
    evaluateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    evaluateButton.setHorizontalTextPosition(SwingConstants.CENTER);
    ButtonUtils.applyEnhancedIcons(evaluateButton);

    helpButton = new JButton("Help", help_32);
    helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    helpButton.setHorizontalTextPosition(SwingConstants.CENTER);
    // Help gets no enhanced icons, and its click is served by enableHelpOnButton rather than by a
    // branch in actionPerformed.
    FrontendApplication.enableHelpOnButton(helpButton, orderHelpKey);
  }

  private void layoutDialog() {
    // Modal, so a caller's setVisible(true) blocks until one of the hide paths in bindListeners or
    // actionPerformed runs.
    setModal(true);
    setTitle("Evaluation Version");
    FrontendApplication.enableHelpKey(getRootPane(), orderHelpKey);

    JPanel contentPane = (JPanel) getContentPane();
    // The 400 width cap makes the HTML text wrap. The message row grows, and a paragraph gap
    // separates it from the button row.
    contentPane.setLayout(new MigLayout("wmax 400", "[grow]", "[grow]para[]"));

    contentPane.add(messagePane, "grow, wrap");
    contentPane.add(createButtonBar(), "growx, wrap");

    // pack() sizes the dialog only after all components are added, and the centred bounds are
    // taken after that.
    pack();
    setBounds(getCenteredBounds());
  }

  private void bindListeners() {
    // With DO_NOTHING_ON_CLOSE, a window close only reaches windowClosing below, which hides the
    // dialog just as Evaluate does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    evaluateButton.addActionListener(this);
    enterKeyButton.addActionListener(this);
    helpButton.addActionListener(this);

    messagePane.addHyperlinkListener(new HyperlinkListener() {
      public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          String description = event.getDescription();
          // getDescription returns the href as written, so these comparisons depend on the literal
          // text built in initComponents.
          if (description.equals("www.vendor.example")) {
            Util.showUrl(FrontendApplication.WEBSITE_URL.toString());
          } else if (description.equals(FrontendApplication.getSalesEmail())) {
            // The sales address link is routed to requestNewEvaluationKey and is not opened as a
            // URL here.
            FrontendApplication.getInstance().requestNewEvaluationKey();
          }
        }
      }
    });

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        setVisible(false);
      }
    });
  }

  private Box createButtonBar() {
    // The glue pushes Evaluate to the right edge, while Help and Enter Key stay together on the
    // left.
    return ButtonUtils.createHorizontalBar(
            new Component[] {
                    helpButton, enterKeyButton,
                    Box.createHorizontalGlue(),
                    evaluateButton
            },
            0
    );
  }

  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();

    // Sources are compared by identity with the button fields, so a Help click matches neither
    // branch.
    if (source == enterKeyButton) {
      // The key dialog is shown over this one through showInDialog(this), and isConfirmed is read
      // right after that call.
      LicenseDialog licenseDialog = new LicenseDialog();
      licenseDialog.showInDialog(this);
      if (!licenseDialog.isConfirmed()) {
        setVisible(false);
      }
    } else if (source == evaluateButton) {
      setVisible(false);
    }
  }

}
