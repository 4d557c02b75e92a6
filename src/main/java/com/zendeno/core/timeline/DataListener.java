package com.zendeno.core.timeline;

/**
 * Receives change notifications from a DataModel.
 */
public interface DataListener
{
	/**
	 * @param evt the DataEvent for the data change
	 * 
	 *            This interface is implemented by listeners to DataEvents
	 *            passed by DataModels
	 */
	void onDataChanged(DataEvent evt);
}
