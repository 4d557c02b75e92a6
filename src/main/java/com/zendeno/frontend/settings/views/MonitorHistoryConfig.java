/*
 * Persists two integer monitor thresholds, one for blocking and one for waiting, as tags in a
 * monitorHistory child element. loadFrom returns early when the child is missing, so the starting
 * values of 1000 and 100000 then stay in place.
 */
package com.zendeno.frontend.settings.views;

import org.jdom.Element;

public class MonitorHistoryConfig extends SettingsBase {
    /**
     * Public constants whose values equal the initial values of blockingThreshold and
     * waitingThreshold below.
     */
    public static final int DEFAULT_BLOCKING_THRESHOLD = 1000;
    public static final int DEFAULT_WAITING_THRESHOLD = 100000;
    private static final String MONITOR_HISTORY_TAG = "monitorHistory";
    private static final String BLOCKING_THRESHOLD_TAG = "blockingThreshold";
    private static final String WAITING_THRESHOLD_TAG = "waitingThreshold";
    private int blockingThreshold = 1000;
    private int waitingThreshold = 100000;

    public int getBlockingThreshold() {
        return this.blockingThreshold;
    }

    public void setBlockingThreshold(int blockingThreshold) {
        this.blockingThreshold = blockingThreshold;
    }

    public int getWaitingThreshold() {
        return this.waitingThreshold;
    }

    public void setWaitingThreshold(int waitingThreshold) {
        this.waitingThreshold = waitingThreshold;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(MONITOR_HISTORY_TAG);
        writeInt(el,BLOCKING_THRESHOLD_TAG,this.blockingThreshold);
        writeInt(el,WAITING_THRESHOLD_TAG,this.waitingThreshold);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(MONITOR_HISTORY_TAG);
        // A missing child is not an error here; both thresholds simply keep whatever they held
        // before the call.
        if (el == null) {
            return;
        }
        this.blockingThreshold = readInt(el,BLOCKING_THRESHOLD_TAG,this.blockingThreshold);
        this.waitingThreshold = readInt(el,WAITING_THRESHOLD_TAG,this.waitingThreshold);
    }
}
