package com.ui.widgets;

import com.jidesoft.swing.StyledLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * The base class for panel-based list cell renderer components.
 * <p/>
 * The panel takes its background, foreground and border from a
 * <code>DefaultListCellRenderer</code> configured for the same cell, and
 * ignores repaint requests and property change notifications.
 */
public abstract class ListCellRendererPanel extends JPanel implements ListCellRenderer {

    /**
     * The default padding between components in this panel
     */
    public static final int PADDING = 8;

    /**
     * The disabled shadow color look and feel property key.
     */
    private static final String DISABLED_SHADOW_KEY = "Label.disabledShadow";

    private DefaultListCellRenderer delegate;

    protected ListCellRendererPanel() {
        delegate = new DefaultListCellRenderer();
    }

    /**
     * ListCellRenderer interface
     *
     * @param value      the corresponding value
     * @param isSelected is the value chosen
     * @param cellHasFocus has the focus
     * @return the panel itself.
     */
    @Override
    public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
        // On Windows only selected cells paint a background; elsewhere the cell is always opaque.
        if (LafUtils.isWindows()) {
            setOpaque(isSelected);
        } else {
            setOpaque(true);
        }

        // Invoke the reference
        delegate.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

        // Get back some info from the ref
        Color bkgd = delegate.getBackground();
        // The delegate is used only as a source of the selection colors and border for this cell;
        // its returned component is discarded.
        this.setBackground(bkgd);
        onBackgroundChanged(bkgd);
        onForegroundChanged(delegate.getForeground());
        this.setBorder(delegate.getBorder());

        return this;
    }

    /**
     * Notify listeners that the background was just changed.
     * Default is to do nothing. The implementation is required to
     * react to this change if needed.
     *
     * @param bkgd the new background color
     */
    protected void onBackgroundChanged(final Color bkgd) {
    }

    /**
     * Notify listeners that the foreground was just changed.
     * Default is to do nothing. The implementation is required to
     * react to this change if needed.
     *
     * @param fgrd the new foreground color
     */
    protected void onForegroundChanged(final Color fgrd) {
    }

    /**
     * Renderer components are painted as stamps, so repaint requests and property change events
     * are suppressed to avoid needless work.
     */
    @Override
    public void repaint() {
    }

    @Override
    public void repaint(final long tm, final int x, final int y, final int width, final int height) {
    }

    @Override
    public void repaint(final Rectangle r) {
    }

    @Override
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final byte oldValue, final byte newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final char oldValue, final char newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final short oldValue, final short newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final int oldValue, final int newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final long oldValue, final long newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final float oldValue, final float newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final double oldValue, final double newValue) {
    }

    @Override
    public void firePropertyChange(final String propertyName, final boolean oldValue, final boolean newValue) {
    }

    /**
     * Convenient subclass allowing a different shadow color for disabled
     * labels. The {@code UIManager} property <em>Label.disabledShadow</em> is
     * temporarily replaced while the label paints.
     */
    public class ShadowLabel extends StyledLabel {
        /**
         * The color field to use, independent of {@code UIManager}.
         */
        private Color shadowColor;

        /**
         * @param color
         *      sets the color to use for disabled labels
         */
        public void setShadowColor(final Color color) {
            this.shadowColor = color;
        }

        @Override
        protected void paintComponent(final Graphics g) {
            // Reads the current global value so it can be restored after painting; the override
            // affects every component that reads this key during the paint.
            Color old = UIManager.getColor(DISABLED_SHADOW_KEY);
            try {
                UIManager.put(DISABLED_SHADOW_KEY, shadowColor);
                super.paintComponent(g);
            } finally {
                // Restore the previous value if there was one
                if (old != null) {
                    // If no value existed before, the temporary color is left in UIManager after
                    // painting.
                    UIManager.put(DISABLED_SHADOW_KEY, old);
                }
            }
        }
    }
}
