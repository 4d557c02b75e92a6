package com.zendeno.frontend.calltree;

import com.zendeno.frontend.FrontendApplication;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Renders the nodes of a call tree with their icon and label. The node found by the quick search
 * is shown with a highlighted background.
 */
public class CallTreeRenderer extends DefaultTreeCellRenderer {
  public static final Icon TERMINATED_ICON = FrontendApplication.loadIcon("terminated_16.png");
  /**
   * Background of the quick search match.
   */
  private static final Color MATCH_COLOR = new Color(255, 255, 128);

  private String searchText;
  private TreePath searchPath;

  public void setSearchText(String searchText, TreePath searchPath) {
    this.searchText = searchText;
    this.searchPath = searchPath;
  }

  public void clearSearch() {
    searchText = null;
    searchPath = null;
  }

  public String getSearchText() {
    return searchText;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
                                                boolean leaf, int row, boolean hasFocus) {
    // The base renderer runs first for selection colours; text and icon of call nodes are then
    // replaced.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    if (value instanceof CallNode) {
      CallNode node = (CallNode)value;
      setText(node.getText());
      setIcon(node.getIcon());
    }
    // A match is the very node at the end of the search path, compared by identity, not by equal
    // text.
    boolean match = searchPath != null && value == searchPath.getLastPathComponent();
    // Opaque only when matched and not selected, so the selection colour wins; the background is
    // reset to null otherwise because this one component draws every cell.
    setOpaque(match && !selected);
    setBackground(match ? MATCH_COLOR : null);
    return this;
  }
}
