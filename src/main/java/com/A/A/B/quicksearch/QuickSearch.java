package com.A.A.B.quicksearch;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Manage the quick search popup.
 */
public class QuickSearch implements ActionListener {
	private QuickSearchKeyListener keyListener;
	private QuickSearchFocusListener focusListener;
	private SearchBar popup;
	private Searchable host;
	private boolean active = false;
	private JRootPane rootPane;
	private JComponent target;
	/**
	 * Holds the typed query; cleared whenever the popup is shown again.
	 */
	private StringBuffer searchText;
	private boolean matched;
	private boolean blinking = false;
	private Timer blinkTimer;
	private boolean cursorVisible;
	
	public QuickSearch(Searchable tree) {
		host = tree;
		keyListener = new QuickSearchKeyListener(this);
		focusListener = new QuickSearchFocusListener(this);
		searchText = new StringBuffer();
		// Toggles the prompt every 300 ms while blinking; started and stopped only by
		// startBlinking and stopBlinking.
		blinkTimer = new Timer(300, this);
	}
	
	/**
	 * Handle timer ticks by toggling the prompt indicator while blinking.
	 */
	synchronized public void actionPerformed(ActionEvent event) {
		// Ticks that arrive after blinking is cleared are ignored, even if the timer is still
		// running.
		if (event.getSource() == blinkTimer && blinking) {
			cursorVisible = !cursorVisible;
			popup.setPromptFound(cursorVisible);
		}
	}
	
	public QuickSearchKeyListener getKeyListener() {
		return keyListener;
	}
	
	public String getSearchText() {
		return searchText.toString();
	}
	
	public boolean isActive() {
		return active;
	}
	
	/**
	 * Start flashing the caret in the quicksearch popup.
	 */
	synchronized  public void startBlinking() {
		if (!active) {
			return;
		}
		blinking = true;
		blinkTimer.start();
	}

	/**
	 * Stop flashing the caret in the quicksearch popup and show the given match state.
	 */
	synchronized  public void stopBlinking(boolean match) {
		if (!active) {
			return;
		}
		matched = match;
		// Requires the popup to exist, which active guarantees since showPopup creates it.
		popup.setTextFound(matched);
		blinking = false;
		blinkTimer.stop();
		popup.setPromptFound(false);
	}
	
	/**
	 * Handle character key presses either as part of a search term or as a command.
	 * <p>
	 * If the first key pressed after the quick search key sequence is whitespace, do nothing.  After
	 * activation, the whitespace will be swallowed.
     * @param event Key press event to examine
	 */
	public void handleKeyTyped(KeyEvent event) {
		char keyChar = event.getKeyChar();
		boolean isWhitespace = Character.isWhitespace(keyChar);
		
		// While inactive, a non-whitespace key activates the popup and starts the search.
		if (active) {
			// While active every typed key is consumed so the host component never sees it.
			event.consume();
        } else if (isWhitespace) {
            return;
        } else {
			activate(event);
		}
		
		// If the first key entered after the quicksearch is whitespace, ignore it.
		if (isWhitespace && searchText.length() == 0) {
			return;
		}
		
		// Otherwise, add the key to the buffer.
		searchText.append(keyChar);
		updateMatch(SearchMode.QUICKSEARCH_NORMAL);
	}
	
	/**
	 * Remove last character from the search string.  Does nothing when
	 * the search string is empty.
	 * @param event Backspace key press
	 */
	public void handleBackspace(KeyEvent event) { 
		// Backspace on an empty query is not consumed, so the host still receives it.
		if (!active || searchText.length() == 0) {
			return;
		}
		event.consume();
		searchText.setLength(searchText.length() - 1);
		updateMatch(SearchMode.QUICKSEARCH_NORMAL);
	}
	
	/**
	 * Inform the host that the next match should be found.
	 */
	public void handleNextMatch(KeyEvent event) {
		if (!active) {
			return;
		}
		event.consume();
		// Stepping is allowed only after a successful match.
		if (matched) {
			updateMatch(SearchMode.QUICKSEARCH_NEXT);
		}
	}

	/**
	 * Inform the host that the previous match should be found.
	 */
	public void handlePreviousMatch(KeyEvent event) {
		if (!active) {
			return;
		}
		event.consume();
		if (matched) {
			updateMatch(SearchMode.QUICKSEARCH_PREVIOUS);
		}
	}

	/**
	 * Reset the quicksearch match indicator to "not found".
	 */
	public void resetMatch() {
		matched = false;
		// Throws if called before the popup has ever been shown.
		popup.setTextFound(matched);
	}
	
	/**
	 * Attempt a search using the current search prompt text.
	 */
	public void refreshMatch() {
		if (!active) {
			return;
		}
		updateMatch(SearchMode.QUICKSEARCH_NORMAL);
	}
	
	/**
	 * Start accepting key presses as part of a quick search prompt.
     * @param event Key press before a character of the quicksearch prompt
	 */
	synchronized public void activate(KeyEvent event) {
		if (active) {
			return;
		}
		
		// Swallow the last key pressed, since it is part of the quick search key sequence.
		event.consume();

		// Show the prompt popup with focus.
		showPopup((JComponent)event.getSource());
	}

	/**
	 * Display the quick search popup.
	 * @param component Source of the quick search
	 */
	synchronized public void showPopup(JComponent component) {
		active = true;
		if (!component.hasFocus()) {
			component.requestFocus();
		}
		if (popup == null) {
			popup = new SearchBar();
		} else {
			popup.updateSize();          // Refit the popup and reset its state.
			popup.setText("");
			popup.setTextFound(false);
			matched = false;
			popup.setPromptFound(false);
			cursorVisible = false;
			searchText.setLength(0);
		}
		target = component;
		rootPane = (JRootPane)SwingUtilities.getAncestorOfClass(JRootPane.class, target);
		Point offset = new Point();
		
		// Compute the location of the target relative to the root pane.
		Component source = target;
		// Assumes the target is inside a root pane; otherwise the walk reaches null and throws.
		while (source != rootPane) {
			// A viewport resets the offset so the location is taken from the visible area rather
			// than the scrolled view's origin.
			if (source instanceof JViewport) {
				offset.x = 0;
				offset.y = 0;
			}
			offset.x += source.getX();
			offset.y += source.getY();			
			source = source.getParent();
		}

		// Place the search bar just above the target component.
		offset.y -= popup.getHeight() + 2;
		rootPane.getLayeredPane().add(popup, JLayeredPane.POPUP_LAYER);
		popup.setLocation(offset);
		target.addFocusListener(focusListener);
		host.prepareSearch();
	}

	/**
	 * Terminate the quick search mode.
     * @param event Escape key press
	 */
	public void handleEscape(KeyEvent event) {
		if (!active) {
			return;
		}
		event.consume();
		hidePopup();
	}
	
	/**
	 * Hide the popup.
	 */
	public void hidePopup() {
		if (!active) {
			return;
		}
		active = false;
		blinking = false;
		host.endSearch();
		// The popup object is kept for reuse; showPopup resets its text and state on the next
		// activation.
		target.removeFocusListener(focusListener);
		Rectangle r = popup.getBounds();
		JLayeredPane layer = rootPane.getLayeredPane();
		layer.remove(popup);
		layer.repaint(r);
	}

	/**
	 * Ask the host to search for the text we have already entered.
	 * @param searchRequest Whether to search from the current match or step to the next or previous one
	 */
	synchronized private void updateMatch(SearchMode searchRequest) {
		String text = searchText.toString();
		popup.setText(text);
		boolean found = host.search(text, searchRequest);
		// While blinking, the match indicator is not changed; stopBlinking supplies the result
		// instead.
		if (!blinking) {
			matched = found;
			popup.setTextFound(matched);
		}
	}
}
