/*
 * Adds a row shading choice and a monitor tooltip flag to the inherited time-view settings for the
 * threads history view. saveTo writes the inherited tags and then these two into one
 * threadsHistoryView child, and loadFrom reads them in the same order when that child exists.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.RowShading;

import org.jdom.Element;

public final class ThreadsHistoryConfig extends TimeViewConfig {
    private static final String THREADS_HISTORY_VIEW_TAG = "threadsHistoryView";
    private static final String BACKGROUND_TAG = "background";
    private static final String MONITOR_TOOL_TIPS_TAG = "monitorToolTips";
    private RowShading background = RowShading.RASTER;
    private boolean monitorToolTips = true;

    public RowShading getBackground() {
        return this.background;
    }

    public void setBackground(RowShading background) {
        this.background = background;
    }

    /**
     * Same value as getBackground; both names read the one background field, so setBackground
     * changes either result.
     */
    public RowShading getShading() {
        return getBackground();
    }

    /**
     * Same value as isMonitorToolTips, read from the same field.
     */
    public boolean isTooltipEnabled() {
        return isMonitorToolTips();
    }

    public boolean isMonitorToolTips() {
        return this.monitorToolTips;
    }

    public void setMonitorToolTips(boolean monitorToolTips) {
        this.monitorToolTips = monitorToolTips;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(THREADS_HISTORY_VIEW_TAG);
        // super writes straight into the new child, so the gridline, bookmark and scale-to-fit
        // tags sit inside threadsHistoryView ahead of background and monitorToolTips.
        super.saveTo(el);
        writeEnum(el,BACKGROUND_TAG,this.background);
        writeBoolean(el,MONITOR_TOOL_TIPS_TAG,this.monitorToolTips);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(THREADS_HISTORY_VIEW_TAG);
        if (el != null) {
            super.loadFrom(el);
            this.background = readEnum(el,BACKGROUND_TAG,this.background);
            this.monitorToolTips = readBoolean(el,MONITOR_TOOL_TIPS_TAG,this.monitorToolTips);
        }
    }
}
