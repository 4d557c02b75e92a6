package com.dalvarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.views.LiveSession;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The licence dialog reads name and key from its fields and refuses a key that fails the check;
 * a refused key never reaches the licence manager.
 */
class LicenseDialogTest {
    @BeforeAll
    static void keepKeysOnThisMachine() {
        // Runs once before every test, so each dialog created later already sees the loopback
        // address.
        System.setProperty("license.udp_group", "127.0.0.1");
    }

    /** The product's local check: key format, then the checksum of the key body. */
    static class Manager extends LicenseManager {
        /**
         * Replaces the local check with only a format rule and a checksum rule, and every failure
         * returns BAD_FORMAT, so any refused key takes the same path.
         */
        protected int validateLocally(String key) {
            LicenseKey licenseKey = new LicenseKey(key);
            if (!licenseKey.isValid()) return LicenseVerifier.BAD_FORMAT;
            String body = licenseKey.getBody();
            String tag = LicenseVerifier.getKeyTag(body);
            // A body without a tag is refused before any checksum is computed.
            if (tag == null) return LicenseVerifier.BAD_FORMAT;
            return LicenseVerifier.checksumMatches(tag, LicenseVerifier.getKeyPrefix(body), 7, 38, 11)
                    ? LicenseVerifier.OK : LicenseVerifier.BAD_FORMAT;
        }

        protected String getProductName() {
            return "P";
        }
    }

    static class Panel extends LicensePanel {
        /**
         * One manager per panel, so a test can assert that a refused key left its stored key
         * empty.
         */
        final Manager manager = new Manager();
        final List<String> reports = new ArrayList<String>();

        Panel(Component parent) {
            super(parent);
        }

        public LicenseManager getLicenseInfo() {
            return manager;
        }

        /**
         * Each show method records a report instead of opening a window, so tests see which path
         * ran and nothing modal blocks them.
         */
        protected void showError(String message) {
            reports.add("error: " + message);
        }

        protected void showExpiredMessage() {
            reports.add("expired");
        }

        protected void showInvalidKeyDialog() {
            reports.add("invalid");
        }

        protected void showOlderMajorReleaseDialog() {
            reports.add("older");
        }

        protected void showNewerMajorReleaseDialog() {
            reports.add("newer");
        }

        protected void showWrongProductDialog() {
            reports.add("product");
        }
    }

    static class Dialog extends LicenseDialog {
        Panel panel;
        boolean accepted;

        protected LicensePanel createContent() {
            panel = new Panel(this);
            return panel;
        }

        protected void onAccept() {
            accepted = true;
        }

        protected String getTitle() {
            return "licence";
        }
    }

    private static List<JTextField> fields(Container c) {
        List<JTextField> result = new ArrayList<JTextField>();
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) result.add((JTextField) child);
            else if (child instanceof Container) result.addAll(fields((Container) child));
        }
        return result;
    }

    /** Types name, company and key into the dialog's fields, as a user does. */
    private static void type(Dialog dialog, String name, String key) {
        // Relies on field order name, company, key; a text field inserted before the key shifts
        // index 2.
        List<JTextField> fields = fields(dialog.getContent());
        fields.get(0).setText(name);
        fields.get(1).setText("ACME");
        fields.get(2).setText(key);
    }

    @Test
    void okWithAWrongKeyIsRefusedAndNothingIsStored() {
        Dialog dialog = new Dialog();
        type(dialog, "Jane Doe", "L-J6-8H5TPR#2730");
        dialog.getOkButton().doClick();
        assertFalse(dialog.accepted);
        // Exactly one report: the invalid-key dialog, with no error message added.
        assertEquals(List.of("invalid"), dialog.panel.reports);
        assertEquals("", dialog.panel.manager.getKey());
    }

    @Test
    void keysOfAnotherShapeAndEmptyInputAreRefused() {
        Panel panel = new Dialog().panel;
        // Wrong shapes, including empty parts as in "S--#"; each must fail checkInput on its own.
        for (String key : new String[]{"X-1-2", "A-123", "T-J6-2030.01.01-abc#123", "S--#"}) {
            // fields() builds a new list on each call, so the lookup is repeated instead of
            // cached.
            fields(panel).get(0).setText("Jane Doe");
            fields(panel).get(2).setText(key);
            assertFalse(panel.checkInput(), key);
        }
        // An empty key takes the error-message path, not the invalid-key dialog, as the last
        // report shows.
        fields(panel).get(2).setText("");
        assertFalse(panel.checkInput());
        assertTrue(panel.reports.get(panel.reports.size() - 1).startsWith("error:"));
        assertEquals("", panel.manager.getKey());
    }

    /** ExpiredDialog's main shows the choices of a user whose key has run out; Proceed ends it. */
    @Test
    void expiredDialogShowsTheChoicesOfAnExpiredKey() throws Exception {
        // main blocks until the dialog is closed, so it runs on its own thread while the test
        // drives the window.
        Thread main = new Thread(() -> ExpiredDialog.main(new String[0]));
        main.start();
        Window dialog = SwingSteps.window("Evaluation Key Expired");
        List<String> choices = new ArrayList<String>();
        // Components are read on the event thread.
        for (JRadioButton button : SwingSteps.edt(() -> LiveSession.components(dialog, JRadioButton.class))) {
            choices.add(button.getText().trim());
        }
        assertEquals(List.of("Enter a license key", "Purchase a license", "Request a new evaluation key", "Exit"), choices);
        SwingSteps.press(dialog, "Proceed");
        // Bounded wait, so a dialog that fails to close fails the assertion below instead of
        // hanging the test.
        main.join(10000);
        assertFalse(main.isAlive());
    }
}
