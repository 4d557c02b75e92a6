/*
 * Mirrors the chart's row header as a hidden list of thread names so that rows line up with the
 * thread state chart. The constructor keeps the list's bounds in step with the row header's size
 * and the vertical scroll position, and forwards the header's mouse events with the scroll offset
 * added. ThreadCellRenderer draws each name on a panel whose height comes from the chart's row
 * height, striping rows when raster shading is chosen.
 */
package com.zendeno.frontend.threads;

import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.frontend.choices.RowShading;
import com.zendeno.frontend.chart.ListTimelineView;
import com.lanretra.BaseList;
import com.nortatec.view.RowHeader;
import com.nortatec.view.ScrollPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/**
 * Paints the thread names in the row header and handles mouse gestures.
 */
public class ThreadRowList extends BaseList {

    /**
     * Left inset of the name text, also added to the label's preferred width.
     */
    private static final int ROW_PADDING = 4;
    /**
     * Distance of the text baseline above the cell's bottom edge.
     */
    private static final int LABEL_GAP = 3;

    private ThreadHistoryView owner;

    /**
     * Construction needs owner's chart widget already created, since its scroll pane is read here.
     */
    public ThreadRowList(ThreadHistoryView owner) {
        this.owner = owner;

        setVisible(false);

        // Resize and scroll the list together with the row header
        ScrollPane scrollPane = owner.getChartWidget().getGraph();
        RowHeader rowHeader = scrollPane.getRowHeader();

        // Both the header resize and the scroll listeners recompute the bounds, so the list tracks
        // the header through either change.
        rowHeader.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent event) {
                updateBounds();
            }
        });

        scrollPane.getVerticalBar().addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent event) {
                updateBounds();
            }
        });

        rowHeader.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent event) {
                // Events arrive in row header coordinates and are shifted into list coordinates
                // before dispatch, so hover and press land on the right row.
                dispatchEvent(translateEvent(event));
            }

            @Override
            public void mousePressed(MouseEvent event) {
                dispatchEvent(translateEvent(event));
            }
        });

        rowHeader.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent event) {
                dispatchEvent(translateEvent(event));
            }

            @Override
            public void mouseMoved(MouseEvent event) {
                dispatchEvent(translateEvent(event));
            }
        });

        setCellRenderer(new ThreadCellRenderer());

        setHoverEnabled(true);
        setMode(1);
    }

    /** Clear the hover state. */
    public void clearHover() {
        // A synthetic exit at Integer.MAX_VALUE coordinates lies outside every cell, so the list's
        // hover handling drops its hovered row.
        MouseEvent mouseEvent = new MouseEvent(this, MouseEvent.MOUSE_EXITED, 0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, 0, false);
        dispatchEvent(mouseEvent);
    }

    /**
     * Translate mouse events from the row header to apply to the list.
     * @param event the original event
     * @return an event with the same state, but using translated coordinates
     */
    private MouseEvent translateEvent(MouseEvent event) {
        // Need to take scrolling into consideration
        int scroll = owner.getChartWidget().getGraph().getVerticalValue();
        // Adds the scroll offset; for example a press at header y 10 with scroll 40 becomes list y
        // 50, which is row 2 when rows are 20 pixels high.
        int y = event.getY() + scroll;
        return new MouseEvent(
            event.getComponent(), event.getID(), event.getWhen(),
            event.getModifiers(), event.getX(), y,
            event.getClickCount(), event.isPopupTrigger()
        );
    }

    /** Synchronize the bounds of the list with the row header. */
    private void updateBounds() {
        ScrollPane scrollPane = owner.getChartWidget().getGraph();
        Rectangle bounds = scrollPane.getRowHeader().getBounds();
        // Uses the full scrollable view height rather than the header's visible height, so every
        // row has a place in the list.
        bounds.height = scrollPane.getViewport().getViewSize().height;
        // Moving the list up by the scroll value, say to y -40 for scroll 40, puts the row at list
        // y 40 at the header's top.
        bounds.translate(0, - scrollPane.getVerticalValue());
        setBounds(bounds);
    }

    @Override public Rectangle getCellBounds(int i, int end) {
        Rectangle bounds = super.getCellBounds(i, end);
        // Returns an empty rectangle where the superclass gives null, so callers can read the
        // bounds without a null check.
        if (bounds == null) {
            bounds = new Rectangle(0,0,0,0);
        }
        return bounds;
    }

    /**
     * Renderer for the list. Uses a JLabel for the text and font.
     */
    private class ThreadCellRenderer extends JPanel implements ListCellRenderer {

        /**
         * The label only supplies text, font and colour; it is never added to the panel, and
         * paintComponent draws the text itself.
         */
        private JLabel label = new JLabel();

        public ThreadCellRenderer() {
        }

        public Component getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean selected,
            boolean focus
        ) {
            ThreadSeries series = (ThreadSeries) value;

            label.setText(series.getThread().getThreadName());

            if (owner.getViewConfig().getShading() == RowShading.RASTER) {
                // Under raster shading even rows are white and odd rows use the chart's stripe
                // colour, e.g. row 0 white and row 1 striped, matching the chart.
                if (index % 2 == 0) {
                    setBackground(Color.white);
                } else {
                    setBackground(ListTimelineView.STRIPE_COLOR);
                }
            } else {
                setBackground(Color.white);
            }

            return this;
        }

        @Override
        public Dimension getPreferredSize() {
            Dimension dim = label.getPreferredSize();
            ThreadStateGraph graph = owner.getChartWidget();
            // Taking the height from the chart keeps each name level with its chart row, whatever
            // the label's own height.
            dim.height = graph.getRowHeight();
            dim.width += ROW_PADDING;
            return dim;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            g.setFont(label.getFont());
            g.setColor(label.getForeground());
            // With a 20 pixel row the baseline sits at y 17, drawn 4 pixels from the left.
            g.drawString(label.getText(), ROW_PADDING, getHeight() - LABEL_GAP);
        }
    }

}
