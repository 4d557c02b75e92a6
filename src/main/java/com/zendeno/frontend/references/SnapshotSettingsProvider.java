/*
 * Single-method interface that returns a ClassInfo as the settings of a snapshot view.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.heapdump.ClassInfo;

public interface SnapshotSettingsProvider
{
	ClassInfo getSettings();
}
