/*
 * Wraps the inherited time-view settings in a monitorHistoryTelemetry child element, because
 * TimeViewConfig writes straight into whatever element it is given. loadFrom reads them back only
 * if that child exists.
 */
package com.zendeno.frontend.settings.views;

import org.jdom.Element;

public class MonitorHistoryTelemetryConfig extends TimeViewConfig {
    private static final String MONITOR_HISTORY_TELEMETRY_TAG = "monitorHistoryTelemetry";

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(MONITOR_HISTORY_TELEMETRY_TAG);
        super.saveTo(el);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(MONITOR_HISTORY_TELEMETRY_TAG);
        if (el != null) {
            super.loadFrom(el);
        }
    }
}
