/*
 * Tracks a text selection over the terminal buffer's lines as two row/column points: the anchor,
 * set by a mouse press, and the caret, moved by presses and drags. updateSelection maps a mouse
 * point through the scroll offsets and line layouts to a row and column, stores it and repaints.
 * getSelectedText and paintSelection both put the two points in row order, then read the stored
 * lines or highlight one laid-out row. stepBackward shifts both points up one row.
 */
package com.zendeno.frontend.terminal;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextLayout;
import java.util.LinkedList;
import java.util.ListIterator;

import com.nortatec.view.ScrollPane;

/**
 * Holds the state of the text selection and updates it from mouse events.
 */
public class TextSelection extends MouseAdapter implements MouseMotionListener {
    private final TerminalBuffer textView;
    /**
     * The anchor is where the selection started and the caret is where it is now; either may come
     * first in the text, so readers sort them by row.
     */
    private int anchorRow = 0, anchorCol = 0, caretRow = 0, caretCol = 0;

    public TextSelection(TerminalBuffer textView) {
        this.textView = textView;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // A press moves both ends to the hit point, which collapses any earlier selection.
        updateSelection(e.getPoint(), true);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        updateSelection(e.getPoint(), false);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    public String getSelectedText() {
        // Equal ends mean an empty selection, which is reported as null rather than an empty
        // string.
        if (anchorRow == caretRow && anchorCol == caretCol) {
            return null;
        }

        int startRow;
        int endRow;
        int startCol;
        int endCol;

        // This orders by row only: on a single row the columns may still be reversed, which the
        // min/max below handles.
        if (caretRow >= anchorRow) {
            startRow = anchorRow;
            endRow = caretRow;
            startCol = anchorCol;
            endCol = caretCol;
        } else {
            startRow = caretRow;
            endRow = anchorRow;
            startCol = caretCol;
            endCol = anchorCol;
        }

        StringBuffer sb = new StringBuffer();

        // The iterator starts at startRow, so each next() yields the following row. For example,
        // rows 2 to 4 take row 2 from startCol, all of row 3, and row 4 up to endCol, joined with
        // no separators.
        ListIterator li = textView.getLines().listIterator(startRow);
        String s;
        for (int row = startRow; row <= endRow; row++) {
            s = (String) li.next();
            if (row == startRow && row == endRow) {
                sb.append(s.substring(Math.min(startCol, endCol), Math.max(startCol, endCol)));
            } else if (row == startRow) {
                sb.append(s.substring(startCol));
            } else if (row == endRow) {
                sb.append(s.substring(0, endCol));
            } else {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    public void stepBackward() {
        // Moves both ends up one row; an end already on row 0 stays there and snaps to column 0.
        if (anchorRow == 0) {
            anchorCol = 0;
        } else {
            anchorRow--;
        }

        if (caretRow == 0) {
            caretCol = 0;
        } else {
            caretRow--;
        }
    }

    public void paintSelection(int row, TextLayout line, Graphics2D g2d) {
        int startRow;
        int endRow;
        int startCol;
        int endCol;

        if (caretRow >= anchorRow) {
            startRow = anchorRow;
            endRow = caretRow;
            startCol = anchorCol;
            endCol = caretCol;
        } else {
            startRow = caretRow;
            endRow = anchorRow;
            startCol = caretCol;
            endCol = anchorCol;
        }

        // Nothing is painted for rows outside the selection or when the selection is empty.
        if (row < startRow || row > endRow || (startRow == endRow && startCol == endCol)) {
            return;
        }

        Shape selectionRect = highlightShape(row, startRow, startCol, endRow, endCol, line);
        if (selectionRect == null) {
            return;
        }

        Paint oldPaint = g2d.getPaint();
        // XOR mode against the background color makes the fill invert the pixels under it instead
        // of covering the glyphs.
        g2d.setXORMode(TerminalBuffer.BACKGROUND);

        int xOffset = 0;
        // The highlight shape is relative to the layout's baseline, so the origin moves to the
        // row's top plus its ascent. For example, row 3 with 16-pixel lines and ascent 12 gives y
        // = 60. Translation and paint mode are both undone afterwards.
        int yOffset = row * textView.getLineHeight() + (int) line.getAscent();
        g2d.translate(xOffset, yOffset);
        g2d.setPaint(TerminalBuffer.FOREGROUND);
        g2d.fill(selectionRect);
        g2d.setPaint(oldPaint);
        g2d.setPaintMode();
        g2d.translate(-xOffset, -yOffset);
    }

    private void updateSelection(Point p, boolean moveAnchor) {
        // The buffer's lines and layouts are read under its monitor, so the row count and line
        // texts stay consistent for this lookup.
        synchronized (textView) {
            ScrollPane sp = textView.getPane();
            LinkedList layouts = textView.getLayouts();
            int lineHeight = textView.getLineHeight();
            if (lineHeight == 0) {
                return;
            }

            // Converts the viewport point to document coordinates by applying a fixed 3-pixel
            // shift and adding the scroll offsets.
            int x = p.x - 2 - 1 + sp.getHorizontalValue();
            int y = p.y - 2 - 1 + sp.getVerticalValue();
            // Integer division truncates toward zero. For example, y = 50 with 16-pixel lines
            // gives row 3, and any y from -15 to -1 also gives row 0.
            int row = y / lineHeight;

            int col;
            if (row < 0) {
                row = 0;
                col = 0;
            } else if (row >= layouts.size()) {
                row = layouts.size() - 1;
                col = textView.getLines().get(row).length();
            } else {
                TextLayout line = (TextLayout) layouts.get(row);
                if (line == null) {
                    col = 0;
                } else if (x >= line.getAdvance()) {
                    col = textView.getLines().get(row).length();
                } else {
                    col = Math.max(0, line.hitTestChar(x, y - row * lineHeight).getCharIndex());
                }
            }

            // Only a press moves the anchor; drags extend the selection from it.
            if (moveAnchor) {
                anchorRow = row;
                anchorCol = col;
            }

            caretRow = row;
            caretCol = col;
            sp.getTextViewport().repaintText();
        }
    }

    private Shape highlightShape(int row, int startRow, int startCol, int endRow, int endCol, TextLayout line) {
        // Across several rows, the first row runs from startCol to its end, the last row from 0 to
        // endCol, and middle rows are covered whole. A single row keeps both given columns.
        if (startRow != endRow) {
            if (row == startRow) {
                endCol = line.getCharacterCount();
            } else if (row == endRow) {
                startCol = 0;
            } else {
                startCol = 0;
                endCol = line.getCharacterCount();
            }
        }

        // The upper bound is capped at this layout's character count, because the stored columns
        // come from the buffer's strings rather than from the layout.
        return line.getLogicalHighlightShape(
                Math.min(startCol, endCol),
                Math.min(line.getCharacterCount(), Math.max(startCol, endCol)));
    }

}
