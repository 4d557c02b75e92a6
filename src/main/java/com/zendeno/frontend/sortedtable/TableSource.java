/*
 * Exposes a title, key, name and the ProfilingSession behind a table.
 */
package com.zendeno.frontend.sortedtable;

import com.zendeno.frontend.settings2.ProfilingSession;

public interface TableSource
{
	public String getTitle();

	public String getKey();

	public String getName();
	
	public ProfilingSession getSource();
}
