/*
 * Builds a modal dialog around content supplied by a subclass, with OK, Cancel and an optional
 * help button, and records whether it was left through OK. initDialog runs the hooks in a fixed
 * order: the buttons are created first, then layoutDialog places them and makes OK the default
 * button, and addListeners and the Escape binding then use them. OK and Cancel reach confirm or
 * cancel through actionPerformed; these set the confirmed flag and hide the dialog, and closing
 * the window also cancels. setVisible packs only the first time but recenters on every show.
 */
package com.ui.widgets;

import com.ui.AppDialogs;
import com.app.ui.menu.ToolBarBuilder;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public abstract class ButtonDialog extends ThemedDialog implements ActionListener {

  /**
   * Measured once, when the class loads, from a default check box, so it reflects the look and
   * feel active at that moment.
   */
  protected static final int CHECKBOX_WIDTH = new JCheckBox().getPreferredSize().width;

  /**
   * Client property name; when the help button carries any non-null value under it,
   * createButtonPanel leaves that button out.
   */
  protected static final String HIDE_HELP_BUTTON_KEY = "hideHelpButton";

  private JButton helpButton;
  private JButton okButton;
  private JButton cancelButton;
  /**
   * Starts false, so a dialog that was never confirmed reports isCancelled as true.
   */
  private boolean confirmed;
  /**
   * Guards onFirstActivate so that it runs only on the first window activation.
   */
  private boolean initialized;
  private JComponent contentComponent;
  /**
   * Set after the first pack so later shows keep the current size; resetPacked clears it so the
   * next show packs again.
   */
  private boolean packed;
  /**
   * True from each show until the window is activated; the resize listener moves the dialog only
   * while it is set.
   */
  private boolean resizing;
  private Rectangle initialBounds;
  private JToolBar toolBar;

  public ButtonDialog(ThemedDialog parentDialog) {
    super(parentDialog);
  }

  public ButtonDialog(BaseFrame parentFrame) {
    super(parentFrame);
  }

  protected abstract String getHelpKey();

  protected abstract String getDialogTitle();

  protected abstract JComponent createContent();

  /**
   * createButtons must run before layoutDialog, addListeners and installEscapeKeyBinding, because
   * all three read the button fields, and addListeners would throw a NullPointerException on a
   * null cancel button.
   */
  protected void initDialog() {
    onPreInit();
    createButtons();
    layoutDialog();
    addListeners();
    installEscapeKeyBinding();
    onShown();
  }

  public JComponent getContentComponent() {
    return contentComponent;
  }

  /** True after OK. */
  public boolean isConfirmed() {
    return confirmed;
  }

  /** True when the dialog was left with Cancel, Escape or by closing the window. */
  public boolean isCancelled() {
    return !confirmed;
  }

  public boolean isCanceled() {
    return isCancelled();
  }

  /** Hides and disposes the dialog as after Cancel. */
  public void closeDialog() {
    confirmed = false;
    setVisible(false);
    dispose();
  }

  protected void resetPacked() {
    packed = false;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object s = e.getSource();
    if (s == okButton) {
      confirm();
    } else if (s == cancelButton) {
      cancel();
    }
  }

  @Override
  public void setVisible(boolean shouldBeVisible) {
    // Hiding goes straight to super; showing packs once and then always sets the bounds from
    // getCenteredBounds.
    if (shouldBeVisible) {
      if (!packed) {
        pack();
        packed = true;
      }
      setBounds(getCenteredBounds());

      // With restricted resize, the bounds at show time become the limit that the resize listener
      // compares against.
      if (hasRestrictedResize()) {
        resizing = true;
        initialBounds = getCenteredBounds();
      }
    }
    super.setVisible(shouldBeVisible);
  }

  /**
   * Override for custom pre-init. Default implementation does nothing.
   */
  protected void onPreInit() {
  }

  /**
   * Creates the OK and Cancel buttons, and the help button when getHelpKey() != null.
   */
  protected void createButtons() {
    // A help button exists only when the subclass returns a help key; otherwise helpButton stays
    // null and createButtonPanel skips it.
    String helpKey = getHelpKey();
    if (helpKey != null) {
      helpButton = AppDialogs.getInstance().createHelpButton(helpKey);
      helpButton.putClientProperty("buttonEqualize", Boolean.FALSE);
    }
    okButton = new JButton("OK");
    cancelButton = new JButton("Cancel");
  }

  protected JButton getOkButton() {
    return okButton;
  }

  protected JButton getCancelButton() {
    return cancelButton;
  }

  protected JButton getHelpButton() {
    return helpButton;
  }

  protected void layoutDialog() {
    contentComponent = createContent();
    onContentReady(contentComponent);

    // One growing column; the content row grows and the button row keeps its preferred height.
    JPanel panel = new JPanel(new MigLayout(getLayoutConstraints(), "[grow]", "[grow][]"));
    panel.add(contentComponent, "grow, wrap");
    panel.add(createButtonPanel(), "gaptop 3, growx");

    // The wrapped panel goes into addToolBar, so a toolbar always sits above any header that a
    // subclass adds in wrapPanel.
    JPanel wrappedPanel = wrapPanel(panel);

    JPanel configuredPanel = addToolBar(wrappedPanel);
    setContentPanel(configuredPanel);

    // Packs to the preferred size and centers the dialog. The content pane is then sized to the
    // window and validated, so the layout matches the new bounds.
    pack();

    setBounds(getCenteredBounds());
    getContentPane().setSize(getSize());
    getContentPane().validate();

    if (hasRestrictedResize()) {

      // restrict resize up to initial size
      addWindowListener(new WindowAdapter() {

        @Override
        public void windowActivated(WindowEvent e) {
          resizing = false;
        }
      });

      getContentPane().addComponentListener(new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
          // Acts only in the phase after a show, and only when the centered bounds exceed the
          // recorded bounds in width or in height.
          if (resizing) {
            Rectangle centeredBounds = getCenteredBounds();
            if ((centeredBounds.getWidth() > initialBounds.getWidth()) || (centeredBounds.getHeight() > initialBounds.getHeight())) {
              setBounds(centeredBounds);
            }
          }
        }
      });
    }

    setTitle(getDialogTitle());
    // Closing the window does nothing by itself; addListeners routes it to onWindowClosing, which
    // cancels by default.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    // Because the dialog is modal, setVisible(true) blocks the caller until confirm or cancel
    // hides it, and isConfirmed can be read after that.
    setModal(true);

    getRootPane().setDefaultButton(okButton);

    String helpKey = getHelpKey();
    if (helpKey != null) {
      AppDialogs.getInstance().installHelpKey(getRootPane(), helpKey);
    }
  }

  private String getLayoutConstraints() {
    if (hasToolBar()) {
      // Zero top inset puts the content directly under the toolbar; the other sides keep their
      // default insets.
      return "insets 0 n n n";
    } else {
      return "";
    }
  }

  /**
   * Override to wrap the panel, inserting e.g. a warning header, report etc. Simply wrap the
   * panel in a new JPanel, using BorderLayout with "North" and then add the panel to "Center".
   * e.g.
   * 
   * <code>
    			 JPanel p = new JPanel(new BorderLayout());
    			 p.add(createMyHeader(), BorderLayout.NORTH);
    			 
    			 p.add(panel,BorderLayout.CENTER);
    			 return p;
   * </code>
   * 
   * 
   */
  protected JPanel wrapPanel(JPanel panel) {
    return panel;
  }

  private JPanel addToolBar(JPanel panel) {
    if (!hasToolBar()) {
      return panel;
    }

    ToolBarBuilder b = new ToolBarBuilder(true);
    configureToolBar(b);
    toolBar = new JToolBar(SwingConstants.HORIZONTAL);
    toolBar.setFloatable(false);

    for (AbstractButton button : b.getButtons()) {
      // A button that carries the spacer client property gets a separator placed before it.
      if (button.getClientProperty("spacer") != null) {
        toolBar.addSeparator();
      }
      toolBar.add(button);
    }

    JPanel p = new JPanel(new BorderLayout());
    p.add(toolBar, BorderLayout.NORTH);
    p.add(panel, BorderLayout.CENTER);
    return p;
  }

  /**
   * Override to add buttons to the toolbar through the given builder.
   */
  protected void configureToolBar(ToolBarBuilder b) {
  }

  protected boolean hasToolBar() {
    return false;
  }

  protected JToolBar getToolBar() {
    return toolBar;
  }

  protected boolean hasRestrictedResize() {
    return false;
  }

  protected void onContentReady(JComponent cc) {
  }

  protected void addListeners() {
    cancelButton.addActionListener(this);
    okButton.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        onWindowClosing();
      }

      @Override
      public void windowActivated(WindowEvent e) {
        if (!initialized) {
          initialized = true;
          onFirstActivate();
        }
      }
    });
  }

  protected void onWindowClosing() {
    cancel();
  }

  protected void onFirstActivate() {
  }

  protected void installEscapeKeyBinding() {
    DialogKeyBinder.bindButtonToKey(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, cancelButton, (JComponent) getContentPane(), this, KeyEvent.VK_ESCAPE, 0);
  }

  protected void onShown() {
  }

  protected JPanel createButtonPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, hidemode 3", "[grow]", "[nogrid]"));
    // The tags let MigLayout order the buttons by platform convention, and the shared size group
    // gives them one height.
    if (helpButton != null && helpButton.getClientProperty(HIDE_HELP_BUTTON_KEY) == null) {
      panel.add(helpButton, "tag left, h " + LafUtils.BUTTON_HEIGHT + "!, sgy buttons");
    }
    addExtraButtons(panel);
    panel.add(okButton, "tag ok, sgy buttons");
    panel.add(cancelButton, "tag cancel, sgy buttons");
    return panel;
  }

  protected void addExtraButtons(JPanel panel) {
  }

  protected void confirm() {
    // The flag is set before hiding, because hiding the modal dialog returns control to the code
    // that showed it.
    confirmed = true;
    setVisible(false);
  }

  protected void cancel() {
    confirmed = false;
    setVisible(false);
  }
}
