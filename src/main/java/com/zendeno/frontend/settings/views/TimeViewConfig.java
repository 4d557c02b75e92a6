/*
 * Holds the settings shared by time-based views: gridline style, bookmark display mode and
 * scale-to-fit. saveTo and loadFrom work on the element they receive, so subclasses pass in their
 * own child element. The two overridable hooks decide which tags are handled. Hiding gridlines
 * skips both the gridline and bookmark tags. Bookmarks are handled only when gridlines are not
 * hidden and supportsBookmarks returns true. scaleToFit is saved and loaded in every case.
 */
package com.zendeno.frontend.settings.views;

import com.zendeno.frontend.choices.GridMode;
import com.zendeno.frontend.choices.TickMarks;

import org.jdom.Element;

public abstract class TimeViewConfig extends SettingsBase {
    private static final String TIME_GRIDLINES_TAG = "timeGridlines";
    private static final String BOOKMARKS_TAG = "bookmarks";
    private static final String SCALE_TO_FIT_TAG = "scaleToFit";
    private TickMarks timeGridlines = TickMarks.MAJOR_AND_MINOR;
    private GridMode bookmarks = GridMode.ENTIRE_VIEW;
    private boolean scaleToFit = false;

    public TickMarks getTimeGridlines() {
        return this.timeGridlines;
    }

    public void setTimeGridlines(TickMarks timeGridlines) {
        this.timeGridlines = timeGridlines;
    }

    public boolean isScaleToFit() {
        return this.scaleToFit;
    }

    public void setScaleToFit(boolean scaleToFit) {
        this.scaleToFit = scaleToFit;
    }

    public GridMode getBookmarks() {
        return this.bookmarks;
    }

    public void setBookmarks(GridMode bookmarks) {
        this.bookmarks = bookmarks;
    }

    @Override
    public void saveTo(Element parent) {
        // loadFrom applies the same checks, so a tag skipped while saving is also skipped while
        // loading and its field keeps the in-memory value.
        if (!this.hidesTimeGridlines()) {
            writeEnum(parent,TIME_GRIDLINES_TAG,this.timeGridlines);
            if (this.supportsBookmarks()) {
                writeEnum(parent,BOOKMARKS_TAG,this.bookmarks);
            }
        }
        // Sits outside both checks, so even a subclass that hides gridlines still persists
        // scaleToFit.
        writeBoolean(parent,SCALE_TO_FIT_TAG,this.scaleToFit);
    }

    @Override
    public void loadFrom(Element parent) {
        if (!this.hidesTimeGridlines()) {
            this.timeGridlines = readEnum(parent,TIME_GRIDLINES_TAG,this.timeGridlines);
            if (this.supportsBookmarks()) {
                this.bookmarks = readEnum(parent,BOOKMARKS_TAG,this.bookmarks);
            }
        }
        this.scaleToFit = readBoolean(parent,SCALE_TO_FIT_TAG,this.scaleToFit);
    }

    // When true, neither the gridline nor the bookmark setting is persisted.
    protected boolean hidesTimeGridlines() {
        return false;
    }

    /**
     * Consulted only when hidesTimeGridlines returns false. A subclass returning false still saves
     * its gridline setting but never writes or reads the bookmarks tag.
     */
    protected boolean supportsBookmarks() {
        return true;
    }
}
