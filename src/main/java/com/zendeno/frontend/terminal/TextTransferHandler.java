/*
 * Lets the terminal viewport take part in Swing copy operations. install sets a handler on the
 * viewport that offers only copying and wraps the buffer's current text in a string transferable.
 */
package com.zendeno.frontend.terminal;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import com.nortatec.view.ScrollViewport;

/**
 * A transfer handler that exports the text provided by the terminal buffer.
 */
public class TextTransferHandler extends TransferHandler {
    private TerminalBuffer source;

    public static void install(ScrollViewport viewport, TerminalBuffer terminalBuffer) {
        viewport.setTransferHandler(new TextTransferHandler(terminalBuffer));
    }

    public TextTransferHandler(TerminalBuffer source) {
        this.source = source;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        String text = source.getText();
        // A null text yields no transferable, so nothing is exported.
        if (text == null) {
            return null;
        }
        return new StringSelection(text);
    }

}
