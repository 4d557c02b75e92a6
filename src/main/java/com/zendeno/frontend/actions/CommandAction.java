/*
 * Runs the platform command named by the event's action command string, with null as the second
 * argument. Any CommandException message is shown in an error dialog that has no parent window.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.ui.platform.Platform;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class CommandAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
        try {
            Platform.runCommand(e.getActionCommand(), null);
        }
        catch (Platform.CommandException ce) {
            FrontendApplication.showMessage(null, ce.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }

}
