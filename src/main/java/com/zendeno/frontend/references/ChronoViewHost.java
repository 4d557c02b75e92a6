/*
 * Operations a host view offers to reference panels: snapshot settings through
 * SnapshotSettingsProvider, models, toolbar and popup menu, loading state, snapshot loading, and
 * show and close notifications. CachingCardPanel uses such a host as its view and calls
 * prepareView before each snapshot card is shown.
 */
package com.zendeno.frontend.references;

import com.zendeno.core.comm.messages.InstanceDataMessage;
import com.zendeno.frontend.settings2.ChartEvent;
import com.zendeno.frontend.view.state.CompositeState;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public interface ChronoViewHost extends SnapshotSettingsProvider
{
	void setRefreshable(boolean flag);

	void setModel(CompositeState newModel);

	void setTableModel(CompositeState newModel);

	void refresh();

	void setToolbarVisible(boolean flag);

	void buildToolbar();

	Action getToolbarAction();

	void setPopupMenu(JPopupMenu popupMenu);

	String getLabel();

	JComponent getContent();

	void onActivate();

	void applySettings(ChartEvent evt);

	void setLoading(boolean loading);

	void loadSnapshot(InstanceDataMessage message);

	void prepareView();

	boolean isReady();

	boolean isBusy();

	void addLeftToolbar(Box b);

	void addRightToolbar(Box b);

	void onShow();

	void onClose();
}
