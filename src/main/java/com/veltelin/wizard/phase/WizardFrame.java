package com.veltelin.wizard.phase;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.LafUtils;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * The top-level window that shows a wizard on its own. Closing it cancels the wizard.
 */
public class WizardFrame extends BaseFrame {
    private final WizardPanel wizard;

    public WizardFrame(WizardPanel wizard, BaseFrame owner) {
        this.wizard = wizard;
        // The frame takes the owner's icons only when there is an owner.
        if (owner != null) LafUtils.copyIconImages(owner, this);
        setTitle(wizard.getTitle());
        setContentPane(wizard);
        // The close button closes nothing by itself; only wizard.cancel() runs.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                WizardFrame.this.wizard.cancel();
            }
        });
        // getDefaultWidth and getDefaultHeight below supply the wizard's preferred size.
        setBounds(computeBounds(true));
    }

    public WizardPanel getWizard() {
        return wizard;
    }

    protected int getDefaultWidth() {
        return wizard.getPreferredWidth();
    }

    protected int getDefaultHeight() {
        return wizard.getPreferredHeight();
    }
}
