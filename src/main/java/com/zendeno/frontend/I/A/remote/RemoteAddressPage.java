/*
 * A wizard page that asks for the remote machine's IP address or DNS name and will not advance
 * while that field is blank. createComponents builds the text field. layoutComponents places a
 * prompt, a label and the field in a two-column grid. actionPerformed checks the field before
 * passing a Next press on to the base wizard screen, and other code reads the entered value
 * through getAddress.
 */
package com.zendeno.frontend.I.A.remote;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.wizard.Wizard;
import com.zendeno.frontend.wizard.WizardScreen;
import com.ui.platform.Platform3;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RemoteAddressPage extends WizardScreen
{
   private static final String CLASS_NAME = RemoteAddressPage.class.getName();
   private static final String PROMPT_PREFIX = "Please enter the IP address or the DNS name of the remote ";
   private static final String PROMPT_SUFFIX = " machine. ";

   /**
    * Created in createComponents, which must therefore have run before getAddress, clearAddress or
    * actionPerformed read it.
    */
   private JTextField addressField;

   public RemoteAddressPage(Wizard wizard)
   {
      super(wizard, CLASS_NAME);
      initialize();
   }

   public String getAddress()
   {
      // Surrounding whitespace is dropped, so "  host1 " gives "host1" and a field holding only
      // spaces gives an empty string.
      return addressField.getText().trim();
   }

   public void clearAddress()
   {
      addressField.setText("");
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == nextButton)
      {
         // Only the Next button is checked. A field of only spaces trims to length 0, so the error
         // is shown and focus returns to the field instead of moving on.
         if (addressField.getText().trim().length() > 0)
            super.actionPerformed(e);
         else
         {
            String message = "Please enter the IP address or the DNS name of the remote machine.";
            FrontendApplication.showMessage(getWizard(), message, JOptionPane.ERROR_MESSAGE);
            addressField.requestFocus();
         }
      }
      else
         super.actionPerformed(e);
   }

   @Override
   public String getTitle()
   {
      return "Remote address";
   }

   @Override
   protected String getDescription()
   {
      return "Specify the remote adress";
   }

   @Override
   protected void createComponents()
   {
      super.createComponents();

      addressField = new JTextField("");
   }

   @Override
   protected void layoutComponents(GridBagConstraints c)
   {
      Platform3 platform = getWizard().getRemoteSession();
      // The product name comes from the wizard's remote session.
      String prompt = PROMPT_PREFIX + platform.getProductName() + PROMPT_SUFFIX;

      prompt += ", e.g. 192.168.0.5 or \"server.mycorp.com\".\n";

      addMessage(prompt, c);

      c.anchor = GridBagConstraints.WEST;
      c.gridwidth = 1;
      c.gridx = 0;
      c.weightx = 0;
      c.fill = GridBagConstraints.NONE;
      add(new JLabel("Remote address:"), c);

      c.gridx = 1;
      c.weightx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;

      c.gridx = 1;
      add(addressField, c);

      c.insets.right = 5;

      // Moves to a fresh row that spans both columns, so anything laid out after this starts at
      // the left edge.
      c.gridy++;
      c.gridwidth = 2;
      c.gridx = 0;
   }

   @Override
   protected int getColumnSpan()
   {
      // Two columns, matching the label column and the field column used in layoutComponents.
      return 2;
   }
}
