/*
 * Panel stacking a title, an optional subtitle, a 0 to 100 progress bar and a detail line that
 * stays hidden until set. setProgress moves between determinate and indeterminate mode by the sign
 * of its value. On Windows with a legacy Java runtime, as LafUtils reports, a ProgressUpdater
 * thread stands in for indeterminate mode. It sweeps the bar and posts each step to the event
 * dispatch thread, and stopping it puts back the bar value from before the sweep. The animated
 * flag decides whether a stop lets the current sweep finish.
 */
package com.ui.widgets;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressPanel extends JPanel
{
	private JLabel titleLabel;
	private JLabel subtitleLabel;
	private JLabel detailLabel;
	private JProgressBar progressBar;

	private ProgressUpdater updater;
	private boolean subtitleEnabled;
	/**
	 * When true, a stop request lets the current sweep run on to 100, and a stop made off the
	 * event dispatch thread waits for that sweep to end.
	 */
	private boolean animated = false;
	private boolean indeterminate;

	public ProgressPanel(boolean includeSubtitle)
	{
		this.subtitleEnabled = includeSubtitle;
		createLabels();
		layoutComponents();
	}

	public boolean isAnimated()
	{
		return animated;
	}

	public void setAnimated(boolean animated)
	{
		this.animated = animated;
	}

	public boolean hasSubtitle()
	{
		return subtitleEnabled;
	}

	public void setTitle(String title)
	{
		// Empty text is replaced by a space so the label keeps its one-line height; a null title
		// throws NullPointerException at length().
		if (title.length() == 0)
		{
			title = " "; //$NON-NLS-1$
		}
		titleLabel.setText(title);
	}

	public void setSubtitle(String text)
	{
		if (text.length() == 0)
		{
			text = " "; //$NON-NLS-1$
		}
		subtitleLabel.setText(text);
	}

	public void setDetail(String text)
	{
		// null hides the detail row; any other text, empty included, shows it.
		if (text == null)
		{
			detailLabel.setVisible(false);
		}
		else
		{
			detailLabel.setVisible(true);
			detailLabel.setText(text);
		}
	}

	public void setProgress(int value)
	{
		// Example: 40 sets 40, 150 is capped to 100, and -1 switches to indeterminate mode with
		// the bar at 0; a further negative value while indeterminate changes nothing.
		if (value >= 0)
		{
			if (isIndeterminate())
			{
				setIndeterminate(false);
			}
			setProgressValue(value);
		}
		else if (!isIndeterminate())
		{
			setProgressValue(0);
			setIndeterminate(true);
		}
	}

	private void setProgressValue(int value)
	{
		// Caps only at 100; callers pass values of at least 0.
		progressBar.setValue(value <= 100 ? value : 100);
	}

	private void createLabels()
	{
		titleLabel = new JLabel(" "); //$NON-NLS-1$
		subtitleLabel = new JLabel(" "); //$NON-NLS-1$
		detailLabel = new JLabel(" "); //$NON-NLS-1$
		detailLabel.setVisible(false);
		progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
	}

	private void layoutComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(titleLabel, c);
		c.gridy++;
		if (subtitleEnabled)
		{
			add(subtitleLabel, c);
			c.gridy++;
		}
		// These insets stay in the constraints, so the detail row below also gets 3 pixels above
		// and below.
		c.insets.top = 3;
		c.insets.bottom = 3;
		add(progressBar, c);
		c.gridy++;
		add(detailLabel, c);
		c.gridy++;

		// Fixes the bar's preferred width at 350 pixels while keeping the look-and-feel height,
		// which sets the panel's preferred width.
		progressBar.setPreferredSize(new Dimension(350, progressBar.getPreferredSize().height));
	}

	public void setIndeterminate(boolean indeterminate)
	{
		this.indeterminate = indeterminate;
		// On Windows with legacy Java the bar's own indeterminate mode is replaced by the updater
		// thread.
		if (LafUtils.isWindows() && LafUtils.isLegacyJava())
		{
			runAnimatedProgress(indeterminate);
		}
		else
		{
			progressBar.setIndeterminate(indeterminate);
		}
	}

	public boolean isIndeterminate()
	{
		return indeterminate;
	}

	/**
	 * Starts or stops the thread that animates the progress bar.
	 */
	private void runAnimatedProgress(final boolean active)
	{
		if (active)
		{
			// An updater that is already running is kept, so repeated requests start only one
			// thread.
			if (updater != null)
			{
				return;
			}
			updater = new ProgressUpdater();
			updater.start();
		}
		else
		{
			if (updater == null)
			{
				return;
			}
			else
			{
				updater.requestStop();
			}
			// Waits only when the thread will finish its sweep and the caller is not the event
			// dispatch thread, which would otherwise be blocked for up to one sweep of about 0.84
			// s; an interrupt ends the wait early.
			if (animated && !SwingUtilities.isEventDispatchThread())
			{
				try
				{
					updater.join();
				}
				catch (InterruptedException e)
				{
				}
			}
			// Puts back the value the bar had when the animation started; queued animation steps
			// are dropped once the stop is requested.
			final int startValue = updater.getStartValue();
			if (SwingUtilities.isEventDispatchThread())
			{
				setProgressValue(startValue);
			}
			else
			{
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						setProgressValue(startValue);
					}
				});
			}
			// Cleared so the next indeterminate request starts a new updater.
			updater = null;
		}
	}

	public void resetProgress()
	{
	}

	/**
	 * A thread that makes the progress panel run until it is told to stop.
	 */
	private class ProgressUpdater extends Thread
	{
		private int startValue;
		/**
		 * volatile because the stop is requested from another thread and is also checked in steps
		 * queued on the event dispatch thread.
		 */
		private volatile boolean stopRequested;

		public ProgressUpdater()
		{
			super("ProgressUpdater"); //$NON-NLS-1$
			// Read when the updater is created, on the caller's thread, before any sweep changes
			// the bar.
			startValue = progressBar.getValue();
		}

		public void run()
		{
			while (!stopRequested)
			{
				// One sweep is 21 steps, 0 to 100 by 5, each 40 ms apart, about 0.84 s; the outer
				// loop repeats sweeps until a stop is requested.
				for (int value = 0; value <= 100; value += 5)
				{
					// Without animation a stop breaks off mid-sweep; with it the sweep goes on,
					// though each queued step is skipped after the stop.
					if (!animated && stopRequested)
					{
						break;
					}
					final int snapshot = value;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							if (!stopRequested)
							{
								setProgressValue(snapshot);
							}
						}
					});
					// Interrupts are swallowed; only requestStop ends the thread.
					try
					{
						Thread.sleep(40);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}

		public void requestStop()
		{
			stopRequested = true;
		}

		public int getStartValue()
		{
			return startValue;
		}
	}
}
