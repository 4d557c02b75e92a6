package com.A.A.B.quicksearch;

import java.awt.Rectangle;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Enhance a BaseTree to add the ability to display and manage a quick search popup.
 * <p>
 * The tree uses an instance of the QuickSearch class to handle the key sequences, 
 * paint the search bar, and manage the decorations.  The embedded QuickSearch instance
 * calls one of the search methods implemented in this class as the user types.
 * <p>To install the QuickSearch plugin in a BaseTree, perform the following steps:
 * <ul>
 * <li>Add the key listener from QuickSearch#getKeyListener to capture the quick search key sequence.
 * <li>Set the tree's cell renderer to an instance of TreeCellRendererBase to enable highlighting.
 * </ul>
 * @see TreeCellRendererBase
 */
public class QuickSearchTree extends BaseTree implements Searchable, SearchComponent {
	/**
	 * The search engine holds this tree as its host, so it is created along with the tree.
	 */
	private QuickSearch quickSearch = new QuickSearch(this);
	private TreePath matchPath;
	private boolean highlightMatches;
	
	/**
	 * The customized tree supports quick search capability.
	 * @param model The Model containing the tree nodes.
	 */
	public QuickSearchTree(TreeModel model) {
		super(model);
		
   	 	// Install keyboard listener for opening quick search popup.
        addKeyListener(quickSearch.getKeyListener());
        
        // Use the renderer that can handle completion highlighting.
    	setCellRenderer(new TreeCellRendererBase());
	}

	/**
	 * Returns the quick search engine used by this tree.
	 * @return Quick search engine.
	 */
	public QuickSearch getQuickSearch() {
		return quickSearch;
	}
	
	/**
	 * Returns the highlighting mode used for matching.
	 */
	public boolean isHighlightMatches() {
		return highlightMatches;
	}

	/**
	 * Sets the highlighting mode used for matching.
	 */
	public void setHighlightMatches(boolean highlightMatches) {
		this.highlightMatches = highlightMatches;
	}

	/**
	 * Display the quick search bar.  This method provide a public interface for
	 * applications to start the quick search outside of regular key handling.
	 */
	public void showQuickSearch() {
		quickSearch.showPopup(this);
	}
	
	/**
	 * Turn on suppression while the quick search is active.
	 */
	public void prepareSearch() {
		// Suppression keeps the tree's own key bindings from acting on keys meant for the query.
		setSuppressed(true);
	}

	/**
	 * Set the tree's cell renderer.  Passes the highlighting mode to the renderer
	 * if it is a base cell renderer.
	 * @param renderer The cell renderer.
	 */
	public void setCellRenderer(TreeCellRenderer renderer) {
		super.setCellRenderer(renderer);
		// The mode is passed only at install time; a later setHighlightMatches does not reach an
		// already installed renderer.
		if (renderer instanceof TreeCellRendererBase) {
			((TreeCellRendererBase)renderer).setHighlighted(highlightMatches);
		}
	}

	/**
	 * Move selection to the cell that matches the text entered so far, if such a cell exists.
	 * <p>Search starts at the current match, or at the next or previous node when stepping.
	 * A normal search that finds nothing from the current match is retried from the root.
     * @param prefix First few characters typed
     * @param searchRequest Specifies whether search should begin with current, next, or previous row
     * @return True if a match was found, and always true when stepping to the next or previous match
	 */
	public boolean search(String prefix, SearchMode searchRequest) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)getModel().getRoot();
		TreePath selectionPath = getSelectionPath();
		// With no prior match the search begins at the current selection.
		if (matchPath == null && selectionPath != null) {
			matchPath = selectionPath;
		}
		DefaultMutableTreeNode startNode = matchPath == null ? root : 
				(DefaultMutableTreeNode)matchPath.getLastPathComponent();
		if (searchRequest == SearchMode.QUICKSEARCH_NEXT) {
			// Stepping starts one node away so the current match is not found again; past the end
			// this gives null and nothing is searched.
			startNode = startNode.getNextNode();
		} else if (searchRequest == SearchMode.QUICKSEARCH_PREVIOUS) {
			startNode = startNode.getPreviousNode();
		}
        // A normal search that fails from the current match is retried from the root, so typing
        // wraps to earlier nodes; a failed step still returns true so the match indicator stays
        // on.
        return searchFrom(startNode, prefix, searchRequest) || 
        	(searchRequest == SearchMode.QUICKSEARCH_NORMAL && 
        	 matchPath != null && 
        	 searchFrom(root, prefix, searchRequest)) ||
        	searchRequest != SearchMode.QUICKSEARCH_NORMAL; // Stepping through matches always reports success
	}
	
	/**
	 * Clear the match state as the quick search ends.
	 */
	public void endSearch() {
		((TreeCellRendererBase)getCellRenderer()).clearSearch();
		// The old match row is repainted so its highlight is cleared.
		if (matchPath != null) {
			repaintRow(matchPath);
		}
		matchPath = null;
		setSuppressed(false);
	}
	
	/**
	 * Extract text to be used in searching/matching from node.
     * @param node Node being painted
     * @return Searchable text from the node, or null for no matching
	 */
	protected String getNodeText(DefaultMutableTreeNode node) {
		// Returning null from an override skips that node during matching.
		return node.toString();
	}
	
	/**
	 * Characters to omit from text matching.
	 * @return A set of excluded chars, or null to include all text.
	 */
	protected char[] getIgnoredChars() {
		return null;
	}

	/**
	 * Search using the current prefix starting at the given node.  If node is null,
	 * no search is performed and the method returns false.
	 * <p>
	 * If a node is found that matches, select the node
	 * and set the matchPath to the node's path.  Also, prepare the new match for repainting.
	 * @param startNode The first row to consider for matching.
	 * @return true if a match was found, otherwise false with matchPath unchanged.
	 */
	private boolean searchFrom(DefaultMutableTreeNode startNode, 
			String prefix, SearchMode searchRequest) {
		TreePath oldMatchPath = matchPath;
		
		// Look for a new matching node starting from given node.
        while (startNode != null) {
        	String text = getNodeText(startNode);
        	// Nodes are visited in depth-first order, including ones inside collapsed branches;
        	// makeVisible later expands the path to a match.
        	if (text != null && TextMatcher.matchesWord(text, getIgnoredChars(), prefix, highlightMatches)) {
        		matchPath = new TreePath(startNode.getPath());
        		revealMatch(oldMatchPath);
        		return true;
        	}
        	if (searchRequest == SearchMode.QUICKSEARCH_PREVIOUS) {
        		startNode = startNode.getPreviousNode();
        	} else {
        		startNode = startNode.getNextNode();
        	}
        }
        
		// No match found.
		return false;
	}

	/**
	 * Repaints the row of the path; a row that a collapsed parent hides has no bounds and is left.
	 */
	private void repaintRow(TreePath path) {
		Rectangle bounds = getRowBounds(getRowForPath(path));
		if (bounds != null) {
			repaint(bounds);
		}
	}

	/**
	 * Select and show the new match, passing the search text to the renderer for highlighting.
     * @param oldMatchPath Previous match row, if any
	 */
	private void revealMatch(TreePath oldMatchPath) {
		((TreeCellRendererBase)getCellRenderer()).setSearch(quickSearch.getSearchText(), matchPath);
		// The previous match row is repainted so its stale highlight is erased.
		if (oldMatchPath != null) {
			repaintRow(oldMatchPath);
		}
		makeVisible(matchPath);
		setSelectionPath(matchPath);
		scrollPathToVisible(matchPath); // Make sure selection is visible on screen.
	}
	
}
