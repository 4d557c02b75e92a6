package com.zendeno.frontend;

import static com.zendeno.frontend.sessiondialogs.SwingSteps.answerMessage;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.edt;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.find;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.press;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.pressLater;
import static com.zendeno.frontend.sessiondialogs.SwingSteps.window;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zendeno.frontend.I.A.remote.ProcessSettings;
import com.zendeno.frontend.integration.wizard.ReferenceSelection;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JList;

import org.junit.jupiter.api.Test;

/**
 * The integration program, started in a JVM of its own as a user starts it: its wizard makes a
 * session, and the program ends after Finish.
 */
class IntegrationApplicationTest {

    @Test
    void theProgramEndsAfterFinish() throws Exception {
        // The new user's home lies inside this run's home, so its files stay below it.
        File user = Files.createTempDirectory(TestHome.init().toPath(), "integration").toFile();
        TestHome.Result result = TestHome.runGui(user, Finish.class.getName());
        assertEquals(0, result.exitCode, result.err);
        assertTrue(result.out.contains("finished"), result.out + result.err);
        String config = new String(Files.readAllBytes(new File(user, ".zendeno/config.xml").toPath()), "UTF-8");
        // Finish saved the session under this name in the new user's settings file.
        assertTrue(config.contains("name=\"Remote application on localhost\""), config);
    }

    /**
     * Starts the program and goes through its wizard for an application of this machine; what the
     * program does after Finish decides when this JVM ends.
     */
    public static class Finish {
        public static void main(String[] args) throws Exception {
            // The program runs on a thread of its own while main drives the wizard; how the JVM
            // ends is left to the program.
            new Thread(() -> IntegrationApplication.main(new String[0]), "program").start();
            Window wizard = window("Integration Wizard");
            // Next with no selection brings a message; it is answered and its text checked.
            pressLater(wizard, "Next");
            assertEquals("Please choose an application server or a kind of application.", answerMessage());
            JList<?> integrations = find(wizard, JList.class);
            edt(() -> {
                for (int i = 0; i < integrations.getModel().getSize(); i++) {
                    // Selects the generic application entry; with several such entries the last
                    // one stays selected.
                    if (((ReferenceSelection) integrations.getModel().getElementAt(i)).getType() == ReferenceSelection.GENERIC_APP) {
                        integrations.setSelectedIndex(i);
                    }
                }
            });
            // Six more pages lead to the one holding ProcessSettings, which find confirms.
            for (int page = 0; page < 6; page++) {
                press(wizard, "Next");
            }
            find(wizard, ProcessSettings.class);
            press(wizard, "No, I will start the session later");
            // Printed before Finish, since the JVM may end while Finish is pressed; the test looks
            // for this line.
            System.out.println("finished");
            press(wizard, "Finish");
        }
    }
}
