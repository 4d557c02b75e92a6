/*
 * Builds every label of a record/stop toggle action from two strings that subclasses supply. The
 * target name, with its words capitalized through TextUtil, feeds the menu names, and appears
 * unchanged in the tooltips. The target key becomes the second toolbar line, after "Record" or
 * "Stop".
 */
package com.zendeno.frontend.recording;

import com.ui.platform.TextUtil;
import com.zendeno.frontend.SessionWindow;

public abstract class AbstractTreeAction extends RecordAction {
    public AbstractTreeAction(SessionWindow frontend) {
        super(frontend);
    }

    protected abstract String getTargetName();

    protected abstract String getTargetKey();

    @Override
    protected String getActionName() {
        return "Record " + TextUtil.capitalizeWords(getTargetName());
    }

    @Override
    protected String[] getToolbarText() {
        return new String[] { "Record", getTargetKey() };
    }

    @Override
    protected String getShortDescription() {
        return "Record " + getTargetName();
    }

    @Override
    protected String getStopActionName() {
        return "Stop recording " + TextUtil.capitalizeWords(getTargetName());
    }

    @Override
    protected String[] getStopToolbarText() {
        return new String[] { "Stop", getTargetKey() };
    }

    @Override
    protected String getStopShortDescription() {
        return "Stop recording " + getTargetName();
    }
}
