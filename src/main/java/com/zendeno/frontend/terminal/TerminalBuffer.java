package com.zendeno.frontend.terminal;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

import com.nortatec.view.BufferedComponent;
import com.nortatec.view.ScrollPane;
import com.nortatec.view.ScrollViewport;
import com.nortatec.view.ScrollableContent;

/**
 * Handles continuous input like a console that can process \r and \n.
 * The buffer shows as many lines as specified in the constructor and if more
 * lines are appended it scrolls them out of view at the beginning. The buffer handles
 * the clipboard handling including drag-and-drop and supports complete or partial copying.
 *
 */

class TerminalBuffer implements ScrollableContent {

    /**
     * Added on both sides in getViewSize and applied as a translation in paint.
     */
    static final int PADDING_X = 3; // pixels on each side
    static final int PADDING_Y = 3; // pixels on the top and bottom

    static final Color BACKGROUND = Color.black;
    static final Color FOREGROUND = Color.white;
    /**
     * TerminalWindow sizes itself with these same attributes, so a font change here changes the
     * window size too.
     */
    static final Map<TextAttribute, Object> ATTRIBUTES = new HashMap<TextAttribute, Object>(4);

    static {
    	ATTRIBUTES.put(TextAttribute.FAMILY, "MonoSpaced");
    	ATTRIBUTES.put(TextAttribute.SIZE, 11.0f);
    	ATTRIBUTES.put(TextAttribute.BACKGROUND, BACKGROUND);
    	ATTRIBUTES.put(TextAttribute.FOREGROUND, FOREGROUND);
    }

    private int maxLines;
    private ScrollPane terminalPane;
    private FontRenderContext fontRenderContext; // passed to TextLayout constructors
    /**
     * Kept equal to the number of lines times lineHeight.
     */
    private int contentHeight; // height of all lines in the buffer
    private int contentWidth;
    private int lineHeight; // the height of each line
    private int charWidth;

    /** The lines in this buffer, may be null */
    private LinkedList<TextLayout> layouts = new LinkedList<TextLayout>();

    /** The lines in this buffer for clipboard support. */
    private LinkedList<String> lines = new LinkedList<String>();

    private TextSelection selectionHandler;

    /** Indicates that a line has been completed by a \r and a new character
     *  from the string to be appended starts a new line. */
    private boolean carriageReturnPending = false;

    /**
     * Constructs a console to display, append to, scroll through and copy from.
     *
     * @param maxLines the maximal number of lines to be kept. Additional
     *                 lines are discarded and scrolled out of view.
     */
    public TerminalBuffer(int maxLines) {
        this.maxLines = maxLines;
        selectionHandler = new TextSelection(this);
    }

    /**
     * Writes its display to the given ScrollPane which must contain this buffer
     * in its viewport.
     */
    public void attach(ScrollPane scrollPane) {
        this.terminalPane = scrollPane;

        ScrollViewport viewport = scrollPane.getViewport();
        viewport.setBackground(BACKGROUND);
        viewport.addMouseListener(selectionHandler);
        viewport.addMouseMotionListener(selectionHandler);

        viewport.setInputMap(JComponent.WHEN_FOCUSED, createInputMap());
        viewport.setActionMap(createActionMap());
        TextTransferHandler.install(viewport, this);
    }

    /**
     * Processes the given text by expanding tabs, handling \n and \r and
     * displaying the resulting text.
     *
     * @param text the text to interpret and display
     */
    public synchronized void append(String text) {
        // Initialized on the first append, which needs the pane attached and displayable. The
        // empty first line means lines is never empty afterwards, which getLast in finishLine and
        // appendToLine rely on.
        if (this.fontRenderContext == null) {
            // initialize (needs graphics context)
            this.fontRenderContext = ((Graphics2D) terminalPane.getGraphics())
                .getFontRenderContext();
            // add an empty line at the top to calculate line height
            addLine("", false);
        }

        // Delimiters come back as tokens. For ab, CR, c, LF the line becomes ab, the CR marks it
        // for overwriting, c replaces it and the LF finishes it as c plus a newline. A CR LF pair
        // therefore ends a line like LF alone.
        StringTokenizer tokenizer = new StringTokenizer(text, "\r\n", true);
        while (tokenizer.hasMoreTokens()) {
            String string = expandTabs(tokenizer.nextToken());
            if (string.equals("\r")) {
                carriageReturnPending = true;
            } else if (string.equals("\n")) {
                carriageReturnPending = false;
                finishLine();
            } else if (carriageReturnPending) {
                carriageReturnPending = false;
                overwriteLine();
                appendToLine(string);
            } else {
                appendToLine(string);
            }
        }
    }

    /**
     * Removes all lines; the next append starts a new first line.
     */
    public synchronized void clear() {
        layouts.clear();
        lines.clear();
        contentHeight = 0;
        contentWidth = 0;
        carriageReturnPending = false;
        if (fontRenderContext != null) {
            addLine("", false);
        }
    }

    /**
     * Copies all text in the buffer to the clipboard. Line breaks are preserved.
     */
    public synchronized void copyToClipboard() {
        Iterator iter = lines.iterator();
        StringBuffer buffer = new StringBuffer();
        while (iter.hasNext()) {
            buffer.append((String) iter.next());
        }

        StringSelection selection = new StringSelection(buffer.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /**
     * Returns the selected text.
     */
    public synchronized String getText() {
        return selectionHandler.getSelectedText();
    }

    // --------------------------------------------------------------------
    // Internals
    // --------------------------------------------------------------------

    LinkedList<String> getLines() {
        return lines;
    }

    LinkedList<TextLayout> getLayouts() {
        return layouts;
    }

    int getLineHeight() {
    	return lineHeight;
    }

    ScrollPane getPane() {
        return terminalPane;
    }

    /**
     * Each tab becomes exactly four spaces, not a jump to the next tab stop, so a, tab, b becomes
     * a followed by four spaces and b.
     */
    private String expandTabs(String input) {
        int nextTabPos = input.indexOf('\t');
        if (nextTabPos > -1) {
            int oldIndex = 0;
            StringBuffer buffer = new StringBuffer();
            while (nextTabPos > -1) {
                buffer.append(input.substring(oldIndex, nextTabPos));
                buffer.append("    ");
                oldIndex = nextTabPos + 1; // skip '\t'
                nextTabPos = input.indexOf('\t', oldIndex);
            }
            buffer.append(input.substring(oldIndex));
            return buffer.toString();
        }

        return input;
    }

    /**
     * Clears the last line after a carriage return so that the following
     * text replaces its content. A line already finished by a newline is kept.
     */
    private void overwriteLine() {
        if (endsWithNewline(lines.getLast())) {
            return;
        }
        // removes the last line
        lines.removeLast();
        // Only the text is reset; the stale layout and its height are removed by joinLastLine,
        // which the following appendToLine always reaches because an empty line never ends with a
        // newline.
        lines.addLast("");
    }

    /**
     * A finished line gets its newline in the text only, and the layout is unchanged. If the last
     * line is already finished, an empty finished line is added, so a, LF, LF yields one line "a"
     * and one empty line.
     */
    private void finishLine() {
        String lastLine = null;
        lastLine = lines.getLast();
        
        if (endsWithNewline(lastLine)) {
            addLine("", true);
        } else {
            lines.removeLast();
            lines.addLast(lastLine + "\n");
        }
    }

    private void appendToLine(String text) {
        if (endsWithNewline(lines.getLast())) {
            addLine(text, false);
        } else {
            joinLastLine(text);
        }
    }

    /**
     * The last layout and its height are removed before addLine re-adds the joined line, so the
     * list is below maxLines and no eviction happens here.
     */
    private void joinLastLine(String text) {
        contentHeight -= lineHeight;
        layouts.removeLast();
        String lastLine = lines.removeLast();
        addLine(lastLine + text, false);
    }

    private void addLine(String text2, boolean addNewline) {
        // Empty lines are stored as a null layout, since TextLayout rejects an empty string.
        TextLayout layout = (text2.length() == 0) ? null : new TextLayout(text2, ATTRIBUTES, fontRenderContext);

        // remove lines if 'maxLines' is reached...
        if (layouts.size() >= maxLines) {
            removeOldestLine();
        }

        layouts.addLast(layout);
        lines.addLast(text2 + (addNewline ? "\n" : ""));
        // Line height and character width are measured once from "0" and truncated, so ascent 9.2
        // plus descent 2.6 plus leading 0.3 = 12.1 gives 12 px.
        if (lineHeight == 0) {
            TextLayout helper = new TextLayout("0", ATTRIBUTES, fontRenderContext);
            lineHeight = (int) (helper.getAscent() + helper.getDescent() + helper.getLeading());
            charWidth = (int) helper.getAdvance();
        }
        contentHeight += lineHeight;
        // The width assumes a monospaced font; it only grows here and can shrink only in
        // removeOldestLine.
        contentWidth = Math.max(contentWidth, charWidth*text2.length());
    }

    private void removeOldestLine() {
        contentHeight -= lineHeight;
        layouts.removeFirst();

        // The minus one drops the trailing newline of a finished line. The remaining lines are
        // rescanned only when the removed line was as wide as contentWidth.
        int removedWidth = (lines.removeFirst().length()-1)*charWidth;
        if (removedWidth == contentWidth) {
            int maxWidth = 0;
            for (String line : lines) {
                maxWidth = Math.max(line.length()-1, maxWidth);
                if (maxWidth == removedWidth) {
                    break;
                }
            }
            contentWidth = maxWidth*charWidth;
        }

        // Every remaining line index drops by one after the removal.
        selectionHandler.stepBackward(); // selection may be partially scrolled out of view

        final JScrollBar bar = terminalPane.getVerticalBar();
        // When the view is not at the bottom, allowing one pixel of slack, it is scrolled up one
        // unit so the visible text does not move. At the bottom it keeps following new output.
        if (bar.getValue() + bar.getVisibleAmount() < bar.getMaximum()-1) {
            // view is not scrolled to the end, keep the visible lines in place
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    terminalPane.suppressNextChange();
                    terminalPane.scrollByUnits(bar, -1, 1);
                }
            });
        }
    }

    private boolean endsWithNewline(String line) {
        if (line.length() == 0) {
            return false;
        }

        char lastChar = line.charAt(line.length() - 1);
        return (lastChar == '\n') || (lastChar == '\r');
    }

    /* Takes over only the copy key strokes of the text area input map.
     */
    private InputMap createInputMap() {
        // Only the copy key strokes of the look and feel's text area map are taken over; with no
        // such map the viewport has no key bindings.
        InputMap map = new InputMap();

InputMap ancestor = (InputMap)UIManager.get("TextArea.focusInputMap");
if (ancestor != null) {
    KeyStroke[] keys = ancestor.keys();
    if (keys != null) {
	for (KeyStroke key : keys) {
	    if (key != null) {
                Object command = ancestor.get(key);
                if (command != null) {
                    if (command.equals("copy-to-clipboard")) {
                        map.put(key, "copy-to-clipboard");
                    }
                }
	    }
	}
    }
}
        return map;
    }

    private ActionMap createActionMap() {
        ActionMap map = new ActionMap();
        map.put("copy-to-clipboard", TransferHandler.getCopyAction());
        return map;
    }

    // --------------------------------------------------------------------
    // ScrollableContent implementation
    // --------------------------------------------------------------------

    public Dimension getViewSize() {
        return new Dimension(contentWidth + 2*PADDING_X, contentHeight + 2*PADDING_Y);
    }

    public int unitIncrement(int orientation) {
        if (orientation == SwingConstants.HORIZONTAL) {
            return 10;
        } else {
            // Before the first line is measured lineHeight is 0, and 1 keeps the increment from
            // being zero.
            return (lineHeight == 0) ? 1 : lineHeight;
        }
    }

    public int blockIncrement(int orientation) {
        BufferedComponent viewport = terminalPane.getViewport();
        if (orientation == SwingConstants.HORIZONTAL) {
            return viewport.getWidth();
        } else {
            return viewport.getHeight();
        }
    }

    /**
     * The size always comes from the content through getViewSize.
     */
    public void setViewSize(int width, int height) {
        // ignored...
    }

    public boolean tracksWidth() {
        return false;
    }

    public boolean tracksHeight() {
        return false;
    }

    /**
     * Synchronized with append, which runs on the reader threads.
     */
    public synchronized void paintTo(BufferedComponent component, Graphics2D g2d) {
        if (lineHeight == 0) {
            // nothing painted yet
            return;
        }

        g2d.translate(PADDING_X, PADDING_Y);

        Rectangle clipRect = g2d.getClipBounds();
        // The clip grows 10 px above and below, so y = 100 with height 50 becomes y = 90 with
        // height 70.
        clipRect.height += 20;
        clipRect.y -= 10;
        g2d.setClip(clipRect);
        Paint paint = g2d.getPaint();
        g2d.setPaint(BACKGROUND);
        g2d.fill(clipRect);
        g2d.setPaint(paint);

        // One extra line on each side: with lineHeight 12 and that clip, lines 6 through 13 are
        // drawn.
        int firstLine = Math.min(layouts.size(), Math.max(0, (clipRect.y/lineHeight) - 1));
        int lastLine = Math.min(layouts.size(),
                                ((clipRect.y + clipRect.height)/lineHeight) + 1);

        // layouts is a linked list, so the iterator starts at firstLine instead of indexing each
        // line.
        ListIterator iter = layouts.listIterator(firstLine);
        for (int i = firstLine; i < lastLine; i++) {
            TextLayout line = (TextLayout) iter.next();
            // Null layouts are empty lines; no text or selection is painted for them.
            if (line != null) {
                line.draw(g2d, 0, i*lineHeight + line.getAscent());
                selectionHandler.paintSelection(i, line, g2d);
            }
        }

        g2d.translate(-PADDING_X, -PADDING_Y);
    }
}
