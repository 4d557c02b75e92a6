package com.zendeno.integrations.launcher;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.PrintWriter;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

/**
 * The front end as the installation's launcher starts it for the IDE (with -connect), for a user
 * who enters a valid key when asked for one. Reports the titles of its windows in the file
 * probe.out until one shows probe.expect.
 */
public class FrontendProbe {

    private static String titles() throws Exception {
        StringBuilder titles = new StringBuilder();
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    titles.append(window instanceof Frame ? ((Frame) window).getTitle()
                            : window instanceof Dialog ? ((Dialog) window).getTitle() : "").append('\n');
                }
            }
        });
        return titles.toString();
    }

    public static void main(String[] args) throws Exception {
        Thread program = new Thread(() -> FrontendApplication.main(args), "program");
        program.setDaemon(true);
        program.start();
        String expected = System.getProperty("probe.expect");
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(System.getProperty("probe.out"))), true)) {
            boolean keyEntered = false;
            for (int i = 0; i < 240; i++) {
                Thread.sleep(500);
                String titles = titles();
                if (!keyEntered && titles.contains("Enter license key")) {
                    keyEntered = true;
                    ApplicationContext.getInstance().startApplication();
                }
                if (titles.contains(expected)) {
                    out.println("reached: " + titles.replace('\n', '|'));
                    break;
                }
            }
            out.println("windows: " + titles().replace('\n', '|'));
        }
        Runtime.getRuntime().halt(0);
    }
}
