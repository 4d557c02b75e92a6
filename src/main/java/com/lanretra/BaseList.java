package com.lanretra;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/**
 * Convenience class for lists which self-install
 * a rollover helper.
 */
public class BaseList extends JList implements HighlightPainter {

    /**
     * Created by every constructor, since every delegating method dereferences it.
     */
    private ListRollover helper;
    /**
     * Create a JList with an empty, read-only, model.
     */
    public BaseList() {
        initialize();
    }

    /**
     * Create a <code>JList</code> that displays the elements
     * in the specified, non null model.
     *
     * @param dataModel the data model for this list
     * @exception IllegalArgumentException if dataModel is null
     */
    public BaseList(ListModel dataModel) {
        super(dataModel);
        initialize();
    }


    /**
     * Create a <code>JList</code> that displays the elements in
     * the specified array.
     *
     * @param  listData  the array of Objects to be loaded into the data model
     */
    public BaseList(Object[] listData) {
        super(listData);
        initialize();
    }

    /**
     * Create a <code>JList</code> that displays the elements in
     * the specified <code>Vector</code>.
     *
     * @param  listData  the vector of Objects to be loaded into the data model
     */
    public BaseList(Vector listData) {
        super(listData);
        initialize();
    }

    /**
     * All rollover state lives in the helper. This list only forwards the HighlightPainter calls.
     */
    private void initialize() {
        helper = new ListRollover(this);
    }
    public void setHoverEnabled(boolean enabled) {
        helper.setHoverEnabled(enabled);
    }
    public boolean isHoverEnabled() {
        return helper.isHoverEnabled();
    }
    public int getMode() {
        return helper.getMode();
    }
    public void setMode(int mode) {
        helper.setMode(mode);
    }
    /**
     * 0 means no delay.
     */
    public void setPopupDelay(int ms) {
        helper.setPopupDelay(ms);
    }

    /**
     * Hides a popup that is showing now. Later hovers can still show new ones.
     */
    public void hidePopup() {
        helper.hidePopup();
    }
}
