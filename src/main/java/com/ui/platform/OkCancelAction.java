package com.ui.platform;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * An action that shows another (its name and icon) and, when performed, first applies the current
 * dialog (the OK action), then runs the other action and then the after action if there is one.
 * When the other action is disabled the dialog's changes are dropped instead (the cancel action).
 */
public class OkCancelAction extends AbstractAction {
    private final Action action;
    private final Action okAction;
    private final Action cancelAction;
    private final Action afterAction;

    public OkCancelAction(Action action, Action okAction, Action cancelAction, Action afterAction) {
        this.action = action;
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        this.afterAction = afterAction;
        // The look is copied once; later changes to the other action's name or icon don't show
        // here.
        for (String key : new String[]{NAME, SMALL_ICON, SHORT_DESCRIPTION, MNEMONIC_KEY}) {
            putValue(key, action.getValue(key));
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Checked each time the action is performed: a disabled action drops the dialog's changes
        // instead of applying them.
        if (!action.isEnabled()) {
            if (cancelAction != null) cancelAction.actionPerformed(e);
            return;
        }
        // OK runs first, so the action sees the values the dialog has just applied.
        if (okAction != null) okAction.actionPerformed(e);
        action.actionPerformed(e);
        if (afterAction != null) afterAction.actionPerformed(e);
    }
}
