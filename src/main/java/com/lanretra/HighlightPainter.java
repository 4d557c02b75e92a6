package com.lanretra;

/** 
 * A generic interface for implementing a cell highlighter which shows
 * the full content of cells that do not fit their visible area.
 */
public interface HighlightPainter {
    /**
     * The delay in ms after which the popup should show.
     * A value of 0 means do not use a delay
     */
    void setPopupDelay(int ms);

    /** Set the enabled status of this highlighter */
    void setHoverEnabled(boolean enabled);

    /** Return whether this hover handler is enabled */
    boolean isHoverEnabled();

    /**
     * Tell the highlighter to only react to overflow in the specified
     * directions, which can only be the combination of the VERTICAL and HORIZONTAL
     * flags.
     * The default is BOTH
     * @see #VERTICAL
     * @see #HORIZONTAL
     */
    void setMode(int modeMask);
        
    /**
     * Return the overflow mode for this helper
     * @see #setMode
     */
    int getMode();

    /** Cancel any popup that may currently be showing. */
    void hidePopup();
    /**
     * Horizontal overflow mode.  Only reacts to overflow along the X axis.
     */
    int HORIZONTAL = 1;
    /**
     * Vertical overflow mode.  Only reacts to overflow along the Y axis.
     */
    int VERTICAL = 2;
    /**
     * Reacts to overflow along both axes.  This is the default mode.
     */
    int BOTH = HORIZONTAL | VERTICAL;
}
