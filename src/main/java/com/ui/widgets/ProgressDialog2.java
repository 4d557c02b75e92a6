/*
 * Shows a modal progress dialog and runs a task on a background thread each time the dialog is
 * shown. On each show, a component listener starts the optional onOpen runnable on a plain thread
 * and the task on a DialogTaskThread. That thread hides the dialog when the task returns or
 * throws, which ends the blocking setVisible(true) call. Hiding interrupts the task thread, and
 * the cancel button and forceClose also hide the dialog and set flags the caller can read
 * afterwards. The setProgress methods post their changes to the event dispatch thread, so the task
 * may call them from its own thread.
 */
package com.ui.widgets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * A modal progress dialog that runs its task in a background thread.
 */
@SuppressWarnings("serial")
public class ProgressDialog2 extends ThemedDialog implements ActionListener
{
	private String title;
	private boolean subtitleEnabled;
	private boolean cancelVisible;
	private Runnable onOpen;
	private Runnable task;
	private Thread taskThread;
	private Runnable onCancel;

	private ProgressPanel progressPanel;
	private JButton cancelButton;
	/**
	 * cancelled is set by the cancel button and forceClose, closedProgrammatically only by
	 * forceClose; each show resets both.
	 */
	private boolean cancelled;
	private boolean closedProgrammatically;
	/**
	 * Applied to the panel on the next show, not at once; setIndeterminate changes the current
	 * panel instead.
	 */
	private boolean indeterminate = true;

	public static ProgressDialog2 create(Window parent, String title,
			boolean subtitleEnabled, String firstTitle, String firstSubtitle,
			boolean cancelVisible, Runnable onOpen, Runnable task)
	{
		// Any parent that is not a ThemedDialog is cast to BaseFrame, so another Window type
		// throws ClassCastException; a null parent takes the BaseFrame branch.
		if (parent instanceof ThemedDialog)
		{
			return new ProgressDialog2((ThemedDialog) parent, title, subtitleEnabled,
					firstTitle, firstSubtitle, cancelVisible, onOpen, task);
		}
		else
		{
			return new ProgressDialog2((BaseFrame) parent, title, subtitleEnabled,
					firstTitle, firstSubtitle, cancelVisible, onOpen, task);
		}
	}

	public ProgressDialog2(ThemedDialog parent, String title, boolean subtitleEnabled,
			String firstTitle, String firstSubtitle, boolean cancelVisible,
			Runnable onOpen, Runnable task)
	{
		super(parent);
		initialize(title, subtitleEnabled, firstTitle, firstSubtitle, cancelVisible, onOpen, task);
	}

	public ProgressDialog2(BaseFrame parent, String title, boolean subtitleEnabled, String firstTitle,
			String firstSubtitle, boolean cancelVisible, Runnable onOpen, Runnable task)
	{
		super(parent);
		initialize(title, subtitleEnabled, firstTitle, firstSubtitle, cancelVisible, onOpen, task);
	}

	private void initialize(String title, boolean subtitleEnabled, String firstTitle,
			String firstSubtitle, boolean cancelVisible, Runnable onOpen, Runnable task)
	{
		this.title = title;
		this.subtitleEnabled = subtitleEnabled;
		this.cancelVisible = cancelVisible;
		this.onOpen = onOpen;
		this.task = task;
		createPanel(firstTitle, firstSubtitle);
		layoutDialog();
		attachListeners();
	}

	@Override
	public void setVisible(boolean b)
	{
		if (b)
		{
			cancelled = false;
			closedProgrammatically = false;
			// setProgress(0) switches the panel to determinate mode; the next line then applies
			// the configured mode.
			progressPanel.setProgress(0);
			progressPanel.setIndeterminate(indeterminate);
		}
		else
		{
			if (taskThread != null)
			{
				// This also runs when the task thread hides the dialog from its own finally block;
				// a task that does not check interrupts keeps running after the dialog is hidden.
				taskThread.interrupt();
			}
		}
		super.setVisible(b);
		if (!b)
		{
			// Turned off after hiding, so the bar's indeterminate animation stops while the dialog
			// is not shown.
			progressPanel.setIndeterminate(false);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelButton)
		{
			cancelled = true;
			setVisible(false);
			if (onCancel != null)
			{
				// Runs later on the event dispatch thread, after setVisible(false) has returned.
				SwingUtilities.invokeLater(onCancel);
			}
		}
	}

	public void setCancelAction(Runnable onCancel)
	{
		this.onCancel = onCancel;
	}

	public void setProgressIndeterminate(boolean indeterminate)
	{
		this.indeterminate = indeterminate;
	}

	public void forceClose()
	{
		closedProgrammatically = true;
		cancelled = true;
		setVisible(false);
	}

	public void setProgressTitle(final String title)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressPanel.setTitle(title);
				// Resized after each text change so a longer title, subtitle or detail fits.
				setSize(computeSize());
			}
		});
	}

	public void setProgressSubtitle(final String subtitle)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressPanel.setSubtitle(subtitle);
				setSize(computeSize());
			}
		});
	}

	public void setProgressDetail(final String detail)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressPanel.setDetail(detail);
				setSize(computeSize());
			}
		});
	}

	public void setProgressValue(final int progress)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// No resize here, since a value change does not alter any text.
				progressPanel.setProgress(progress);
			}
		});
	}

	public void setIndeterminate(final boolean indeterminate)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				progressPanel.setIndeterminate(indeterminate);
			}
		});
	}

	public boolean isCancelled()
	{
		return cancelled;
	}

	public boolean isFinished()
	{
		// True only after forceClose since the last show; a task that ends on its own leaves it
		// false.
		return closedProgrammatically;
	}

	@Override
	protected int getBaseWidth()
	{
		return -1;
	}

	@Override
	protected int getBaseHeight()
	{
		return -1;
	}

	public Runnable getOnOpen()
	{
		return onOpen;
	}

	private void createPanel(String firstTitle, String firstSubtitle)
	{
		progressPanel = new ProgressPanel(subtitleEnabled);
		progressPanel.setTitle(firstTitle);
		if (subtitleEnabled)
		{
			// The subtitle is set only when enabled, because the panel adds its label only then.
			progressPanel.setSubtitle(firstSubtitle);
		}
		cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.setVisible(cancelVisible);

	}

	private void layoutDialog()
	{
		// Modal, so setVisible(true) blocks the caller until the dialog is hidden.
		setModal(true);
		setTitle(title);
		setResizable(false);

		JComponent cp = (JComponent) getContentPane();
		cp.setLayout(new GridBagLayout());
		cp.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		cp.add(progressPanel, c);

		c.gridy++;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.NONE;
		c.weightx = 0.0;
		c.insets.top = 10;
		// The cancel button sits alone in the second row, right-aligned, with a 10-pixel gap
		// above.
		cp.add(cancelButton, c);

		setBounds(getCenteredBounds());
	}

	private void attachListeners()
	{
		// The window's close control does nothing; only the cancel button, forceClose or the end
		// of the task hides the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		cancelButton.addActionListener(this);
		// Shown, not opened: a window is opened only once, but the task runs on every show.
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentShown(ComponentEvent event)
			{
				if (onOpen != null)
				{
					// onOpen runs on an untracked thread, so hiding the dialog does not interrupt
					// it.
					new Thread(onOpen).start();
				}
				if (task != null)
				{
					taskThread = new DialogTaskThread();
					taskThread.start();
				}
			}
		});
	}

	public static void runDemo(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedLookAndFeelException e)
		{
			e.printStackTrace();
		}
		// The null parent is cast to pick the BaseFrame constructor, since a bare null would match
		// both constructors.
		ProgressDialog2 dialog = new ProgressDialog2((BaseFrame) null, "Test", false,
				"Executing action", "Copying file ...", false, null, new Runnable()
				{
					public void run()
					{
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				});
		// Blocks until the 200 ms task ends and its thread hides the dialog, then releases the
		// window.
		dialog.setVisible(true);
		dialog.dispose();
	}

	@SuppressWarnings("serial")
	private class DialogTaskThread extends Thread
	{
		@Override
		public void run()
		{
			try
			{
				task.run();
			}
			finally
			{
				// In finally, so the dialog closes and the modal caller resumes even if the task
				// throws.
				setVisible(false);
			}
		}
	}
}
