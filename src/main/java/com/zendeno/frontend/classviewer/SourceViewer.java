/*
 * Shows the class viewer's source lines in a read-only editor inside a card panel, with copy and
 * find buttons, and scrolls to the lines that highlightLine is given. beforeBuild must create the
 * two actions before createMessagePanel adds their buttons.
 */
package com.zendeno.frontend.classviewer;

import com.zendeno.frontend.text.actions.CopyTextAction;
import com.zendeno.frontend.text.actions.FindTextAction;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class SourceViewer extends CardPanel
{
	private SourceEditor     editor;

	private JPanel           panel;
	private int              line;
	private JToolBar         toolBar;

	private FindTextAction   sourceAction;
	private CopyTextAction   lineAction;

	public SourceViewer(ClassViewer classViewer)
	{
		super(classViewer);
	}

	public int getLine()
	{
		return line;
	}

	public SourceEditor getEditor()
	{
		return editor;
	}

	public void showSource(SourceLocation sourceLocation)
	{
		line = 0;
		if (sourceLocation == null)
		{
			editor.clear();
			editor.moveToDocumentStart(false);
			showDisabled();
		}
		else
		{
			// The text comes from the class viewer and not from the location itself.
			editor.setLines(getClassViewer().getSourceLines());
			showContent();
		}
	}

	public void highlightLine(int line)
	{
		if (line >= 0 && line != Integer.MAX_VALUE)
		{
			line = Math.max(0, line - 1);
			this.line = line;
			editor.setFirstLine(line);
		}
	}

	@Override
	protected void beforeBuild()
	{
		super.beforeBuild();

		sourceAction = new FindTextAction(this);
		lineAction = new CopyTextAction(this);
	}

	@Override
	protected void createMessagePanel()
	{
		super.createMessagePanel();
		editor = new SourceEditor();

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.add(lineAction.createButton(false));
		toolBar.add(sourceAction.createButton(false));

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(editor, BorderLayout.CENTER);
	}

	@Override
	protected JPanel createContentPanel()
	{
		return panel;
	}

	@Override
	protected String getMessage()
	{
		return "Source file could not be found in source path";
	}
}
