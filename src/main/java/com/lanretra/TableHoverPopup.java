package com.lanretra;

/**
 * The hover popup of a table: its panes paint the table's cell with its grid lines.
 */
class TableHoverPopup extends HoverPopup {
    public TableHoverPopup(RolloverHost owner) {
        super(owner);
    }

    /** The pane in a window of its own is clipped to its visible strip. */
    protected HoverPane createPane(boolean window) {
        return new TablePopupPane(owner, window);
    }
}
