package com.zendeno.frontend;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Window;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The integration program opens the integration wizard.
 */
class IntegrationApplicationTest {
    @BeforeAll
    static void home() {
        TestHome.init();
    }

    @Test
    void theIntegrationWizardOpens() throws Exception {
        Thread program = new Thread(() -> IntegrationApplication.main(new String[0]), "integration");
        program.setDaemon(true);
        program.start();
        Window wizard = TestHome.waitForWindow(window -> TestHome.titled("Integration Wizard").test(window)
            || String.valueOf(window instanceof java.awt.Frame ? ((java.awt.Frame) window).getTitle() : "").startsWith("Integration Wizard"));
        assertNotNull(wizard, "integration wizard");
        SwingUtilities.invokeAndWait(wizard::dispose);
    }
}
