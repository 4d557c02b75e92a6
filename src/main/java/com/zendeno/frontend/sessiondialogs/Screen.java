/*
 * Base wizard phase panel with a title, a body, subclass content and a Back/Next/Finish/Cancel
 * button bar. buildUi runs its steps in a fixed order: create components, lay them out, attach
 * listeners, then bind keyboard shortcuts for the buttons that are enabled at that moment. Button
 * clicks go to actionPerformed, which drives the wizard and calls hooks for validation, next-step
 * handling and completion. It also offers helpers for labeled grid rows and for rejecting empty
 * text fields.
 */
package com.zendeno.frontend.sessiondialogs;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendApplication;
import com.ui.platform.Platform;
import com.ui.widgets.ButtonUtils;
import com.ui.widgets.DialogKeyBinder;
import com.veltelin.wizard.phase.WizardPanel;
import com.veltelin.wizard.phase.PhasePanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public abstract class Screen extends PhasePanel implements ActionListener {
  private static final Icon backIcon = FrontendApplication.loadIcon("back_16.png");
  private static final Icon forwardIcon = FrontendApplication.loadIcon("forward_16.png");

  /**
   * Preferred widths of a default check box and radio button, measured once at class load and
   * available to subclasses.
   */
  protected static final int checkBoxWidth = new JCheckBox().getPreferredSize().width;
  protected static final int radioButtonWidth = new JRadioButton().getPreferredSize().width;
  protected static final int strutWidth = 5;

  protected JButton backButton;
  protected JButton nextButton;
  protected JButton cancelButton;
  protected JButton finishButton;

  public Screen(WizardPanel wizard, String title) {
    super(wizard, title);
  }

  public void actionPerformed(ActionEvent e) {
    WizardPanel wizard = getWizard();
    Object source = e.getSource();

    if (source == backButton) {
      wizard.retreatPhase();
    } else if (source == nextButton) {
      // Input is validated first; advancePhase is tried only when validation passes, and onNext
      // runs only if the wizard could not advance.
      if (validateInput() && !wizard.advancePhase()) {
        onNext();
      }
    } else if (source == cancelButton) {
      wizard.cancel();
    } else if (source == finishButton) {
      prepareCompletion();
      // The flag stays set only while completion is checked and run; finally clears it even if
      // completion throws.
      wizard.setFlagged(true);
      try {
        if (wizard.canSelectPhase("dialogCompleted")) {
          wizard.completeDialog();
        }
      } finally {
        wizard.setFlagged(false);
      }
    }
  }

  protected void onNext() {
  }

  protected void buildUi() {
    createComponents();
    // Layout needs the components to exist, and mnemonics come last because they check which
    // buttons are enabled.
    layoutComponents();
    addListeners();
    updateButtonMnemonics();
  }

  /**
   * Creates the buttons; subclasses add their own components after calling this.
   */
  protected void createComponents() {
    createButtons();
  }

  protected void createButtons() {
    backButton = new JButton("Back", Platform.enhanceIcon(backIcon));
    nextButton = new JButton("Next", Platform.enhanceIcon(forwardIcon));
    nextButton.setHorizontalTextPosition(SwingConstants.LEADING);
    finishButton = new JButton("Finish", Platform.enhanceIcon(FrontendApplication.SPACER_1X16));
    // Finish starts disabled, so updateButtonMnemonics gives it no shortcut unless it is enabled
    // before that call.
    finishButton.setEnabled(false);
    cancelButton = new JButton("Cancel", Platform.enhanceIcon(FrontendApplication.SPACER_1X16));
  }

  protected void layoutComponents() {
    setLayout(new GridBagLayout());
    GridBagConstraints gc = new GridBagConstraints();
    gc.gridy = 0;
    gc.gridx = 0;
    gc.weightx = 1;
    // Title, body and button bar span getColumnSpan columns; gridy counts rows: title 0, body 1,
    // content from 2.
    gc.gridwidth = getColumnSpan();
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets = new Insets(5, 0, 0, 5);
    gc.anchor = GridBagConstraints.NORTHWEST;
    add(createTitleLabel(), gc);
    gc.gridy++;
    add(createBody(), gc);
    gc.gridy++;
    // Subclasses add their rows here and must leave gc.gridy at the next free row, where the
    // button bar goes.
    layoutContent(gc);
    // With vertical fill, the button bar row takes all spare height (weighty 1) and the bar is
    // stretched to fill it; otherwise the bar keeps its preferred height.
    if (isVerticalFill()) {
      gc.weighty = 1.0;
      gc.fill = GridBagConstraints.BOTH;
    } else {
      gc.weighty = 0.0;
      gc.fill = GridBagConstraints.HORIZONTAL;
    }
    gc.weightx = 1.0;
    // Reset because layoutContent can leave the shared constraints altered.
    gc.insets = new Insets(5, 0, 0, 5);
    add(wrapContent(createButtonBar(), true), gc);
  }

  protected void updateButtonMnemonics() {
    // Escape always triggers Cancel; the Alt-arrow and Alt-End shortcuts are bound only for
    // buttons enabled at the time of this call.
    DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, cancelButton, this, this, KeyEvent.VK_ESCAPE, 0);
    if (nextButton.isEnabled()) {
      DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, nextButton, this, this, KeyEvent.VK_RIGHT, InputEvent.ALT_MASK);
    }
    if (backButton.isEnabled()) {
      DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, backButton, this, this, KeyEvent.VK_LEFT, InputEvent.ALT_MASK);
    }
    if (finishButton.isEnabled()) {
      DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, finishButton, this, this, KeyEvent.VK_END, InputEvent.ALT_MASK);
    }
  }

  protected void addButtonListeners() {
    backButton.addActionListener(this);
    nextButton.addActionListener(this);
    cancelButton.addActionListener(this);
    finishButton.addActionListener(this);
  }

  protected void addListeners() {
    addButtonListeners();
  }

  /**
   * Checks the input before the wizard advances; the default accepts it.
   */
  protected boolean validateInput() {
    return true;
  }

  /**
   * Runs before the wizard completes with the Finish button.
   */
  protected void prepareCompletion() {
  }

  /**
   * The component below the title; the default shows nothing.
   */
  protected JComponent createBody() {
    return new JLabel();
  }

  /**
   * The button bar spans the row; with a border it is set off from the content above.
   */
  protected JComponent wrapContent(Box content, boolean bordered) {
    if (bordered) {
      // Adds a 10-pixel empty top border; the same box is returned.
      content.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    }
    return content;
  }

  protected int getColumnSpan() {
    return 1;
  }

  protected boolean isVerticalFill() {
    return true;
  }

  protected Box createButtonBar() {
    Box prevNext = ButtonUtils.createHorizontalBar(new Component[]{backButton, nextButton}, ButtonUtils.GLUE_NONE);
    // Platforms with reversed button order get Cancel before Finish.
    Box finishCancel = Platform.usesReversedButtons() ?
        ButtonUtils.createHorizontalBar(new Component[]{cancelButton, finishButton}, ButtonUtils.GLUE_NONE) :
        ButtonUtils.createHorizontalBar(new Component[]{finishButton, cancelButton}, ButtonUtils.GLUE_NONE);
    Box bar = Box.createHorizontalBox();
    // Leading glue pushes both button groups to the right edge, separated by a strutWidth gap.
    bar.add(Box.createHorizontalGlue());
    bar.add(prevNext);
    bar.add(Box.createHorizontalStrut(strutWidth));
    bar.add(finishCancel);
    return bar;
  }

  protected abstract void layoutContent(GridBagConstraints gc);

  protected abstract String getTitle();

  protected void addLabeledRow(JComponent label, JComponent component, GridBagConstraints gc) {
    // The label goes in column 0 at its natural width, and the component in column 1 with
    // horizontal stretch and a 15-pixel left gap. GridBagLayout copies constraints on add, so
    // changing gc afterwards does not move components already added.
    gc.fill = GridBagConstraints.NONE;
    gc.gridx = 0;
    gc.weightx = 0;
    add(label, gc);
    gc.gridx++;
    gc.weightx = 1;
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.insets.left = 15;
    add(component, gc);
    // Restores the left inset and moves to column 0 of the next row, ready for another call.
    gc.insets.left = 0;
    gc.gridy++;
    gc.gridx = 0;
  }

  private JLabel createTitleLabel() {
    JLabel titleLabel = new JLabel(getTitle());
    Font font = titleLabel.getFont();
    // Bold and four points larger; a 12-point label font becomes 16.
    titleLabel.setFont(font.deriveFont(Font.BOLD, font.getSize() + 4));
    return titleLabel;
  }

  public boolean checkNotEmpty(String statusMessage, JTextComponent field, String name) {
    // Whitespace-only text counts as empty, for example "   ".
    if (field.getText().trim().length() == 0) {
      // When this panel is not on screen, the wizard first switches to the phase named by
      // statusMessage.
      if (!isShowing()) {
        setStatusMessage(statusMessage);
      }
      onInvalidField(field);
      showMissingFieldError(name, field);
      return false;
    }
    return true;
  }

  public void setStatusMessage(String catalogKey) {
    getWizard().selectPhase(catalogKey);
  }

  public void onInvalidField(JComponent field) {
  }

  protected void showMissingFieldError(String name, JComponent field) {
    FrontendApplication.showMessage(getOwnerWindow(), "Please enter the " + name + ".", JOptionPane.WARNING_MESSAGE);
    field.requestFocus();
  }

  @Override
  public boolean handleConsole(Console console) throws UserCanceledException {
    // No console interaction; always reports success.
    return true;
  }

}
