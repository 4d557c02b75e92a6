/*
 * Hosts a jclasslib bytecode browser in a card panel and acts as that browser's BrowserServices
 * callback, with backward and forward buttons above it. showClassFile is the entry point: it
 * stores the class file, resets the browser when the file changes, can select a method, and then
 * switches to the content card or the disabled card. beforeBuild must create the two actions
 * before createMessagePanel builds the toolbar that adds them. createContentPanel returns the
 * panel built there.
 */
package com.zendeno.frontend.classviewer;

import com.zendeno.frontend.FrontendApplication;
import com.ui.platform.Platform;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.gjt.jclasslib.browser.BrowserComponent;
import org.gjt.jclasslib.browser.BrowserServices;
import org.gjt.jclasslib.browser.config.window.BrowserPath;

public class BytecodeViewer extends CardPanel implements BrowserServices
{
	private Action                backwardAction;
	private Action                forwardAction;

	private JPanel                panel;
	private BrowserComponent      browser;

	private org.gjt.jclasslib.structures.ClassFile classFile;

	public BytecodeViewer(ClassViewer classViewer)
	{
		super(classViewer);
	}

	public void showClassFile(org.gjt.jclasslib.structures.ClassFile classFile, String method, String signature)
	{
		if (classFile != null)
		{
			// The comparison is by identity, so passing the same ClassFile object again keeps the
			// browser's current tree and history.
			if (classFile != this.classFile)
			{
				this.classFile = classFile;
				browser.reset();
			}
			if (method != null)
			{
				browser.getTreePane().showMethod(method, signature);
			}
			showContent();
		}
		else
		{
			// The previous classFile stays stored, so getClassFile still returns it after a null
			// call.
			showDisabled();
		}
	}

	public org.gjt.jclasslib.structures.ClassFile getClassFile()
	{
		return classFile;
	}

	public BrowserComponent getBrowserComponent()
	{
		return browser;
	}

	public Action getActionBackward()
	{
		return backwardAction;
	}

	public Action getActionForward()
	{
		return forwardAction;
	}

	@Override
	protected void beforeBuild()
	{
		super.beforeBuild();

		backwardAction = new NavigationAction("Backward", FrontendApplication.loadIcon("browser_backward_16.png"));
		backwardAction.putValue(Action.SHORT_DESCRIPTION, "Move backward in the navigation history");
		// Both actions start disabled, and nothing in this class enables them; that is left to
		// whoever obtains them through the getters.
		backwardAction.setEnabled(false);

		forwardAction = new NavigationAction("Forward", FrontendApplication.loadIcon("browser_forward_16.png"));
		forwardAction.putValue(Action.SHORT_DESCRIPTION, "Move forward in the navigation history");
		forwardAction.setEnabled(false);
	}

	@Override
	protected void createMessagePanel()
	{
		super.createMessagePanel();
		panel = new JPanel(new BorderLayout());
		browser = new BrowserComponent(this);
		panel.add(createToolBar(), BorderLayout.NORTH);
		panel.add(browser, BorderLayout.CENTER);
	}

	@Override
	protected JPanel createContentPanel()
	{
		return panel;
	}

	@Override
	protected String getMessage()
	{
		return "Class file could not be found in class path";
	}

	public void activate()
	{
	}

	public boolean canOpenClassFiles()
	{
		// Tells the browser this host cannot open other class files, in line with the empty
		// openClassFile below.
		return false;
	}

	public void openClassFile(String className, BrowserPath fullPath)
	{
	}

	public void showURL(String url)
	{
		try
		{
			Platform.openUrl(url, FrontendApplication.getActiveWindow());
		}
		catch (Platform.BrowserOpenException e)
		{
			// A failure to open the link is only printed and never reaches the browser.
			e.printStackTrace();
		}
	}

	private class NavigationAction extends AbstractAction
	{
		public NavigationAction(String text)
		{
			super(text);
		}

		public NavigationAction(String text, Icon icon)
		{
			super(text, icon);
		}

		public void actionPerformed(ActionEvent event)
		{
			// One class serves both buttons and tells them apart by identity against the two
			// fields.
			if (this == backwardAction)
			{
				browser.getHistory().historyBackward();
			}
			else if (this == forwardAction)
			{
				browser.getHistory().historyForward();
			}
		}
	}

	private JToolBar createToolBar()
	{
		JToolBar toolBar = new JToolBar();
		toolBar.add(backwardAction);
		toolBar.add(forwardAction);
		toolBar.setFloatable(false);
		return toolBar;
	}
}
