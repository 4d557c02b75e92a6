package com.common.base.license;

import com.dalvarel.LicenseDialog;
import com.dalvarel.LicensePanel;

/**
 * A license dialog whose content is the product's key error handler, and whose help button shows
 * the product's help topic.
 */
public abstract class BaseLicenseDialog extends LicenseDialog {
    protected abstract LicensePanel createErrorHandler();

    protected abstract String getHelpId();

    protected LicensePanel createContent() {
        return createErrorHandler();
    }

    protected String getTitle() {
        return getHelpId();
    }

    public boolean isConfirmed() {
        return !isCancelled();
    }
}
