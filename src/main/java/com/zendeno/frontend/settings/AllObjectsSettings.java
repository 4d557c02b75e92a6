/*
 * Supplies the help key and the dialog title for the all objects view settings; all other behavior
 * comes from the ExportAction superclass.
 */
package com.zendeno.frontend.settings;

import com.zendeno.frontend.SessionWindow;

public class AllObjectsSettings extends ExportAction
{
	/**
	 * Creates a new instance
	 * 
	 * @param frontend the frontend
	 */
	public AllObjectsSettings(SessionWindow frontend)
	{
		super(frontend);
	}

	@Override
	protected String getHelpKey()
	{
		return s_settingsKey;
	}

	@Override
	protected String getDialogTitle()
	{
		return "All Objects View Settings";
	}

	private static final String s_settingsKey = "zendeno.views.memory.allObjects.settings";
}
