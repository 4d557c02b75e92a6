package com.dalvarel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * The fields of a license: name, company and key. checkInput validates the key with the license
 * manager and, for a key that is refused, shows why through the hooks that the product fills in.
 * Only an accepted key is stored in the manager.
 */
public abstract class LicensePanel extends JPanel {
    protected Component parent;
    private JTextField nameField = new JTextField(30);
    private JTextField companyField = new JTextField(30);
    private JTextField keyField = new JTextField(30);

    public LicensePanel(Component parent) {
        this.parent = parent;
        setLayout(new MigLayout("insets 0, wrap 2", "[][grow, fill]"));
        add(new JLabel("Name:"));
        add(nameField);
        add(new JLabel("Company:"));
        add(companyField);
        add(new JLabel("License key:"));
        add(keyField);
    }

    /**
     * The manager whose license the panel edits.
     */
    public abstract LicenseManager getLicenseInfo();

    public LicenseManager getLicenseManager() {
        return getLicenseInfo();
    }

    public String getLicenseKey() {
        return keyField.getText().trim();
    }

    public String getLicenseName() {
        return nameField.getText().trim();
    }

    public String getCompany() {
        return companyField.getText().trim();
    }

    /**
     * Fills the fields from the manager.
     */
    public void refresh() {
        LicenseManager manager = getLicenseInfo();
        nameField.setText(manager.getName());
        companyField.setText(manager.getCompany());
        keyField.setText(manager.getKey());
    }

    /**
     * Empties the fields.
     */
    public void reset() {
        nameField.setText("");
        companyField.setText("");
        keyField.setText("");
    }

    public void onActivated() {
        (getLicenseName().length() == 0 ? nameField : keyField).requestFocusInWindow();
    }

    public boolean canCancel() {
        return true;
    }

    public boolean isKeyValid() {
        return checkInput();
    }

    /**
     * Validates the entered key. An accepted key (a full license, or an evaluation key with days
     * left) is stored in the manager with the name and company; any other result is reported and
     * false is returned.
     */
    public boolean checkInput() {
        String name = getLicenseName();
        String key = getLicenseKey();
        if (name.length() == 0) {
            showError("Please enter your name.");
            return false;
        }
        if (key.length() == 0) {
            showError("Please enter a license key.");
            return false;
        }
        LicenseManager manager = getLicenseInfo();
        int result = manager.validate(key, name, getCompany());
        if (result == LicenseVerifier.OK || result >= 0) {
            manager.setName(name);
            manager.setCompany(getCompany());
            manager.setKey(key);
            return true;
        }
        switch (result) {
            case LicenseVerifier.EXPIRED:
                showExpiredMessage();
                break;
            case LicenseVerifier.BAD_FORMAT:
                showInvalidKeyDialog();
                break;
            case LicenseVerifier.SERVER_UNAVAILABLE:
                showOlderMajorReleaseDialog();
                break;
            case LicenseVerifier.TIMEOUT:
                showNewerMajorReleaseDialog();
                break;
            case LicenseVerifier.UNSUPPORTED:
                showWrongProductDialog();
                break;
            default:
                String error = LicenseVerifier.getLastError();
                showError("The license key could not be checked" + (error.length() > 0 ? ": " + error : "."));
                break;
        }
        return false;
    }

    protected abstract void showError(String message);

    protected abstract void showExpiredMessage();

    protected abstract void showInvalidKeyDialog();

    /** The key is for an older major release (result SERVER_UNAVAILABLE). */
    protected abstract void showOlderMajorReleaseDialog();

    /** The key is for a newer major release (result TIMEOUT). */
    protected abstract void showNewerMajorReleaseDialog();

    /** The key is for another product (result UNSUPPORTED). */
    protected abstract void showWrongProductDialog();
}
