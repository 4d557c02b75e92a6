package com.zendeno.frontend;

import com.zendeno.frontend.sessiondialogs.SwingSteps;
import com.zendeno.frontend.settings2.ApplicationContext;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Starts the front end in a JVM of its own and prints what is on the screen after a while, one
 * line per showing window ("window: TITLE") and one per menu of a window's menu bar
 * ("menu: TITLE: NAME") and the size of the first button of its tool bar ("toolbar button: TITLE: WxH"),
 * then ends the JVM. The arguments after the mode name the windows to wait for.
 * <ul>
 * <li>{@code start}: the program's start, as the start script does (FrontendApplication.main)</li>
 * <li>{@code cancel-setup}: the program's start, then Cancel in the setup wizard, answered with
 * "Cancel setup"; the program ends itself</li>
 * <li>{@code setup-done}: only marks the setup as done in the settings file, as finishing the setup
 * wizard does</li>
 * <li>{@code key-accepted}: reads the settings and goes on as the key dialog does once a key is
 * accepted (no key is made)</li>
 * </ul>
 */
public class StartProbe {
    public static void main(String[] args) throws Exception {
        String mode = args[0];
        if (mode.equals("setup-done")) {
            FrontendApplication.initialize();
            FrontendApplication.loadSettings();
            ApplicationContext.getInstance().getSettings().setSetupHasRun(true);
            ApplicationContext.getInstance().save();
            // halt ends the JVM at once; this mode opens no window, and its only result is the
            // saved settings file.
            Runtime.getRuntime().halt(0);
        }
        Thread program = new Thread(() -> {
            if (mode.equals("start") || mode.equals("cancel-setup")) {
                FrontendApplication.main(new String[0]);
            } else {
                FrontendApplication.initialize();
                FrontendApplication.initializeLookAndFeel();
                FrontendApplication.loadSettings();
                ApplicationContext.getInstance().startApplication();
            }
        }, "program");
        // Daemon, so the program thread never keeps the JVM alive; every path below ends with halt
        // anyway.
        program.setDaemon(true);
        program.start();
        // waits for the windows named after the mode (at most a minute), then a little for any other
        java.util.List<String> awaited = java.util.Arrays.asList(args).subList(1, args.length);
        // Polls every 200 ms for at most 60 s; a timeout is no error, since the printed lines then
        // show what did open.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end && !showingTitles().containsAll(awaited); ) {
            Thread.sleep(200);
        }
        // Two more seconds let other windows appear, so a test can also check that a window is
        // absent.
        Thread.sleep(2000);
        if (mode.equals("cancel-setup")) {
            SwingSteps.pressLater(SwingSteps.window("ZendeNo Setup"), "Cancel");
            SwingSteps.answerMessage();
            // After Cancel the program must end the JVM itself; if it is still running after 30 s,
            // exit code 1 tells the test.
            Thread.sleep(30000);
            Runtime.getRuntime().halt(1);
        }
        // Windows, menus and the tool bar are read on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (!window.isShowing()) {
                    continue;
                }
                String title = title(window);
                System.out.println("window: " + title);
                if (window instanceof JFrame && ((JFrame) window).getJMenuBar() != null) {
                    JMenuBar bar = ((JFrame) window).getJMenuBar();
                    for (int i = 0; i < bar.getMenuCount(); i++) {
                        System.out.println("menu: " + title + ": " + bar.getMenu(i).getText());
                    }
                    JToolBar toolBar = SwingSteps.search(window, JToolBar.class, t -> true);
                    if (toolBar != null) {
                        Dimension size = toolBar.getComponentAtIndex(0).getPreferredSize();
                        System.out.println("toolbar button: " + title + ": " + size.width + "x" + size.height);
                    }
                }
            }
        });
        // halt does not flush System.out, so the lines could be lost without this.
        System.out.flush();
        Runtime.getRuntime().halt(0);
    }

    private static String title(Window window) {
        // A window that is neither Frame nor Dialog prints as an empty title.
        return window instanceof Frame ? ((Frame) window).getTitle() : window instanceof Dialog ? ((Dialog) window).getTitle() : "";
    }

    private static java.util.List<String> showingTitles() throws Exception {
        java.util.List<String> titles = new java.util.ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing()) {
                    titles.add(title(window));
                }
            }
        });
        return titles;
    }
}
