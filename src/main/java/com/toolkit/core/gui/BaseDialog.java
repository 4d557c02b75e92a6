package com.toolkit.core.gui;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.ThemedDialog;

import javax.swing.JComponent;

/**
 * A dialog with OK and Cancel whose subclasses name the parts as title text, content panel and
 * preferred size, and confirm in doOk.
 */
public abstract class BaseDialog extends ButtonDialog {
    public BaseDialog(BaseFrame owner) {
        super(owner);
    }

    public BaseDialog(ThemedDialog owner) {
        super(owner);
    }

    protected abstract String getTitleText();

    protected abstract JComponent createContentPanel();

    protected abstract int getPreferredWidth();

    protected abstract int getPreferredHeight();

    protected String getDialogTitle() {
        return getTitleText();
    }

    protected JComponent createContent() {
        return createContentPanel();
    }

    protected int getBaseWidth() {
        return getPreferredWidth();
    }

    protected int getBaseHeight() {
        return getPreferredHeight();
    }

    /**
     * OK ends here; a subclass that refuses the input returns without calling super.
     */
    protected void doOk() {
        // Calls ButtonDialog's confirm, not the override below, which would loop straight back
        // into doOk.
        super.confirm();
    }

    /** The OK button's path of ButtonDialog. */
    protected void confirm() {
        // Sends the OK button through doOk, so a subclass can refuse its input before the dialog
        // confirms.
        doOk();
    }
}
