package com.zendeno.core.timeline;

/**
 * Callback pair around saving and loading of a Snapshot.
 */
public interface SnapshotListener
{
	/**
	 * Called before the snapshot is written.
	 */
	void onSaving(Snapshot snapshot);

	/**
	 * Called after the snapshot has been read.
	 */
	void onLoaded(Snapshot snapshot);
}
