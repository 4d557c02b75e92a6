/*
 * Persists two heap walker view flags: whether the view helper dialog is shown, on by default, and
 * whether selection steps are shown, off by default. saveTo writes them as tags in a
 * heapWalkerView child of the given parent. loadFrom reads them back from that child.
 */
package com.zendeno.frontend.settings.views;

import org.jdom.Element;

public final class HeapWalkerViewConfig extends SettingsBase {
    private static final String HEAP_WALKER_VIEW_TAG = "heapWalkerView";
    private static final String SHOW_VIEW_HELPER_DIALOG_TAG = "showViewHelperDialog";
    private static final String SHOW_SELECTION_STEPS_TAG = "showSelectionSteps";
    private boolean showViewHelperDialog = true;
    private boolean showSelectionSteps = false;

    public boolean isShowViewHelperDialog() {
        return this.showViewHelperDialog;
    }

    public void setShowViewHelperDialog(boolean showViewHelperDialog) {
        this.showViewHelperDialog = showViewHelperDialog;
    }

    public boolean isShowSelectionSteps() {
        return this.showSelectionSteps;
    }

    public void setShowSelectionSteps(boolean showSelectionSteps) {
        this.showSelectionSteps = showSelectionSteps;
    }

    @Override
    public void saveTo(Element parent) {
        Element el = new Element(HEAP_WALKER_VIEW_TAG);
        writeBoolean(el,SHOW_VIEW_HELPER_DIALOG_TAG,this.showViewHelperDialog);
        writeBoolean(el,SHOW_SELECTION_STEPS_TAG,this.showSelectionSteps);
        parent.addContent(el);
    }

    @Override
    public void loadFrom(Element parent) {
        Element el = parent.getChild(HEAP_WALKER_VIEW_TAG);
        // If the heapWalkerView child is absent, both flags keep their current values, which are
        // the field defaults on a new instance.
        if (el != null) {
            this.showViewHelperDialog = readBoolean(el,SHOW_VIEW_HELPER_DIALOG_TAG,this.showViewHelperDialog);
            this.showSelectionSteps = readBoolean(el,SHOW_SELECTION_STEPS_TAG,this.showSelectionSteps);
        }
    }
}
