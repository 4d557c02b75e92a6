/*
 * Configures the base license key dialog. It registers the key-entry help topic when shown,
 * supplies a LicenseKeyErrorHandler parented to itself for reporting key problems, and starts the
 * application through ApplicationContext on accept.
 */
package com.zendeno.frontend.license;

import com.common.base.license.BaseLicenseDialog;
import com.dalvarel.LicensePanel;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;

public class LicenseDialog extends BaseLicenseDialog {

  private static final String setupHelpKey = "zendeno.setup.licenseKey";

  @Override
  protected void onShown() {
    FrontendApplication.enableHelpKey(getRootPane(), setupHelpKey);
  }

  @Override
  protected LicensePanel createErrorHandler() {
    return new LicenseKeyErrorHandler(this);
  }

  @Override
  protected String getHelpId() {
    return "zendeno.setup.licenseKey";
  }

  @Override
  protected void onAccept() {
    ApplicationContext.getInstance().startApplication();
  }
}
