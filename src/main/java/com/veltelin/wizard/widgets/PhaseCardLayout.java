package com.veltelin.wizard.widgets;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A card layout that asks only the card on show for its size, so a wizard page is not as large as
 * the largest page of all.
 */
public class PhaseCardLayout extends CardLayout {
    public Dimension preferredLayoutSize(Container parent) {
        Component card = getVisibleCard(parent);
        // With no visible card, falls back to CardLayout's size over all cards.
        return card == null ? super.preferredLayoutSize(parent) : withInsets(parent, card.getPreferredSize());
    }

    public Dimension minimumLayoutSize(Container parent) {
        Component card = getVisibleCard(parent);
        return card == null ? super.minimumLayoutSize(parent) : withInsets(parent, card.getMinimumSize());
    }

    private Dimension withInsets(Container parent, Dimension size) {
        Insets insets = parent.getInsets();
        // The gaps count on both sides, e.g. a 400x300 card, insets of 5 all round and gaps of 2
        // give 414x314.
        return new Dimension(size.width + insets.left + insets.right + getHgap() * 2,
                size.height + insets.top + insets.bottom + getVgap() * 2);
    }

    private static Component getVisibleCard(Container parent) {
        // Reads the children under the tree lock, like the AWT layouts do.
        synchronized (parent.getTreeLock()) {
            for (Component c : parent.getComponents()) {
                // CardLayout keeps only the shown card visible, so the first visible child is the
                // current one.
                if (c.isVisible()) return c;
            }
        }
        return null;
    }
}
