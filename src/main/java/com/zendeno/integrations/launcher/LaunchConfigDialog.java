package com.zendeno.integrations.launcher;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This dialog presents a list of launch configurations to the user. The user may pick one of the launch configurations for processing.
 */
public class LaunchConfigDialog extends JDialog implements ActionListener
{
    /**
     * Fixed width of the dialog.
     */
    private static final int DIALOG_WIDTH = 300;

    /**
     * Fixed height of the dialog.
     */
    private static final int DIALOG_HEIGHT = 400;

    /**
     * Displays the list of available launch configurations.
     */
    JList configList;

    /**
     * The list of launch configuration objects.
     */
    private List launchConfigs;

    /**
     * Whether or not the user checked the open-in-new-window option.
     */
    private JCheckBox openInNewWindowBox;

    /**
     * Confirms the selected launch configuration and closes the dialog.
     */
    private JButton okButton;

    /**
     * Closes the dialog and does nothing.
     */
    private JButton cancelButton;

    /**
     * Whether the dialog was cancelled (true unless the user confirmed a selection).
     */
    private boolean cancelled = true;

    /**
     * Used for drawing the scrollable list of launch configurations.
     */
    private JScrollPane listScrollPane;

    /**
     * Creates and initializes the dialog.
     *
     * @param owner      Parent component.
     * @param configList List of launch configurations.
     * @return The newly created dialog.
     */
    public static LaunchConfigDialog create(Window owner, List configList)
    {
        LaunchConfigDialog dialog;
        if (owner instanceof Frame)
        {
            dialog = new LaunchConfigDialog((Frame) owner, configList);
        }
        else
        {
            // Any owner that is not a Frame is cast to Dialog. Another Window type, or a null
            // owner, throws here.
            dialog = new LaunchConfigDialog((Dialog) owner, configList);
        }
        return dialog;
    }

    /**
     * Shows or hides the dialog. The dispose() method is called after hiding.
     *
     * @param b Determines whether the dialog is shown or hidden.
     */
    public void setVisible(boolean b)
    {
        // Dispose only on a real hide of a visible dialog, so hiding an already hidden dialog does
        // not dispose it. Every confirm or cancel therefore frees the dialog, and it cannot be
        // reshown.
        if (!b && isVisible())
        {
            super.setVisible(b);
            dispose();
        }
        else
        {
            super.setVisible(b);
        }
    }

    /**
     * Creates the dialog.
     *
     * @param owner      Parent component.
     * @param configList List of launch configurations.
     */
    private LaunchConfigDialog(Frame owner, List configList)
    {
        // The dialog is modal, so show() blocks the caller until confirm or cancel hides it. After
        // that, isCancelled and getSelectedConfig can be read.
        super(owner, true);
        this.launchConfigs = configList;
        initialize();
    }

    /**
     * Creates the dialog.
     *
     * @param owner      Parent component.
     * @param configList List of launch configurations.
     */
    private LaunchConfigDialog(Dialog owner, List configList)
    {
        super(owner, true);
        this.launchConfigs = configList;
        initialize();
    }

    /**
     * Whether or not the dialog was cancelled.
     *
     * @return True unless the user confirmed a launch configuration.
     */
    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * If the open-in-new-window checkbox is activated, the user is wishing for the processing to be done in a new window.
     *
     * @return True if and only if the open-in-new-window checkbox is activated.
     */
    public boolean isOpenInNewWindow()
    {
        return openInNewWindowBox.isSelected();
    }

    /**
     * Retrieves the currently-selected launch configuration object.
     *
     * @return The currently-selected launch configuration object (selected from the list of launch configurations).
     */
    public Object getSelectedConfig()
    {
        return configList.getSelectedValue();
    }

    /**
     * Calls the appropriate action when receiving a button-press event.
     *
     * @param event Button-press event.
     */
    public void actionPerformed(ActionEvent event)
    {
        Object source = event.getSource();

        if (source == cancelButton)
        {
            cancel();
        }
        else if (source == okButton)
        {
            confirm();
        }
    }

    /**
     * Builds the dialog component.
     */
    private void initialize()
    {
        // createComponents must run first, because centerOnParent builds the content panel from
        // these fields and addListeners attaches to them.
        createComponents();
        centerOnParent();
        addListeners();
    }

    /**
     * Initialize all GUI components of the dialog.
     */
    private void createComponents()
    {
        configList = new JList(launchConfigs.toArray());
        configList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        listScrollPane = new JScrollPane(configList);

        openInNewWindowBox = new JCheckBox("Open in new window");

        okButton = new JButton("OK");
        // OK stays disabled until a list entry is selected, so confirm() from the button always
        // has a selection.
        okButton.setEnabled(false);

        cancelButton = new JButton("Cancel");
    }

    /**
     * Sets up the content pane and centers the dialog over its parent component.
     */
    private void centerOnParent()
    {
        setContentPane(buildContentPanel());

        getRootPane().setDefaultButton(okButton);

        // getParent is the owner passed to the constructor, which is always a Frame or Dialog and
        // therefore a Window.
        Window parent = (Window)getParent();
        Rectangle r;

        if (parent.isVisible())
        {
            r = parent.getBounds();
        }
        else
        {
            r = new Rectangle(
                new Point(0, 0),
                Toolkit.getDefaultToolkit().getScreenSize()
                );
        }

        // Centers a fixed 300x400 box inside the parent's bounds, or the screen. For example, a
        // 1000x800 parent at x=0 gives x=350, y=200. A parent smaller than the dialog produces
        // negative offsets, so the dialog extends past it.
        int r_w = r.width - DIALOG_WIDTH;
        int r_h = r.height - DIALOG_HEIGHT;
        r.x += (r_w / 2);
        r.width -= r_w;
        r.y += (r_h / 2);
        r.height -= r_h;

        setBounds(r);

        setTitle("Select Launch Configuration");

        // Closing through the window frame goes to the listener that calls cancel(), which also
        // disposes the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * Creates and returns the content panel of this dialog.
     *
     * @return The content panel.
     */
    private JPanel buildContentPanel()
    {
        JPanel contentPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(3, 3, 0, 3);

        c.gridx = 0;
        c.gridy = 0;
        c.anchor = GridBagConstraints.WEST;

        contentPanel.add(new JLabel("Available launch configurations:"), c);

        c.gridy++;

        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;

        // The label keeps a top inset of 3. Later rows drop the top inset and use a bottom inset
        // of 3 instead, so rows are spaced evenly.
        c.insets.top = 0;
        c.insets.bottom = 3;

        contentPanel.add(listScrollPane, c);

        c.gridy++;

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;

        contentPanel.add(openInNewWindowBox, c);

        c.gridy++;

        Box okAndCancelBox = Box.createHorizontalBox();
        okAndCancelBox.add(Box.createHorizontalGlue());
        okAndCancelBox.add(okButton);
        okAndCancelBox.add(cancelButton);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        contentPanel.add(okAndCancelBox, c);

        return contentPanel;
    }

    /**
     * Adds listeners to the buttons, the escape key, the window and the list.
     */
    private void addListeners()
    {
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // A private key object cannot collide with other action map entries.
        final Object escapeKey = new Object();

        JComponent contentPane = (JComponent)getContentPane();

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Escape work while the list or a button holds
        // focus.
        contentPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escapeStroke, escapeKey);
        contentPane.getActionMap().put(
            escapeKey,
            new AbstractAction()
            {
                public void actionPerformed(ActionEvent event)
                {
                    cancel();
                }
            }
        );

        addWindowListener(
            new WindowAdapter()
            {
                public void windowClosing(WindowEvent event)
                {
                    cancel();
                }
            }
        );

        configList.addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    okButton.setEnabled(configList.getSelectedIndex() > -1);
                }
            }
        );

        configList.addMouseListener(
            new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    // The selection check guards against a double-click on empty list space
                    // confirming with nothing selected.
                    if (e.getClickCount() == 2 && configList.getSelectedIndex() > -1)
                    {
                        confirm();
                    }
                }
            }
        );
    }

    /**
     * Sets the cancelled flag to false and closes the dialog.
     */
    final void confirm()
    {
        // The flag is set before hiding because setVisible(false) returns control to the code
        // waiting on the modal dialog, which reads the flag immediately.
        cancelled = false;
        setVisible(false);
    }

    /**
     * Sets the cancelled flag to true and closes the dialog.
     */
    final void cancel()
    {
        cancelled = true;
        setVisible(false);
    }
}
