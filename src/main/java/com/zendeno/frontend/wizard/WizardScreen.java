/*
 * Base for the wizard's pages, built on the session dialog Screen class. Subclasses override
 * addContent and call initScreen or initialize from their constructor. layoutContent passes the
 * shared GridBagConstraints through layoutComponents to addContent, where the message helpers
 * place full-width text and move down a row. activate refreshes and shows the page. For install4j
 * console mode, handleConsole delegates to runConsole, whose default only reports the screen as
 * unhandled; the other helpers turn combo boxes and text into console questions and printed lines.
 */
package com.zendeno.frontend.wizard;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.sessiondialogs.Screen;

import com.ui.widgets.CompactTextArea;
import com.ui.widgets.StyledHtmlPane;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class WizardScreen extends Screen {
  public WizardScreen(Wizard wizard, String className) {
    super(wizard, className);
  }

  /**
   * Indent of text that belongs to the option above it.
   */
  protected static final int INDENT = radioButtonWidth;

  protected Wizard getWizard() {
    return (Wizard)super.getWizard();
  }

  /**
   * Builds the screen; subclasses call this at the end of their constructor.
   */
  protected void initialize() {
    buildUi();
  }

  /**
   * Same effect as initialize; both only call buildUi.
   */
  protected void initScreen() {
    buildUi();
  }

  /**
   * Updates the screen and makes it the wizard's current page.
   */
  public void activate() {
    refreshView();
    show();
  }

  /**
   * Updates the screen's texts from the wizard state; subclasses that show such texts override
   * it.
   */
  public void refreshView() {
    revalidate();
    repaint();
  }

  /**
   * The line under the title, or null for none.
   */
  protected String getSubtitle() {
    return null;
  }

  protected String getDescription() {
    return getTitle();
  }

  @Override
  protected JComponent createBody() {
    String subtitle = getSubtitle();
    // A non-null subtitle replaces the default body with a plain label showing it.
    return subtitle == null ? super.createBody() : new JLabel(subtitle);
  }

  @Override
  protected void layoutContent(GridBagConstraints constraints) {
    // Routes layout through layoutComponents so a subclass can override either level; by default
    // it ends in addContent.
    layoutComponents(constraints);
  }

  protected void layoutComponents(GridBagConstraints constraints) {
    addContent(constraints);
  }

  protected void addContent(GridBagConstraints constraints) {
  }

  /**
   * Adds a wrapped text over the whole row and moves to the next row.
   */
  protected CompactTextArea addMessage(String text, GridBagConstraints constraints) {
    CompactTextArea message = new CompactTextArea(text);
    addMessageTo(message, constraints, this);
    return message;
  }

  protected StyledHtmlPane addHtmlMessage(String html, GridBagConstraints constraints) {
    StyledHtmlPane message = new StyledHtmlPane(html);
    addMessageTo(message, constraints, this);
    return message;
  }

  protected CompactTextArea addMessageTo(String text, GridBagConstraints constraints, JPanel panel) {
    CompactTextArea message = new CompactTextArea(text);
    addMessageTo(message, constraints, panel);
    return message;
  }

  /**
   * Spans the message over getColumnSpan columns from column 0, stretched horizontally. It then
   * restores the caller's gridwidth and fill, so later rows keep their settings. gridx stays at 0
   * and gridy moves down one row.
   */
  private void addMessageTo(JComponent message, GridBagConstraints constraints, JPanel panel) {
    int gridwidth = constraints.gridwidth;
    int fill = constraints.fill;
    constraints.gridx = 0;
    constraints.gridwidth = getColumnSpan();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    panel.add(message, constraints);
    constraints.gridwidth = gridwidth;
    constraints.fill = fill;
    constraints.gridy++;
  }

  @Override
  public boolean handleConsole(Console console) throws UserCanceledException {
    return runConsole(console);
  }

  public String getTitle() {
    return getName();
  }

  /**
   * Console default: prints the description and returns true, so the install4j console carries on
   * even though nothing was asked.
   */
  public boolean runConsole(Console console) throws UserCanceledException {
    console.println("Unhandled screen "+getDescription());
    return true;
  }

  /**
   * With ignoreDummyEntry, item 0 is hidden and indices shift by one in both directions. Example:
   * four items with item 2 selected offer items 1 to 3 with index 1 as the current choice, and
   * answer 2 selects item 3. No selection (-1) stays -1. The combo is set only when the answer
   * differs, so listeners fire only on a real change.
   */
  protected void askComboSelection(String text, JComboBox comboBox, Console console, boolean ignoreDummyEntry) throws UserCanceledException {
    console.println();
    int startIdx = ignoreDummyEntry ? 1 : 0;
    String[] options = getComboItems(comboBox, startIdx);
    int selIdx = Math.max(-1, comboBox.getSelectedIndex() - startIdx);
    int idx = console.askOption(text, options, null, selIdx, false, true)+startIdx;
    if (comboBox.getSelectedIndex()!=idx) {
      comboBox.setSelectedIndex(idx);
    }
  }

  /**
   * Uses each item's toString; the array holds itemCount minus startIdx entries.
   */
  private String[] getComboItems(JComboBox comboBox, int startIdx) {
    String[] comboItems = new String[comboBox.getItemCount()-startIdx];
    for (int i = 0; i < comboItems.length; i++) {
      comboItems[i] = comboBox.getItemAt(i+startIdx).toString();
    }
    return comboItems;
  }

  /**
   * Prints each newline-separated part on its own line. Blank lines inside the text are kept, but
   * String.split drops trailing empty parts, so a final newline adds no blank line.
   */
  protected void printText(String text, Console console) {
    String[] lines = text.split("\n");
    for (String line : lines) {
      console.println(line);
    }    
  }
}
