/*
 * Toolbar action that asks the application singleton to open a snapshot comparison, carrying small
 * and large comparison icons so it can appear in menus and large toolbars.
 */
package com.zendeno.frontend.actions2;

import com.ui.widgets.ToolbarAction;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.snapshots.ComparisonFrontend;

import java.awt.event.ActionEvent;

public class CompareSnapshotsAction extends ToolbarAction {
    public CompareSnapshotsAction() {
        putValue(NAME, "Compare Snapshots in New Window");
        putValue(SMALL_ICON, ComparisonFrontend.COMPARE_ICON);
        putValue("largeIcon", ComparisonFrontend.COMPARE_ICON_LARGE);
        putValue(SHORT_DESCRIPTION, "Compare snapshots in a new window");
    }

    public void actionPerformed(ActionEvent actionevent) {
        // Each invocation is handed to the application singleton; the action itself keeps no
        // state.
        FrontendApplication.getInstance().openSnapshotComparison(false);
    }
}
