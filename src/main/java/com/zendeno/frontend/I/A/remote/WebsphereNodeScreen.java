/*
 * Lets the user pick a node and then a server on that node, using two combo boxes whose items wrap
 * JDOM elements. Node models arrive through setNodeModel. Each change of node, whether from
 * setNodeModel or from the item listener, rebuilds the server list from the config object's model
 * for that node's element. Next is refused with an error dialog until a server that has an element
 * is selected. The console path asks for the node first and then the server, so the server list
 * already matches the chosen node.
 */
package com.zendeno.frontend.I.A.remote;

import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.I.A.script.WebSphereSingleServer;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdom.Element;

public class WebsphereNodeScreen extends WizardScreen implements ItemListener {
  private static final String CLASS_NAME = WebsphereNodeScreen.class.getName();
  /**
   * Supplies a server combo model for each node element; set once in the constructor.
   */
  private WebSphereSingleServer config;
  /**
   * Created in createComponents; their items are WebsphereEntry objects, which the getters cast
   * to.
   */
  private JComboBox nodeBox, serverBox;

  private static final String INTRO_MESSAGE = "Please choose the node and the application server as defined in the Websphere administration console to be modified for profiling.\n";

  public WebsphereNodeScreen(Wizard wizard, WebSphereSingleServer config) {
    super(wizard, CLASS_NAME);
    this.config = config;
    initScreen();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==nextButton) {
      // A null selection or an entry without an element (shown as blank) stops Next. The error is
      // shown and the event never reaches the base handler, so the wizard stays on this page.
      // Other sources go straight to super.
      if (getSelectedServer()==null || getSelectedServer().getElement()==null) {
        FrontendApplication.showMessage(getWizard(), "Please choose a valid Websphere server.", JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    super.actionPerformed(e);
  }

  public WebsphereEntry getSelectedNode() {
    return (WebsphereEntry)nodeBox.getSelectedItem();
  }

  public WebsphereEntry getSelectedServer() {
    return (WebsphereEntry)serverBox.getSelectedItem();
  }

  /**
   * Refreshes the server list directly after swapping the node model, so it matches the new
   * model's selected node.
   */
  public void setNodeModel(DefaultComboBoxModel defaultComboBoxModel) {
    nodeBox.setModel(defaultComboBoxModel);
    updateServerModel();
  }

  public void itemStateChanged(ItemEvent e) {
    // Only SELECTED events from the node box count. Swing first sends DESELECTED for the old item,
    // and that event is ignored, so the server list is rebuilt once per change.
    if (e.getSource() == nodeBox) {
      if (e.getStateChange()==ItemEvent.SELECTED) {
        updateServerModel();
      }
    }
  }

  @Override
  public String getTitle() {
    return "Choose node and server";
  }

  @Override
  protected String getDescription() {
    return "Choose Websphere node and server";
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    nodeBox = new JComboBox();
    serverBox = new JComboBox();
  }

  @Override
  protected void addListeners() {
    super.addListeners();
    nodeBox.addItemListener(this);
  }

  @Override
  protected void addContent(GridBagConstraints gridBagConstraints) {
    addMessage(INTRO_MESSAGE, gridBagConstraints);

    // Label and combo take one column each inside the two-column span from getColumnSpan; the full
    // span is restored afterwards for later messages.
    gridBagConstraints.gridwidth = 1;
    addLabeledRow("Websphere node: ", nodeBox, gridBagConstraints);
    addLabeledRow("Websphere server: ", serverBox, gridBagConstraints);
    gridBagConstraints.gridwidth = 2;
  }

  @Override
  protected int getColumnSpan() {
    return 2;
  }

  /**
   * Puts the label in column 0, unstretched, and the combo in column 1, stretched horizontally,
   * then returns to column 0 on the next row so rows can be stacked.
   */
  private void addLabeledRow(String text, JComboBox combo, GridBagConstraints gridBagConstraints) {
    gridBagConstraints.weightx = 0;
    gridBagConstraints.fill = GridBagConstraints.NONE;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    add(new JLabel(text), gridBagConstraints);
    gridBagConstraints.gridx = 1;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    add(combo, gridBagConstraints);
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy++;
  }

  private void updateServerModel() {
    WebsphereEntry entry = (WebsphereEntry) nodeBox.getSelectedItem();
    // A node without an element empties the current server model instead of replacing it;
    // otherwise the config object builds a fresh model from that node's element.
    if (entry.getElement()==null) {
      serverBox.removeAllItems();
    } else {
      serverBox.setModel(config.createServerModel(entry.getElement()));
    }
  }

  @Override
  public boolean runConsole(Console console) throws UserCanceledException {
    console.println();
    console.println(INTRO_MESSAGE);
    // Node first: a changed index fires the item listener, which rebuilds the server list before
    // the second question reads it. Passing false offers every item, including any blank one.
    askComboSelection("Select a Websphere node:", nodeBox, console, false);
    askComboSelection("Select a Websphere server:", serverBox, console, false);
    return true;
  }

  /**
   * Wraps a JDOM element so a combo box shows it by its name attribute. A null element displays as
   * an empty string and counts as an invalid server choice in actionPerformed.
   */
  public static class WebsphereEntry {
    private Element el;

    public WebsphereEntry(Element el) {
      this.el = el;
    }

    public Element getElement() {
      return el;
    }

    @Override
    public String toString() {
      return el == null ? "" : el.getAttributeValue("name");
    }
  }

}
