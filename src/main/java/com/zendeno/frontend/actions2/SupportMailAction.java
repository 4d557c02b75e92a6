/*
 * Mail action to the recipient "support". Its body is a query-style string of product, platform,
 * serial number, licensee name and a fixed version, taken from the current license info.
 */
package com.zendeno.frontend.actions2;

import com.zendeno.frontend.settings2.ApplicationContext;
import com.zendeno.frontend.settings2.LicenseInfo;
import com.ui.platform.Platform;

public class SupportMailAction extends MailAction {
    public SupportMailAction(String name) {
        super(name, "support");
    }

    @Override
    protected String buildBody() {
        LicenseInfo licenseInfo = ApplicationContext.getInstance().getLicenseInfo();
        StringBuilder result = new StringBuilder();
        result.append("product=");
        result.append("zendeno");
        result.append("&platform=");
        // The platform name is appended unencoded, unlike the serial number, name and version; for
        // example, an empty serial number gives "serialno=&name=".
        result.append(Platform.getPlatformName(false));
        result.append("&serialno=");
        result.append(encodeParam(licenseInfo.getSerialNumber()));
        result.append("&name=");
        result.append(encodeParam(licenseInfo.getName()));
        result.append("&version=");
        result.append(encodeParam("6.0.2"));
        return result.toString();
    }
}
