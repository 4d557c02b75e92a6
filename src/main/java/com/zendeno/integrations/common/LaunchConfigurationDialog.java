/*
 * Modal picker that lists the given launch configurations and lets the user confirm one with Ok,
 * Enter or a double click, or back out with Cancel, Escape or the close box. Callers get an
 * instance from create, show it with setVisible(true), which blocks because the dialog is modal,
 * and then read isCanceled, getSelectedConfiguration and isNewWindow. init builds the controls
 * before laying them out and wiring listeners, because the later steps use those fields. Every
 * close path ends in doOk or doCancel, which set the flag and then hide and dispose the dialog.
 */
package com.zendeno.integrations.common;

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
 * Dialog to select one of multiple launch configurations.
 */
public class LaunchConfigurationDialog extends JDialog implements ActionListener {
    private static final int FRAME_WIDTH = 300;
    private static final int FRAME_HEIGHT = 400;

    private JList lstConfigurations;
    private List configurations;
    private JCheckBox chkNewWindow;
    private JButton btnOk;
    private JButton btnCancel;
    
    /**
     * Starts true, so the dialog reports canceled unless doOk runs.
     */
    private boolean canceled = true;
	private JScrollPane scpConfigurations;
    
    /**
     * The owner must be a Frame or a Dialog; any other Window reaches the Dialog constructor and
     * its cast throws ClassCastException.
     */
    public static LaunchConfigurationDialog create(Window owner, List configurations) {
        LaunchConfigurationDialog dialog;
        if (owner instanceof Frame) {
            dialog = new LaunchConfigurationDialog((Frame) owner, configurations);
        } else {
            dialog = new LaunchConfigurationDialog((Dialog) owner, configurations);
        }
        return dialog;
    }
    
    /**
     * Hiding a dialog that is showing also disposes it, so doOk and doCancel release the window;
     * any other call just delegates.
     */
    public void setVisible(boolean visible) {
        if (!visible && isVisible()) {
            super.setVisible(visible);
            dispose();
        } else {
            super.setVisible(visible);
        }
    }
    
    private LaunchConfigurationDialog(Frame owner, List configurations) {
        super(owner, true);
        this.configurations = configurations;
        init();
    }

    private LaunchConfigurationDialog(Dialog owner, List configurations) {
        super(owner, true);
        this.configurations = configurations;
        init();
    }
    
    public boolean isCanceled() {
        return canceled;
    }

    public boolean isNewWindow() {
        return chkNewWindow.isSelected();
    }

    public Object getSelectedConfiguration() {
    	return lstConfigurations.getSelectedValue();
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == btnCancel) {
            doCancel();
        } else if (source == btnOk) {
            doOk();
        }
    }

    private void init() {
        setupControls();
        setupComponent();
        setupEventHandlers();
    }

    private void setupControls() {
        lstConfigurations = new JList(configurations.toArray());
        lstConfigurations.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        scpConfigurations = new JScrollPane(lstConfigurations);
        
        chkNewWindow = new JCheckBox("open in new window");

        btnOk = new JButton("Ok");
        btnOk.setEnabled(false);
        btnCancel = new JButton("Cancel");
    }

    private void setupComponent() {
        setContentPane(createContentPane());
        getRootPane().setDefaultButton(btnOk);
        
        Rectangle bounds;
        Window parentWindow = (Window) getParent();
        
		// A hidden parent gives no useful bounds, so the whole screen, anchored at 0,0, is used
		// instead.
		if (parentWindow.isVisible()) {
            bounds = parentWindow.getBounds();
		} else {
		    bounds = new Rectangle(new Point(0, 0), Toolkit.getDefaultToolkit().getScreenSize());
		}

		// Shifting by half the difference and shrinking by all of it centres a FRAME_WIDTH by
		// FRAME_HEIGHT box: a parent at x=100, y=50, 800 by 600 gives x=350, y=150, 300 by 400. A
		// parent smaller than the dialog gives negative deltas, and the dialog overhangs it
		// evenly.
		int deltaX = bounds.width - FRAME_WIDTH;
		int deltaY = bounds.height - FRAME_HEIGHT;
		
		bounds.x += deltaX / 2;
		bounds.width -= deltaX;
		
		bounds.y += deltaY / 2;
		bounds.height -= deltaY;
		
        setBounds(bounds);
        setTitle("Select launch configuration");
        // The close box is routed through the window listener in setupEventHandlers, so closing
        // runs doCancel.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }
    
    private JPanel createContentPane() {
        JPanel panel = new JPanel(new GridBagLayout());
        
        GridBagConstraints gc = new GridBagConstraints();
        // The label row has no bottom gap; later rows edit this same Insets object, which works
        // because GridBagLayout keeps its own copy of the constraints on each add.
        gc.insets = new Insets(3, 3, 0, 3);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.WEST;
        
        panel.add(new JLabel("Available launch configurations:"), gc);
        gc.gridy++;
        
        // Only the list row takes extra space, so resizing grows the list while the other rows
        // keep their natural height.
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.fill = GridBagConstraints.BOTH;
        gc.insets.top = 0;
        gc.insets.bottom = 3;
        panel.add(scpConfigurations, gc);
        gc.gridy++;
        
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.fill = GridBagConstraints.NONE;
        panel.add(chkNewWindow, gc);
        gc.gridy++;
        
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(btnOk);
        buttonBox.add(btnCancel);
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(buttonBox, gc);
        
        return panel;
    }

    private void setupEventHandlers() {
        btnOk.addActionListener(this);
        btnCancel.addActionListener(this);

        // Escape is bound for any focused descendant of the content pane; the fresh Object only
        // links the input map entry to the cancel action.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        final Object key = new Object();
        
        final JComponent component = (JComponent) getContentPane();
        component.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, key);
        component.getActionMap().put(key,
                new AbstractAction() {
                    public void actionPerformed(ActionEvent event) {
                        doCancel();
                    }
                });
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                doCancel();
            }
        });
        
        lstConfigurations.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged( ListSelectionEvent event ) {
				btnOk.setEnabled(lstConfigurations.getSelectedIndex() > -1);
			}
        });
        
        lstConfigurations.addMouseListener(new MouseAdapter() {
			public void mouseClicked( MouseEvent event ) {
				// A double click confirms only when an entry is selected, the same rule that keeps
				// Ok disabled without a selection.
				if (event.getClickCount() == 2 && lstConfigurations.getSelectedIndex() > -1) {
					doOk();
				}
			}
        });
        
    }

    private void doOk() {
        canceled = false;
        setVisible(false);
    }

    private void doCancel() {
        canceled = true;
        setVisible(false);
    }
}
