package com.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * The messages, questions and help buttons of the UI library. The application installs its own
 * instance with setInstance; the default one uses plain option panes and offers no help.
 */
public class AppDialogs {
    /**
     * Replaceable at any time, so callers fetch it through getInstance each time rather than
     * keeping it, to see a later setInstance.
     */
    private static AppDialogs instance = new AppDialogs();

    public static AppDialogs getInstance() {
        return instance;
    }

    public static void setInstance(AppDialogs dialogs) {
        instance = dialogs;
    }

    /**
     * Shows a message; the type is one of JOptionPane's message types.
     */
    public void showMessage(Component parent, String message, int messageType) {
        JOptionPane.showMessageDialog(parent, message, title(messageType), messageType);
    }

    /**
     * Asks a question with two answers; closing the dialog gives the second one.
     */
    public <T extends Enum<T>> T chooseOption(Component parent, String message, T button1, T button2, int messageType) {
        Object[] options = {button1, button2};
        // DEFAULT_OPTION with explicit options shows only these two buttons; button1 is the
        // initial choice.
        int answer = JOptionPane.showOptionDialog(parent, message, title(messageType), JOptionPane.DEFAULT_OPTION, messageType, null, options, button1);
        // Any answer other than 0, including CLOSED_OPTION (-1) from closing the window, gives
        // button2.
        return answer == 0 ? button1 : button2;
    }

    public <T extends Enum<T>> T showQuestion(Component parent, String message, T button1, T button2, int messageType) {
        return chooseOption(parent, message, button1, button2, messageType);
    }

    /**
     * A button that opens the help for the topic; without a help system it is disabled.
     */
    public JButton createHelpButton(String helpTopic) {
        JButton button = new JButton("Help");
        // The default instance has no help system to open.
        button.setEnabled(false);
        return button;
    }

    public JButton createButton(String helpTopic) {
        return createHelpButton(helpTopic);
    }

    /**
     * Lets F1 in the root pane open the help for the topic.
     */
    public void installHelp(final JRootPane rootPane, final String helpTopic) {
        // WHEN_IN_FOCUSED_WINDOW makes F1 work whichever component in the window has the focus.
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
        rootPane.getActionMap().put("help", new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Without a help system, F1 only reports that there is no help.
                showMessage(rootPane, "No help is available for " + helpTopic + ".", JOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    public void installHelpKey(JRootPane rootPane, String helpTopic) {
        installHelp(rootPane, helpTopic);
    }

    public void registerHelpKey(JRootPane rootPane, String helpTopic) {
        installHelp(rootPane, helpTopic);
    }

    private static String title(int messageType) {
        switch (messageType) {
            case JOptionPane.ERROR_MESSAGE:
                return "Error";
            case JOptionPane.WARNING_MESSAGE:
                return "Warning";
            case JOptionPane.QUESTION_MESSAGE:
                return "Question";
            // Any other type, including PLAIN_MESSAGE and INFORMATION_MESSAGE, is titled
            // Information.
            default:
                return "Information";
        }
    }
}
