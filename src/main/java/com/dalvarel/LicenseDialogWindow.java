package com.dalvarel;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ThemedDialog;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.WindowConstants;

/**
 * The modal dialog that shows a license dialog over a frame or another dialog.
 */
class LicenseDialogWindow extends ThemedDialog {
    private final LicenseDialog owner;

    public LicenseDialogWindow(LicenseDialog owner, BaseFrame frame) {
        super(frame);
        this.owner = owner;
        init();
    }

    public LicenseDialogWindow(LicenseDialog owner, ThemedDialog dialog) {
        super(dialog);
        this.owner = owner;
        init();
    }

    private void init() {
        setModal(true);
        setTitle("Enter license key");
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(owner, BorderLayout.CENTER);
        getRootPane().setDefaultButton(owner.getOkButton());
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                owner.closeIfValid();
            }

            public void windowActivated(WindowEvent e) {
                owner.getContent().onActivated();
            }
        });
        pack();
        setBounds(getCenteredBounds());
    }

    protected int getBaseWidth() {
        return -1;
    }

    protected int getBaseHeight() {
        return -1;
    }
}
