/*
 * Mail action for sales requests. A license key with a particular prefix sends mail straight to a
 * fixed address through the platform layer. Any other key follows the MailAction path to the
 * recipient "sales", with a body holding the license name.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.LicenseInfo;
import com.ui.platform.Platform;

import java.awt.event.ActionEvent;
import javax.swing.JOptionPane;

public class EmailSalesAction extends MailAction {
    public EmailSalesAction(String name) {
        super(name, "sales");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (ApplicationContext.getInstance().getLicenseInfo().getLicenseKey().startsWith("E-CODEWORK#")) {
            // Any exception from sending is caught and shown as an error dialog with no parent
            // window.
            try {
                Platform.sendMail("sales@reseller.example", "Sales request for ZendeNo", "", null);
            } catch (Exception ex) {
                FrontendApplication.showError(null, "Error when trying to send mail to sales@reseller.example", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    protected String buildBody() {
        LicenseInfo licenseInfo = ApplicationContext.getInstance().getLicenseInfo();
        StringBuilder result = new StringBuilder();
        result.append("type=sales&name=");
        // For example, the name "x y" is URL-encoded to "x+y", giving "type=sales&name=x+y"; a
        // null or empty name gives "type=sales&name=".
        result.append(encodeParam(licenseInfo.getName()));
        return result.toString();
    }
}
