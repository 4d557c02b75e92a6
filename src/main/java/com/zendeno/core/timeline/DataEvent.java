package com.zendeno.core.timeline;

import java.util.EventObject;

/**
 * Event sent to DataListeners; the source is the DataModel that changed.
 */
public class DataEvent extends EventObject
{
	/**
	 * @param source Source of Event, passed as Object
	 * 
	 *            Constructs a prototypical Event.
	 * @throws IllegalArgumentException if source is null.
	 * 
	 */
	public DataEvent(Object source)
	{
		super(source);
	}
}
