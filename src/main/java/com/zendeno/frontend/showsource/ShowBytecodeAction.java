/*
 * Toolbar action that opens a bytecode view for the row a TableSource currently describes. It
 * passes that row's title, key, name and source, along with the owning window, to the application
 * singleton. It is built disabled, so other code must enable it before it can fire.
 */
package com.zendeno.frontend.showsource;

import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.sortedtable.TableSource;
import com.zendeno.frontend.FrontendView;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public class ShowBytecodeAction extends ToolbarAction
{
	private static final Icon BYTECODE_ICON = FrontendApplication.loadIcon("bytecode_16.png");

	private FrontendView window;
	private TableSource view;

	public ShowBytecodeAction(FrontendView window, TableSource view)
	{
		this.window = window;
		this.view = view;

		putValue(Action.NAME, "Show Bytecode");
		putValue(Action.SHORT_DESCRIPTION, "Show bytecode for the selected row");
		putValue(Action.SMALL_ICON, BYTECODE_ICON);

		setEnabled(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		String title = view.getTitle();
		// With a null title no view is opened and nothing else happens.
		if (title != null)
		{
			FrontendApplication instance = FrontendApplication.getInstance();
			instance.showBytecode(window, title, view.getKey(), view.getName(), view.getSource());
		}
	}



}
