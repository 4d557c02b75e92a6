package com.ui.widgets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

/**
 * OK leaves a dialog confirmed; Cancel and closing the window leave it cancelled. A progress dialog
 * runs its task each time it is shown.
 */
class ButtonDialogTest {
    static class Dialog extends ButtonDialog {
        Dialog() {
            super(new BaseFrame.DefaultSizeWindow());
            initDialog();
        }

        protected String getHelpKey() {
            return null;
        }

        protected String getDialogTitle() {
            return "Test";
        }

        protected JComponent createContent() {
            return new JLabel("content");
        }

        protected int getBaseWidth() {
            return 200;
        }

        protected int getBaseHeight() {
            return 100;
        }
    }

    private static Dialog run(final String how) throws Exception {
        final Dialog[] dialog = new Dialog[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new Dialog();
                if (how.equals("ok")) {
                    dialog[0].getOkButton().doClick();
                } else if (how.equals("cancel")) {
                    dialog[0].getCancelButton().doClick();
                } else {
                    for (java.awt.event.WindowListener l : dialog[0].getWindowListeners()) {
                        l.windowClosing(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
                    }
                }
                dialog[0].dispose();
            }
        });
        return dialog[0];
    }

    @Test
    void okConfirmsAndCancelOrClosingDoesNot() throws Exception {
        Dialog ok = run("ok");
        assertTrue(ok.isConfirmed());
        assertFalse(ok.isCancelled());

        Dialog cancel = run("cancel");
        assertFalse(cancel.isConfirmed());
        assertTrue(cancel.isCanceled());

        assertFalse(run("close").isConfirmed());
    }

    @Test
    void aProgressDialogShownAgainRunsItsTaskAgain() throws Exception {
        final AtomicInteger runs = new AtomicInteger();
        final ProgressDialog2[] dialog = new ProgressDialog2[1];
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new ProgressDialog2(new BaseFrame.DefaultSizeWindow(), "Test", false, "Working", null, true, null, new Runnable() {
                    public void run() {
                        runs.incrementAndGet();
                    }
                });
            }
        });
        try {
            for (int show = 1; show <= 2; show++) {
                // Modal: the show waits in the event it runs in until the task has hidden the dialog.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        dialog[0].setVisible(true);
                    }
                });
                for (int i = 0; i < 100 && (runs.get() < show || dialog[0].isShowing()); i++) {
                    Thread.sleep(50);
                }
                assertEquals(show, runs.get());
                assertFalse(dialog[0].isShowing());
            }
        } finally {
            EventQueue.invokeAndWait(new Runnable() {
                public void run() {
                    dialog[0].forceClose();
                    dialog[0].getOwner().dispose();
                }
            });
        }
    }
}
