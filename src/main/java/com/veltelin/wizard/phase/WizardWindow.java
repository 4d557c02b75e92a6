package com.veltelin.wizard.phase;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ThemedDialog;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * The modal dialog that shows a wizard over a frame or another dialog. Closing it cancels the
 * wizard.
 */
public class WizardWindow extends ThemedDialog {
    private final WizardPanel wizard;

    public WizardWindow(WizardPanel wizard, BaseFrame owner) {
        super(owner);
        this.wizard = wizard;
        // Runs after the wizard field is set, because init and getBaseWidth/getBaseHeight read it.
        init();
    }

    public WizardWindow(WizardPanel wizard, ThemedDialog owner) {
        super(owner);
        this.wizard = wizard;
        init();
    }

    private void init() {
        // Modal: making the dialog visible blocks the caller until it is hidden.
        setModal(true);
        setTitle(wizard.getTitle());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(wizard, BorderLayout.CENTER);
        // The close button closes nothing by itself; only wizard.cancel() runs.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                wizard.cancel();
            }
        });
        setBounds(getSavedBounds());
    }

    public WizardPanel getWizard() {
        return wizard;
    }

    public void setOwnerFrame(BaseFrame frame) {
        setOwnerWindow(frame);
    }

    /**
     * The wizard's size, centred on the owner.
     */
    public Rectangle getSavedBounds() {
        // Nothing stored is read; the bounds are computed again on each call.
        return getCenteredBounds();
    }

    protected int getBaseWidth() {
        return wizard.getPreferredWidth();
    }

    protected int getBaseHeight() {
        return wizard.getPreferredHeight();
    }
}
