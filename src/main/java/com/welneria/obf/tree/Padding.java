package com.welneria.obf.tree;

import java.awt.Insets;

/**
 * Icon flag, margin and padding insets of a node.
 */
public interface Padding {
    /**
     * Flag read by the painter to choose the icon and enable the preview.
     */
    boolean isShowIcon();

    void setShowIcon(boolean value);

    void setMargin(Insets value);

    /**
     * @see #setMargin
     */
    Insets getMargin();

    void setPaddingInsets(Insets value);

    /**
     * @see #setPaddingInsets
     */
    Insets getPaddingInsets();
}
