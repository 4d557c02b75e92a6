package com.zendeno.frontend.window.dock;

import com.zendeno.core.heapdump.EdgeStyle;
import com.zendeno.frontend.ui.ValueItem;

import javax.swing.JComponent;

/**
 * Tells the listeners of a session window that a bookmark was added, changed or removed.
 */
public class RecordedEvent extends ValueItem {
    /**
     * The same field serves for added, changed and removed bookmarks.
     */
    private EdgeStyle bookmark;

    public RecordedEvent(JComponent source, EdgeStyle bookmark) {
        super(source);
        this.bookmark = bookmark;
    }

    public EdgeStyle getBookmark() {
        return bookmark;
    }
}
