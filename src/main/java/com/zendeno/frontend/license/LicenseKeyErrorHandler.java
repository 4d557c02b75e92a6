/*
 * Reports the outcomes of license key checking to the user on behalf of the inherited panel,
 * reading license state from the ApplicationContext singleton. Plain errors and expiry each get a
 * single message. Invalid, wrong-product and wrong-release keys each get a two-option prompt,
 * where option 0 means entering a new key and option 1 opens a support request or a web page.
 * Support requests put the entered key into a URL-encoded description so that it travels as one
 * query parameter.
 */
package com.zendeno.frontend.license;

import com.dalvarel.LicensePanel;
import com.dalvarel.LicenseManager;
import com.ui.platform.Platform;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Component;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LicenseKeyErrorHandler extends LicensePanel {

  public LicenseKeyErrorHandler(Component parent) {
    super(parent);
  }

  @Override
  public LicenseManager getLicenseInfo() {
    // No license state is held here; every call reads it from the shared application context.
    return ApplicationContext.getInstance().getLicenseInfo();
  }

  @Override
  protected void    showError(String message) {
    FrontendApplication.showMessage(parent, message, 2);
  }

  @Override
  protected void    showExpiredMessage() {
    FrontendApplication.showMessage(parent, "The license key you entered has already expired.", 0);
  }

  @Override
  protected void    showInvalidKeyDialog() {
    final String message =
      "The license key you have entered is invalid for this version of ZendeNo.\n" +
      "If you believe that this is an error, please send the license key to\n" +
      "support@vendor.example";
    final String[] options = new String[] {"Enter new key", "Send mail"};
    // A result of 1 selects "Send mail"; any other answer does nothing more here.
    if (FrontendApplication.askOption2(parent, message, options, 0) == 1) {
      try {
        // The key is wrapped in > and < so that leading or trailing spaces stay visible in the
        // report. URLEncoder percent-encodes the newline and both markers.
        FrontendApplication.getInstance().openVendorRedirect("support",
          "product=zendeno_" + Platform.getProductCode(false) + "&type=installation&description=" +
            URLEncoder.encode(
              "Problem with invalid license key\n" +
                "License Key: >" + getLicenseKey() + "<",
              "ISO-8859-1"
            )
        );
      } catch (UnsupportedEncodingException e) {
        // ISO-8859-1 is a charset every Java platform must support, so this handler exists only to
        // satisfy the checked exception.
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void    showOlderMajorReleaseDialog() {
    final String message =
      "The license key you have entered is only valid for a previous major release of ZendeNo.\n" +
      "You can get an evaluation key for the current version at " + FrontendApplication.VENDOR_URL.toString();
    final String[] options = new String[] {"Enter new key", "Visit web site"};
    if (FrontendApplication.askOption2(parent, message, options, 0) == 1) {
      // Option 1 opens the trial page, while option 0 leaves the user to enter a new key.
      FrontendApplication.getInstance().openUrl(FrontendApplication.TRIAL_URL);
    }
  }

  @Override
  protected void    showNewerMajorReleaseDialog() {
    final String message =
      "The license key you have entered is only valid for a more recent major release of ZendeNo.\n" +
        "You can download it on " + FrontendApplication.VENDOR_URL.toString();
    final String[] options = new String[] {"Enter new key", "Visit web site"};
    if (FrontendApplication.askOption2(parent, message, options, 0) == 1) {
      // Here option 1 opens the same VENDOR_URL that the message names.
      FrontendApplication.getInstance().openUrl(FrontendApplication.VENDOR_URL);
    }
  }

  @Override
  protected void    showWrongProductDialog() {
    final String message =
      "The license key you have entered is only valid for a different product.\n" +
      "If you believe that this is an error, please send the license key to\n" +
      "support@vendor.example";
    final String[] options = new String[] {"Enter new key", "Send mail"};
    if (FrontendApplication.askOption2(parent, message, options, 0) == 1) {
      try {
        // Same report as for an invalid key, differing only in the first line of the description.
        FrontendApplication.getInstance().openVendorRedirect("support",
          "product=zendeno_" + Platform.getProductCode(false) + "&type=installation&description=" +
            URLEncoder.encode(
              "Problem with license key for different product\n" +
                "License Key: >" + getLicenseKey() + "<",
              "ISO-8859-1"
            )
        );
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }
  }

}
