package com.zendeno.frontend;

import com.zendeno.frontend.wizard.Wizard;

public class IntegrationApplication
{
  public static void main(String[] args)
  {
    // Setup, look-and-feel and settings must be ready before the wizard builds its UI.
    FrontendApplication.initialize();
    FrontendApplication.initializeLookAndFeel();
    FrontendApplication.getInstance().loadSettings();
    
    Wizard wizard = new Wizard(0);
    wizard.start();
    // The wizard's window was the only one: the program ends as when its last window closes.
    FrontendApplication.getInstance().exitApplication(null, true);
  }
}
