/*
 * Runs the platform command named by the event's action command, with two empty strings and null
 * as the remaining arguments. Any exception, not only a command failure, becomes an error dialog
 * with no parent window.
 */
package com.zendeno.frontend.actions;

import com.zendeno.frontend.FrontendApplication;
import com.ui.platform.Platform;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class CommandWithArgsAction extends AbstractAction {
    public void actionPerformed(ActionEvent e) {
        try {
            Platform.runCommandWithArgs(e.getActionCommand(), "", "", null);
        } catch (Exception ex) {
            FrontendApplication.showMessage(null, ex.getMessage(), JOptionPane.ERROR_MESSAGE);
        }
    }
}
