/*
 * Shows a local process's stdout and stderr in a scrolling console and forwards lines typed in the
 * input field to its stdin. The constructor takes the process streams, then builds the buffer,
 * actions, menu and layout and shows the window. After that it starts one reader thread per output
 * stream on the event thread. Readers append text to the TerminalBuffer and start a one-shot 50 ms
 * timer, and the timer's firing repaints the pane, so a burst of reads costs one refresh. Closing
 * the window, the close action and the interrupt action all end up disconnecting through the
 * owner's session controller.
 */
package com.zendeno.frontend.terminal;

import com.ui.widgets.BaseFrame;
import com.ui.widgets.ShortcutMenu;
import com.ui.widgets.WindowStateManager;
import com.nortatec.view.ScrollPane;
import com.zendeno.frontend.window.WindowBase;
import com.zendeno.frontend.window.WindowManager;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings2.types.SessionType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

/**
 * Console window displaying the stdout and stderr streams of a local process. Uses a
 * TerminalBuffer to paint the console and allows for text selection and drag-and-drop.
 *
 */

public class TerminalWindow extends WindowBase implements ActionListener {

    /**
     * These icons are loaded once per class and shared by every terminal window.
     */
    private static final Icon copyIcon = FrontendApplication.loadIcon("copy_16.png");
    private static final Icon stopIcon = FrontendApplication.loadIcon("stop_16.png");
    private static final ImageIcon terminalIcon = FrontendApplication.loadIcon("terminal_16.png");
    private static final ImageIcon terminalIconLarge = FrontendApplication.loadIcon("terminal_32.png");

    /**
     * Static, so all terminal windows return the same instance from getCascade, and
     * clearSharedCache resets it for every one of them.
     */
    private static BaseFrame.Cascade sharedCache = new BaseFrame.Cascade();

    private ScrollPane terminalPane;
    private TerminalBuffer textBuffer;
    private JTextField inputField;

    private TerminalAction copyAction;
    private TerminalAction interruptAction;
    private TerminalAction closeAction;

    /**
     * This is set in the constructor and cleared by detachProcess. While it is null, stopProcess
     * returns at once, so closing the window no longer disconnects the session.
     */
    private Process process;
    private SessionWindow owner;
    /**
     * These hold the initial size in characters and are read only by layoutComponents to compute
     * the pane's preferred size.
     */
    private int columns;
    private int rows;
    /**
     * By Process semantics, the process's input stream is its standard output and its output
     * stream is its standard input.
     */
    private InputStream stdout;
    private InputStream stderr;
    private OutputStream stdin;
    /**
     * println adds the line separator to each entered line before it is flushed to stdin.
     */
    private PrintWriter stdinWriter;

    /**
     * handleStreamError sets this after any read failure. From then on both readers leave their
     * loops and text from the input field is no longer written to stdin.
     */
    private boolean streamsClosed = false;

    private OutputReader stdoutReader;
    private OutputReader stderrReader;

    /**
     * The timer batches repaints: appendOutput starts it only when it is idle, and when it fires,
     * actionPerformed schedules one full refresh.
     */
    private Timer updateTimer;
    private TextLayout textLayout;

    /**
     * Clears the shared cache.
     */
    public static void clearSharedCache() {
        sharedCache.reset();
    }

    /**
     * Constructs a window to display the stdout and stderr streams of the given process.
     *
     * @param title     the title of this window.
     * @param process   the process providing stdout and stderr.
     * @param owner     the main frame starting this console.
     * @param maxLines  the maximum number of lines to be displayed in the console.
     * @param columns   the initial terminal size in columns.
     * @param rows      the initial terminal size in rows.
     */
    public TerminalWindow(String title, Process process, SessionWindow owner, int maxLines,
                          int columns, int rows) {

        this.process = process;
        this.owner = owner;
        this.columns = columns;
        this.rows = rows;

        setTitle(title);

        // The streams are taken once here; each output stream is later read by its own
        // OutputReader.
        stdout = process.getInputStream();
        stderr = process.getErrorStream();
        stdin  = process.getOutputStream();
        stdinWriter = new PrintWriter(stdin);

        // Order matters here. initTerminalArea creates the input field and pane that
        // installShortcuts binds keys on, and createActions must run before createMenuBar and
        // installShortcuts use the actions.
        initTerminalArea(maxLines);
        createActions();
        createMenuBar();
        layoutComponents();
        installShortcuts();
        // The pane is visible before any reader starts, because TerminalBuffer's first append
        // takes its font render context from the pane's graphics.
        setVisible(true);

        // reader threads for stdout and stderr
        stdoutReader = new OutputReader(stdout);
        stderrReader = new OutputReader(stderr);

        // A 50 ms delay with no repeats. After it fires, the next append starts it again.
        updateTimer = new Timer(50, this);
        updateTimer.setRepeats(false);

        // The readers start only after the events already queued on the event thread, including
        // those from showing the window, have run.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                stdoutReader.start();
                stderrReader.start();
            }
        });
    }

    // --------------------------------------------------------------------
    // WindowBase
    // --------------------------------------------------------------------

    @Override
    public BaseFrame.Cascade getCascade() {
        return sharedCache;
    }

    @Override
    public String getBaseTitle() {
        // For example, if the base title is "X", this returns "X - Terminal".
        return super.getBaseTitle() + " - Terminal";
    }

    @Override
    public Icon getDefaultIcon() {
        return terminalIcon;
    }

    @Override
    public List<? extends Image> getCustomIcons() {
        // Both the 16 and 32 pixel images are supplied so the platform can pick the size it needs.
        return Arrays.asList(terminalIcon.getImage(), terminalIconLarge.getImage());
    }

    @Override
    public WindowBase getParentView() {
        return owner;
    }

    /**
     * Reports whether the interrupt action of the console is disabled.
     */
    public boolean isInterruptDisabled() {
        // This becomes true once onProcessExited has disabled the interrupt action; until then it
        // is false.
        return !interruptAction.isEnabled();
    }

    /**
     * Reports whether the window has a fixed size.
     */
    @Override
    protected boolean isFixedSize() {
        return true;
    }

    // --------------------------------------------------------------------
    // Internals
    // --------------------------------------------------------------------

    private void installShortcuts() {
        // Swing does nothing on close, so the listener below can stop the process before the
        // window is hidden and disposed.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
                stopProcess();

                setVisible(false);
                dispose();
            }
        });

        // Ctrl+D triggers the interrupt action in both the input field and the focused viewport. A
        // fresh Object is used as the shared action key, so it cannot clash with keys already in
        // those maps.
        KeyStroke ctrlD = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK);
        Object action = new Object();

        inputField.getInputMap(JComponent.WHEN_FOCUSED).put(ctrlD, action);
        inputField.getActionMap().put(action, interruptAction);

        terminalPane.getViewport().getInputMap(JComponent.WHEN_FOCUSED).put(ctrlD, action);
        terminalPane.getViewport().getActionMap().put(action, interruptAction);
    }

    private void stopProcess() {
        // After detachProcess, closing the window leaves the session untouched.
        if (process == null) {
            return;
        }

        ProfilingSession session = owner.getDisplayedSession();
        FrontendSessionController controller = owner.getSessionController();
        // Remote sessions are disconnected only while the interrupt action is still enabled, which
        // means before onProcessExited runs. Every other session type is disconnected
        // unconditionally.
        if (session.getType() == SessionType.REMOTE) {
            if (interruptAction.isEnabled()) {
                controller.disconnect();
            }
        } else {
            controller.disconnect();
        }
    }

    private void initTerminalArea(int maxLines) {
        // maxLines caps how many lines the buffer keeps; older lines are dropped from the top.
        textBuffer = new TerminalBuffer(maxLines);
        inputField = new JTextField();
        // Pressing Enter in the field calls actionPerformed, which sends the field's text to
        // stdin.
        inputField.addActionListener(this);

        terminalPane = new ScrollPane(textBuffer,
                                      null, // row header
                                      null, // column header
                                      null, // upper left corner
                                      null, // upper right corner
                                      null, // lower left corner
                                      null, // lower right corner
                                      false,// track width
                                      true);// track height
        // attach needs the finished pane, because it installs mouse selection, the copy key
        // binding and the transfer handler on this pane's viewport.
        textBuffer.attach(terminalPane);
        terminalPane.getViewport().installDragHandler();
    }

    private void createActions() {
        // All three actions share TerminalAction.actionPerformed, which tells them apart by
        // identity, so these fields must be set before any of them can fire.
        interruptAction = new TerminalAction("Send interrupt (SIGINT)", stopIcon);
        copyAction = new TerminalAction("Copy all to clipboard", copyIcon);
        closeAction = new TerminalAction("Close terminal", SessionWindow.CLOSE_ICON);
    }

    private void createMenuBar() {
        JMenuBar menuBar = new JMenuBar();

        JMenu menu = new ShortcutMenu("Terminal");
        menu.add(copyAction);
        menu.addSeparator();
        // The menu accelerator uses the platform's menu shortcut mask, while a separate Ctrl+D
        // binding is added in installShortcuts.
        menu.add(interruptAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ShortcutMenu.menuShortcutMask));
        menu.add(closeAction).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, ShortcutMenu.menuShortcutMask));
        menuBar.add(menu);

        menuBar.add(getWindowMenu());
        setJMenuBar(menuBar);
    }

    private void layoutComponents() {
        applyIcons();

        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));

        inputPanel.add(new JLabel("Input: "), BorderLayout.WEST);
        inputPanel.add(inputField, BorderLayout.CENTER);

        JPanel contentPanel = new JPanel(new BorderLayout());
        contentPanel.add(inputPanel, BorderLayout.SOUTH);
        contentPanel.add(terminalPane, BorderLayout.CENTER);

        setContentPane(contentPanel);

        // compute size of scroll pane...
        ScrollPane scrollPane = textBuffer.getPane();
        // One "0" is measured in the buffer's monospaced font, with the font context taken from
        // the owner window's graphics, to size the pane in character cells.
        textLayout = new TextLayout("0", TerminalBuffer.ATTRIBUTES,
                             ((Graphics2D) owner.getGraphics()).getFontRenderContext());

        // Width is 3 pixels plus the vertical bar width plus columns times the character advance,
        // and height is built the same way from rows and the line height. For example, with 80
        // columns, an advance of 7 and a bar 15 pixels wide, the width is 3 + 15 + 560 = 578.
        Dimension dim = new Dimension(
            3 + scrollPane.getVerticalBar().getPreferredSize().width +
            columns * (int) textLayout.getAdvance(),
            3 + scrollPane.getHorizontalBar().getPreferredSize().height +
            rows * (int) (textLayout.getAscent() +
                          textLayout.getDescent() +
                          textLayout.getLeading()));
        terminalPane.setPreferredSize(dim);

        // pack applies the preferred size first, and setBounds then places the window from its
        // default bounds.
        pack();

        // position console...
        setBounds(getDefaultBounds(false));
    }

    /**
     * Appends a message of the profiler to the console.
     */
    public void append(String text) {
        // Profiler messages take the same path as process output, so they interleave with the
        // stream text in arrival order.
        appendOutput(text);
    }

    /**
     * Removes the text shown so far.
     */
    public void clear() {
        // clear does not start the timer, so flush repaints the emptied buffer right away.
        textBuffer.clear();
        flush();
    }

    /**
     * Shows the appended text now instead of with the next timer update.
     */
    public void flush() {
        // The refresh is queued on the event thread because callers may run on other threads.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                terminalPane.refreshAll();
            }
        });
    }

    /**
     * Appends some text from stdout or stderr to the console.
     */
    public void appendOutput(String text) {
        // TerminalBuffer.append is synchronized, so both reader threads and other callers can
        // append at the same time, and the repaint is left to the timer.
        textBuffer.append(text);

        // The timer starts only when idle, so every append within the 50 ms window shares the one
        // pending refresh.
        if (!updateTimer.isRunning()) {
            updateTimer.start();
        }
    }

    // --------------------------------------------------------------------
    // ActionListener
    // --------------------------------------------------------------------

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == inputField) {
            // After a stream error, entered text is discarded, but the field is still cleared
            // below.
            if (!streamsClosed) {
                String text = inputField.getText();
                stdinWriter.println(text);
                stdinWriter.flush();
                try {
                    // An IOException on this flush is swallowed, and the field is cleared either
                    // way.
                    stdin.flush();
                } catch (IOException e) {
                    // ignore
                }
            }
            inputField.setText("");
        } else if (source == updateTimer) {
            // When the timer fires, the whole pane is repainted once for all text appended since
            // the timer started.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    terminalPane.refreshAll();
                }
            });
        }
    }

    // --------------------------------------------------------------------
    // Attributes
    // --------------------------------------------------------------------

    @Override
    protected int getPreferredWidth() {
        return -1;
    }

    @Override
    protected int getPreferredHeight() {
        return -1;
    }

    @Override
    public String getViewTitle() {
        return null;
    }

    // --------------------------------------------------------------------
    // Private inner classes.
    // --------------------------------------------------------------------

    /**
     * Reads from an InputStream and appends the output to the TerminalBuffer.
     * Can be stopped prematurely by calling stopReading();
     */
    private class OutputReader extends Thread {
        /**
         * This flag is checked only between reads, so a thread blocked in read stays blocked until
         * data, end of stream or an error arrives.
         */
        private boolean stopped;
        private InputStream stream;

        public OutputReader(InputStream stream) {
            super("console_update");
            this.stream = stream;
        }

        @Override
        public void run() {
            // Reads up to 512 bytes per call and decodes each chunk on its own with the platform
            // default charset.
            byte[] charData = new byte[512];

            while (!stopped) {
                if (streamsClosed) {
                    break;
                }
                try {
                    int read = stream.read(charData);
                    // A read of zero bytes simply loops again.
                    if (read > 0) {
                        String text = new String(charData, 0, read);
                        appendOutput(text);
                    } else if (read == -1) {
                        // End of stream stops only this reader; the other keeps reading its own
                        // stream.
                        stopReading();
                    }
                } catch (IOException e) {
                    // Any IOException marks the streams closed and stops both readers.
                    handleStreamError();
                }
            }
        }

        public synchronized void stopReading() {
            stopped = true;
        }
    }

    private void handleStreamError() {
        // This is set first so that both reader loops and the input field see it.
        streamsClosed = true;

        // No newline is added, so the message continues the current line.
        appendOutput("A stream error has occurred. Input, output and error streams " +
                     "will be closed.");
        stderrReader.stopReading();
        stdoutReader.stopReading();
    }

    public void onProcessExited() {
        interruptAction.setEnabled(false);
        // Once interrupt is disabled, isInterruptDisabled returns true, and for remote sessions
        // stopProcess no longer disconnects.
        WindowManager.closeUnusedConsoles();
    }

    public void detachProcess() {
        // After this, stopProcess returns at once, while the streams and reader threads keep
        // running.
        process = null;
    }

    private class TerminalAction extends AbstractAction {
        public TerminalAction(String name, Icon icon) {
            super(name, icon);
        }

        public void actionPerformed(ActionEvent event) {
            // The action is identified by comparing this instance with the fields set in
            // createActions.
            if (this == copyAction) {
                textBuffer.copyToClipboard();
            } else if (this == closeAction) {
                stopProcess();
                // This only hides the window, whereas closing it through the window listener also
                // disposes it.
                setVisible(false);
            } else if (this == interruptAction) {
                // Interrupt is carried out by disconnecting through the session controller, as
                // stopProcess does, but without its session-type check.
                owner.getSessionController().disconnect();
            }
        }
    } // TerminalAction

    @Override
    protected WindowStateManager.Placement getPositionMode() {
        return WindowStateManager.Placement.SIZE_ONLY;
    }
}
