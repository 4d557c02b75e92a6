/*
 * Maps a tree path taken from one call tree model onto the matching nodes of another model. It
 * walks down from the new model's root and, at each level, picks the child that corresponds to the
 * old path element. Call nodes match by entry location, hotspot nodes by type and counted nodes by
 * key. The walk stops at the first level without a match, so the result is the longest matched
 * prefix.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.frontend.views.hotspot.HotSpotTreeNode;
import com.zendeno.frontend.calltree.CountedTreeNode;
import com.ui.widgets.TreeUtils;

import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class CallPathResolver implements TreeUtils.PathResolver {

  public TreePath resolve(TreePath p, TreeModel model) {
    Object[] eventPath = p.getPath();
    List path = new LinkedList();
    int len = eventPath.length;
    TreeNode parent = null;
    for (int i = 0; i < len; i++) {
      if (i == 0) {
        // The first element is always the current model's root, whatever the old path started
        // with.
        parent = (CallNode) model.getRoot();
      } else {
        parent = findMatchingChild((TreeNode) eventPath[i], parent, i);
      }
      if (parent == null) {
        break;
      }
      path.add(parent);
    }
    return new TreePath(path.toArray());
  }

  /**
   * @return a TreeNode
   * or null if parent does not have a child for old path
   */
  private TreeNode findMatchingChild(TreeNode oldNode, TreeNode parent, int i) {
    for (int j = 0, len = parent.getChildCount(); j < len; j++) {
      TreeNode child = parent.getChildAt(j);
      // A child of a different runtime class never matches.
      if (child.getClass() != oldNode.getClass()) {
        continue;
      } else if (child instanceof CallNode && oldNode instanceof CallNode) {
        CallTreeNode.NodeValues oldEntry = ((CallNode) oldNode).getEntry();
        CallTreeNode.NodeValues newEntry = ((CallNode) child).getEntry();
        // A null entry or id on either side ends the search for this level with null, even if a
        // later child could have matched.
        if (newEntry == null) {
          System.out.println("child entry null " + j);
          return null;
        } else if (oldEntry == null) {
          System.out.println("old entry null " + j);
          return null;
        } else if (newEntry.getId() == null) {
          System.out.println("child entry method id null " + j);
          return null;
        } else if (oldEntry.getId() == null) {
          System.out.println("old entry method id null " + j);
          return null;
        } else if (newEntry.sameLocation(oldEntry)) {
          return child;
        }
      } else if (child instanceof HotSpotTreeNode && oldNode instanceof HotSpotTreeNode) {
        if (((HotSpotTreeNode) oldNode).getType() == ((HotSpotTreeNode) child).getType()) {
          return child;
        }
      } else if (child instanceof CountedTreeNode && oldNode instanceof CountedTreeNode) {
        if (((CountedTreeNode) oldNode).getKey().equals(((CountedTreeNode) child).getKey())) {
          return child;
        }
      }
    }
    return null;
  }
}
