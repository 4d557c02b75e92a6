/*
 * Fills in the license manager's hooks for this application: no evaluation mode, a fixed product
 * key, local key checking through SessionKeyParser, and a handler for a lost connection to the
 * license server. The handler lets the user retry the license check and otherwise quits the
 * application.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendApplication;
import com.dalvarel.LicenseManager;
import com.dalvarel.LicenseVerifier;
import com.toolkit.core.ui.DialogOptions;

import java.awt.Window;

public class LicenseInfo extends LicenseManager {
    private static final String KEY = "P";
    private static final int CHECK_INTERVAL = 36;

    @Override
    protected Boolean requestsEvaluation() {
        return Boolean.FALSE;
    }

    @Override
    protected String getProductName() {
        return KEY;
    }

    @Override
    protected int validateLocally(String key) {
        return SessionKeyParser.parseKeyCode(key);
    }

    @Override
    protected LicenseVerifier.TimeoutHandler createCallback() {
        LicenseVerifier.TimeoutHandler callback = new LicenseVerifier.TimeoutHandler() {
            public void onTimeout() {
                // The active window can be null, and it is passed to both dialogs as their owner
                // either way.
                Window activeWindow = FrontendApplication.getActiveWindow();
                if (activeWindow != null) {
                    activeWindow.toFront();
                }

                int result = FrontendApplication.askOption(activeWindow,
                        "Contact with the license server has been lost.\n\nWould you like to try to connect again?",
                        DialogOptions.YES_NO,
                        3);
                // Only a result of 0 retries; any other answer, or a retry whose check fails,
                // falls through to the quit message and exit.
                if (result == 0) {
                    boolean success = FrontendApplication.getInstance().checkLicense();
                    if (success) {
                        return;
                    }
                }

                FrontendApplication.showMessage(activeWindow,
                        "Contact with the license server has been lost.\nZendeNo will now quit.", 0);
                FrontendApplication.getInstance().exitApplication(null, true);
            }
        };

        return callback;
    }

    public String getLicenseKey() {
        return getKey();
    }

    public String getSerialNumber() {
        return getLicenseId();
    }

    @Override
    protected int getProtocolVersion() {
        return CHECK_INTERVAL;
    }
}
