/*
 * Dialog that shows the selected filters as a read-only package tree. Each time it is shown, it
 * rebuilds the model from the define panel's selected filters: first a catch-all node when there
 * are no filters or the first one is exclusive, then every plain filter split on dots into a chain
 * of nodes, with groups replaced by their members. Nodes with the same label are shared, so
 * filters with a common prefix merge, and the whole tree is expanded before it appears.
 */
package com.zendeno.frontend.filters.tree;

import com.zendeno.frontend.filters2.FilterSettingsPage;
import com.zendeno.frontend.filters.Filter;
import com.zendeno.frontend.filters.FilterGroup;
import com.zendeno.frontend.filters.FilterMode;
import com.ui.widgets.ButtonDialog;
import com.ui.widgets.StyledHtmlPane;
import com.ui.widgets.ThemedDialog;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import net.miginfocom.swing.MigLayout;

public class FilterTreePanel extends ButtonDialog
{
  private static final int WIDTH = 500;
  private static final int HEIGHT = 500;
  private static final String SETTINGS_KEY = "zendeno.sessions.filters.view";

  private FilterTree tree;
  private JScrollPane scrollPane;
  private FilterSettingsPage settings;


  public FilterTreePanel(ThemedDialog owner, FilterSettingsPage settings)
  {
    super(owner);
    this.settings = settings;
    initDialog();
  }

  @Override
  protected void createButtons()
  {
    super.createButtons();
    tree = new FilterTree();
    scrollPane = new JScrollPane(tree);
  }

  @Override
  protected void layoutDialog()
  {
    super.layoutDialog();
    getCancelButton().setVisible(false);
  }

  @Override
  protected String getHelpKey()
  {
    return SETTINGS_KEY;
  }

  @Override
  protected String getDialogTitle()
  {
    return "Filter tree";
  }

  @Override
  protected JComponent createContent()
  {
    // A single growing column holds the notice in the top row and the scroll pane in a growing row
    // below it, with an unrelated gap between them.
    JPanel panel = new JPanel(new MigLayout("insets 0", "[grow]", "[]unrel[grow]"));

    String rep = "";
    rep += "<html>";
    rep += "This package-tree representation of the configured filters is <b>read-only</b>.";
    rep += " To change filter settings, please use the";
    rep += "\"Define Filters\" tab in the filter settings.";
    panel.add(new StyledHtmlPane(rep), "growx, wrap");
    panel.add(scrollPane, "grow, wrap");
    return panel;
  }

  @Override
  protected int getBaseWidth()
  {
    return WIDTH;
  }

  @Override
  protected int getBaseHeight()
  {
    return HEIGHT;
  }

  @Override
  public void setVisible(boolean visible)
  {
    if (visible)
    {
      List list = this.settings.getDefinePanel().getSelectedFilters();
      DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
      FilterTreeNode defaultNode;
      DefaultTreeModel treeModel = new DefaultTreeModel(root);
      // With no filters, or with an exclusive first filter, packages that are not named still
      // pass, so an inclusive catch-all node is added; an inclusive first filter gets no such
      // node.
      if (list.size() == 0 || ((Filter)list.get(0)).getMode() == FilterMode.EXCLUSIVE)
      {
        String label;
        if (list.size() == 0)
          label = "[all packages]";
        else
          label = "[all other packages]";
        defaultNode = new FilterTreeNode(label, FilterMode.INCLUSIVE);
        root.add(defaultNode);
      }
      for (Iterator i=list.iterator(); i.hasNext();)
      {
        Filter filter = (Filter)i.next();
        addFilterNodes(filter, root);
      }
      tree.setModel(treeModel);
      tree.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
      // Expanding has to come after setModel, because the paths are taken from the new root.
      expandAll();
    }
    super.setVisible(visible);
  }

  private void addFilterNodes(Filter filter, DefaultMutableTreeNode parentNode)
  {
    if (filter instanceof FilterGroup)
    {
      // A group gets no node of its own; its members, including members of nested groups, go under
      // the same parent.
      List members = ((FilterGroup)filter).getMembers();
      for (Iterator i=members.iterator(); i.hasNext();)
        addFilterNodes((Filter)i.next(), parentNode);
    }
    else
    {
      String packageName = filter.getPattern();
      // A trailing star is dropped before splitting, so "com.foo.*" becomes "com.foo.", which
      // splits into "com" and "foo" because split drops the trailing empty string.
      if (packageName.endsWith("*"))
        packageName = packageName.substring(0, packageName.length() - 1);
      // The copy into a LinkedList is needed because addPathNodes uses removeFirst on it.
      addPathNodes(parentNode, new LinkedList(Arrays.asList(packageName.split("\\."))),
                   packageName, filter.getMode());
    }
  }

  private void addPathNodes(DefaultMutableTreeNode parentNode, LinkedList path, String pattern, FilterMode filterType)
  {
    // Takes one segment per call and recurses on the rest, so "com.foo" places "com" under the
    // parent and then "foo" under "com"; only the last segment gets the filter's mode.
    String head = (String)path.removeFirst();
    boolean hasTail = path.size() > 0;
    FilterTreeNode childNode = findOrAddChild(parentNode, head, pattern, filterType, hasTail);
    if (hasTail)
      addPathNodes(childNode, path, pattern, filterType);
  }

  private FilterTreeNode findOrAddChild(DefaultMutableTreeNode parentNode, String text, String pattern, FilterMode filterType,
                                        boolean hasChildren)
  {
    // Looks through the children for one with the same label; only a final segment (hasChildren
    // false) overwrites that child's mode.
    for (int i=0; i<parentNode.getChildCount(); i++)
    {
      FilterTreeNode child = (FilterTreeNode)parentNode.getChildAt(i);
      if (child.getUserObject().equals(text))
      {
        if (!hasChildren)
          child.setFilterType(filterType);
        return child;
      }
    }

    // Leaf labels get a star unless the pattern ended with a dot, so "com.foo" is shown as "foo*",
    // while "com.foo.*", trimmed to "com.foo.", is shown as "foo".
    if (!hasChildren && !pattern.endsWith("."))
      text += "*";

    FilterTreeNode child = new FilterTreeNode(text, hasChildren ? null : filterType);
    boolean inserted = false;
    // Top-level entries starting with "$" are appended at the end instead of being sorted in
    if (parentNode.getParent() != null || !text.startsWith("$"))
    {
      // The new node is inserted before the first sibling whose label sorts higher ignoring case;
      // with siblings "Alpha" and "Gamma", "beta" goes in at index 1.
      for (int i=0; i<parentNode.getChildCount(); i++)
      {
        FilterTreeNode node = (FilterTreeNode)parentNode.getChildAt(i);
        String nodeText = (String)node.getUserObject();
        if (nodeText.compareToIgnoreCase(text) > 0)
        {
          parentNode.insert(child, i);
          inserted = true;
          break;
        }
      }
    }
    // The node is added at the end when no sibling sorts after it, or when it is a top-level "$"
    // entry.
    if (!inserted)
      parentNode.add(child);
    return child;
  }

  private void expandAll()
  {
    DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
    // The enumeration visits children before their parents, and expandPath also expands the
    // ancestors of a path, so every inner node ends up expanded.
    Enumeration e = root.depthFirstEnumeration();
    while (e.hasMoreElements())
    {
      DefaultMutableTreeNode des = (DefaultMutableTreeNode)e.nextElement();
      TreePath tp = new TreePath(des.getPath());
      tree.expandPath(tp);
    }
  }
}
