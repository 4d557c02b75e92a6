/*
 * Shows a modal error dialog for an unexpected Throwable: an icon beside a fixed message in the
 * top row, the full stack trace in a read-only scrolling text area below it, and an OK button at
 * the bottom. Both constructors store the throwable and call initialize. initialize creates the
 * components, lays them out, attaches listeners and binds Escape, in that order, because each
 * later step uses what the earlier ones built. The OK button and the window's close control both
 * hide the dialog rather than dispose it.
 */
package com.zendeno.frontend;

import com.ui.platform.Platform;
import com.ui.widgets.BaseFrame;
import com.ui.widgets.CompactTextArea;
import com.ui.widgets.DialogKeyBinder;
import com.ui.widgets.ThemedDialog;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

public class ErrorDialog extends ThemedDialog implements ActionListener {

    /**
     * Static, so the icon is loaded once when the class is initialised and is shared by every
     * instance.
     */
    private static Icon errorIcon = FrontendApplication.getIcon("error_32.png");

    private static final int DEFAULT_HEIGHT = 300;
    private static final int DEFAULT_WIDTH = 400;

    /**
     * Set by initialize before createComponents reads it to print the stack trace.
     */
    private Throwable error;
    private CompactTextArea messageLabel;
    private JTextArea stackTraceArea;
    private JScrollPane stackTracePane;
    private JButton okButton;

    /**
     * Picks the constructor from the owner's runtime type: a ThemedDialog owner uses the dialog
     * constructor, and anything else is cast to BaseFrame. A null owner takes the BaseFrame path
     * because casting null succeeds, while a Window of neither type makes that cast throw
     * ClassCastException.
     */
    public static ErrorDialog create(Window owner, Throwable t) {
        if (owner != null && owner instanceof ThemedDialog) {
            return new ErrorDialog((ThemedDialog) owner, t);
        } else {
            return new ErrorDialog((BaseFrame) owner, t);
        }
    }
    
    public ErrorDialog(ThemedDialog owner, Throwable t) {
        super(owner);
        initialize(t);
    }

    public ErrorDialog(BaseFrame owner, Throwable t) {
        super(owner);
        initialize(t);
    }

    /**
     * Events from any source other than the OK button are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == okButton) {
            setVisible(false);
        }
    }

    @Override
    protected int getBaseWidth() {
        return DEFAULT_WIDTH;
    }

    @Override
    protected int getBaseHeight() {
        return DEFAULT_HEIGHT;
    }

    private void initialize(Throwable t) {
        error = t;
        createComponents();
        layoutComponents();
        addListeners();
        bindEscapeKey();
    }

    private void createComponents() {
        okButton = new JButton("OK");
        messageLabel = new CompactTextArea();
        messageLabel.setText("An internal error has occured. Please send the stack trace below to support@vendor.example " +
                "to get help. You should restart ZendeNo before continuing with your work.");
        stackTraceArea = new JTextArea();
        // The trace is printed into an in-memory StringWriter so its whole text can be put into
        // the area with one setText call.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);
        stackTraceArea.setEditable(false);
        stackTraceArea.setText(sw.getBuffer().toString());
        stackTracePane = new JScrollPane(stackTraceArea);
    }

    private void layoutComponents() {
        setTitle("Internal Error");
        setModal(true);
        setBounds(getCenteredBounds());

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Row 0 holds the icon in column 0 and the message in column 1, which takes all extra
        // width. Row 1 is the trace, spanning both columns and taking all extra height. Row 2 is
        // the OK button.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(7, 7, 7, 7);
        contentPane.add(new JLabel(errorIcon), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(messageLabel, gbc);
        gbc.gridx = 0;
        gbc.gridwidth = 2;
        gbc.gridy = 1;
        gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.insets = new Insets(3, 3, 3, 3);
        contentPane.add(stackTracePane, gbc);
        // Weight and fill from the trace row are reset so the button keeps its natural size. gridx
        // 0 and gridwidth 2 carry over, so the button sits centred under both columns.
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridy = 2;
        contentPane.add(okButton, gbc);

        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        
        if (Platform.isMac()) {
            ((JComponent) contentPane).setBorder(BorderFactory.createEmptyBorder(0, 0, 11, 0));
        }
    }

    private void addListeners() {
        okButton.addActionListener(this);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Once the window opens, scroll the trace back to its top-left corner so the first
                // line of the trace is in view, wherever setText left the caret.
                stackTraceArea.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
            }
        });
    }

    /**
     * Escape is handled while focus is anywhere inside the content pane; DialogKeyBinder receives
     * the OK button, the content pane and this dialog.
     */
    private void bindEscapeKey() {
        DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT,
                okButton, (JComponent) getContentPane(),
                this, KeyEvent.VK_ESCAPE, 0);
    }
}
