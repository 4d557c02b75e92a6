/*
 * Routes the AppDialogs hooks to static methods of FrontendApplication. Option choices and
 * messages are shown through it. Help buttons get the placeholder icon and are bound to a help
 * topic, and the help key is installed on a root pane the same way.
 */
package com.zendeno.frontend;

import com.ui.AppDialogs;
import com.ui.platform.Platform;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JRootPane;

public class FrontendUiHelper extends AppDialogs
{
    @Override
    public <T extends Enum<T>> T chooseOption(Component parent, String message, T button1, T button2, int confirmType) {
        return FrontendApplication.askChoice(parent, message, button1, button2, confirmType);
    }

    @Override
    public void showMessage(Component parent, String message, int messageType) {
        FrontendApplication.showMessage(parent, message, messageType);
    }

    @Override
    public JButton createHelpButton(String helpTopic) {
        Icon helpIcon = Platform.loadIcon(FrontendApplication.PLACEHOLDER_ICON);
        JButton helpButton = new JButton("Help", helpIcon);
        FrontendApplication.enableHelpOnButton(helpButton, helpTopic);
        return helpButton;
    }

    @Override
    public void installHelp(JRootPane rootPane, String helpTopic) {
        FrontendApplication.enableHelpKey(rootPane, helpTopic);
    }
}
