/*
 * Abstract tree panel that owns the tree actions its menus share, lays out the popup menu and
 * toolbar, and writes the tree out for export. beforeBuild creates the actions, attachTree then
 * points them at the live JTree, and configureMenu and configureToolBar place them;
 * TreeMenuBuilder reads the same actions through the getters. When the view config selects
 * TREE_MAP, initTreeMap builds a separate menu and toolbar once, and the builder getters return
 * those instead of the inherited ones. Export goes through writeBody, which picks either an image
 * tree or a recursive XML walk in writeNodes.
 */
package com.zendeno.frontend.tree.view;

import com.zendeno.frontend.calltree.CountedTreeNode;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendView;
import com.zendeno.frontend.ui.ComparisonSettings;
import com.zendeno.frontend.ui.ExportTarget;
import com.zendeno.frontend.ui.TreeModelHolder;
import com.zendeno.frontend.views.actions.FindAction;
import com.zendeno.frontend.views.actions.SortOrderAction;
import com.zendeno.frontend.views.hotspot.HotSpotTreeNode;
import com.zendeno.frontend.tree.actions.CollapseAllAction;
import com.zendeno.frontend.tree.actions.ExpandMultipleLevelsAction;
import com.zendeno.frontend.tree.actions.ShowBytecodeAction;
import com.zendeno.frontend.tree.actions.ShowNodeDetailsAction;
import com.zendeno.frontend.tree.actions.ShowSourceAction;
import com.zendeno.frontend.views.common.view.ViewConfig;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.views.common.view.model.CostColumn;
import com.zendeno.frontend.views.common.view.model.ViewProvider;
import com.ui.widgets.ShortcutMenu;
import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.A.A.B.quicksearch.SearchComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdom.output.XMLOutputter;

/**
 * Base for profiler tree views: builds the toolbar, sort menu and tree-map controls, and exports
 * the tree as XML where only Icons, CountedTreeNode and HotSpotTreeNode nodes produce output.
 */
public abstract class BaseTreePanel<T extends FrontendView>
  extends ExportableTreePanel<T>
  implements SearchComponent, ViewProvider {

  /**
   * Created in beforeBuild along with the other actions below and given the current tree by
   * attachTree; it is null before beforeBuild runs.
   */
  private ShowSourceAction detailsModel;

  private ShowBytecodeAction annotationModel;

  private ExpandMultipleLevelsAction tableModel;

  private CollapseAllAction annotationTableModel;

  private ShowNodeDetailsAction expansionModel;

  /**
   * A second FindAction kept apart from findAction; configureMenu adds it only when
   * isFooterEnabled is true, while TreeMenuBuilder adds it in every case.
   */
  private FindAction cumulativeView;

  private FindAction findAction;
  
  /**
   * Built by configureMenu only when getSortMenuTitle is non-null; each such call replaces it and
   * sortGroup, so after initTreeMap they refer to the tree-map menu's copies.
   */
  private JMenu sortMenu;

  private ButtonGroup sortGroup;
  
  /**
   * Tree-map menu and toolbar, built together once by initTreeMap and null until then; the
   * getMenuBuilder and getToolBarBuilder overrides prefer them in tree-map mode.
   */
  private MenuBuilder treeMapMenuModel;
  
  private ToolBarBuilder treeMapFooterModel;

  /**
   * Expansion dialog, created by prepareExpansion on the first request and reused after that.
   */
  private ExpansionParametersDialog searchState;

  public BaseTreePanel(ComparisonSettings<T> comparisonSettings) {
    super(comparisonSettings);
  }

  protected BaseTreePanel(ComparisonSettings<T> comparisonSettings, TreeModelHolder<T> holder) {
    super(comparisonSettings, holder);
  }

  public abstract void expandNode(DefaultMutableTreeNode node, int depth, int passedDepth);

  public abstract GroupingMode getGroupingMode();

  protected abstract String getTreeName();

  protected abstract JTree getTree();

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // cumulativeView is created in beforeBuild, so calling this before that throws a
    // NullPointerException; sortMenu is only present once configureToolbar has found a sort title.
    cumulativeView.setEnabled(enabled);
    if (sortMenu != null) {
      sortMenu.setEnabled(enabled);
    }
  }

  /**
   * Returns null here; TreeMenuBuilder.applySortGroup calls it with that builder's group and does
   * not use the result.
   */
  public SortOrderAction createSortMenuItems(ButtonGroup sortGroup) {
    return null;
  }

  public ExpandMultipleLevelsAction getNodeTableModel() {
    return tableModel;
  }

  public CollapseAllAction getAnnotationTableModel() {
    return annotationTableModel;
  }

  public ShowNodeDetailsAction getExpansionModel() {
    return expansionModel;
  }

  public ShowSourceAction getDetailsModel() {
    return detailsModel;
  }

  public ShowBytecodeAction getAnnotationModel() {
    return annotationModel;
  }

  public FindAction getCumulativeView() {
    return cumulativeView;
  }

  public CostColumn getCostColumn() {
    return getColumnSet().getCost();
  }

  public CostColumn getCountColumn() {
    return getColumnSet().getCount();
  }

  public CostColumn getSecondaryColumn() {
    return getColumnSet().getSecondary();
  }
  
  public CostColumn getTertiaryColumn() {
    return getColumnSet().getTertiary();
  }
  
  public ButtonGroup getSortGroup() {
    return sortGroup;
  }

  @Override
  protected void beforeBuild() {
    super.beforeBuild();
    detailsModel = new ShowSourceAction(this);
    annotationModel = new ShowBytecodeAction(this);
    tableModel = new ExpandMultipleLevelsAction(this);
    annotationTableModel = new CollapseAllAction();
    expansionModel = new ShowNodeDetailsAction(this);
    cumulativeView = new FindAction(this);
    findAction = new FindAction(this);
  }

  public FindAction getFindAction() {
    return findAction;
  }

  /**
   * Hands the tree that the view currently shows to its tree actions.
   */
  public void attachTree(JTree tree) {
    detailsModel.setTree(tree);
    annotationModel.setTree(tree);
    tableModel.setTree(tree);
    annotationTableModel.setTree(tree);
    expansionModel.setTree(tree);
  }

  public void onNodeSelected(DefaultMutableTreeNode selectedNode) {
  }

  /**
   * Nothing is expanded unless the dialog reports confirmation; expansion starts at passed depth 0
   * and goes down to the depth set in the dialog.
   */
  public void expandAndShow(DefaultMutableTreeNode node) {
    if (prepareExpansion()) {
      expandNode(node, getSearchState().getExpansionDepth(), 0);
    }
  }

  protected ExpansionParametersDialog getSearchState() {
    return searchState;
  }

  /**
   * The same dialog instance is shown on each call, and its confirmed flag is read as soon as
   * setVisible returns.
   */
  protected boolean prepareExpansion() {
    if (searchState == null) {
      searchState = createSearchState();
    }
    searchState.setVisible(true);
    return searchState.isConfirmed();
  }

  protected ExpansionParametersDialog createSearchState() {
    return ExpansionParametersDialog.create(this);
  }

  protected boolean isSecondaryMenuEnabled() {
    return true;
  }

  protected boolean isTopRowEnabled() {
    return true;
  }

  @Override
  protected void configureMenu(MenuBuilder menu) {
    super.configureMenu(menu);

    // Tree-map mode adds the four column items at the lowest priority, with a separator before the
    // tertiary column.
    if (getViewType() == ViewMode.TREE_MAP) {
      menu.createItemLast(getCostColumn(), MenuBuilder.PRIORITY_LOWEST);
      menu.createItemLast(getCountColumn(), MenuBuilder.PRIORITY_LOWEST);
      menu.createItemLast(getSecondaryColumn(), MenuBuilder.PRIORITY_LOWEST);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_LOWEST);
      menu.createItemLast(getTertiaryColumn(), MenuBuilder.PRIORITY_LOWEST);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_LOWEST);
    }

    if (isTopRowEnabled()) {
      menu.createItemLast(detailsModel, MenuBuilder.PRIORITY_MEDIUM);
      menu.createItemLast(annotationModel, MenuBuilder.PRIORITY_MEDIUM);
      menu.createItemLast(expansionModel, MenuBuilder.PRIORITY_MEDIUM);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }

    if (isSecondaryMenuEnabled()) {
      menu.createItemLast(tableModel, MenuBuilder.PRIORITY_MEDIUM);
      menu.createItemLast(annotationTableModel, MenuBuilder.PRIORITY_MEDIUM);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }

    // A subclass that returns a title must also return non-null sort options, because the loop
    // iterates the array without a null check.
    String sortMenuTitle = getSortMenuTitle();
    if (sortMenuTitle != null) {
      sortMenu = new ShortcutMenu("Sort " + sortMenuTitle);
      sortMenu.setIcon(FrontendApplication.SORT_ICON);
      sortGroup = new ButtonGroup();
      for (SortOrderAction order : getSortOptions()) {
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(order);
        sortMenu.add(item);
        sortGroup.add(item);
      }
    }
    // This is checked apart from the title, so a menu built in an earlier configureMenu call is
    // still added when the title is now null.
    if (sortMenu != null) {
      menu.addItemLast(sortMenu, MenuBuilder.PRIORITY_HIGH);
    }

    if (isFooterEnabled()) {
      menu.createItemLast(getCumulativeView(), MenuBuilder.PRIORITY_HIGH);
      menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
    }

    // Find is added in every mode and configuration.
    menu.createItemLast(getFindAction(), MenuBuilder.PRIORITY_HIGH);
    menu.addSeparatorLast(MenuBuilder.PRIORITY_HIGH);
  }

  @Override
  protected void configureToolBar(ToolBarBuilder footer) {
    super.configureToolBar(footer);
    // Only tree-map mode adds toolbar buttons, and only for the cost and count columns.
    if (getViewType() == ViewMode.TREE_MAP) {
      footer.createButtonLast(getCostColumn(), ToolBarBuilder.LOW);
      footer.createButtonLast(getCountColumn(), ToolBarBuilder.LOW);
    }
  }

  protected boolean isFooterEnabled() {
    return true;
  }

  public SortOrderAction[] getSortOptions() {
    return null;
  }

  protected String getSortMenuTitle() {
    return null;
  }

  public void onClose() {
  }
  
  @Override
  protected boolean supportsFormat(ExportTarget.ExportFormat format) {
    return super.supportsFormat(format) || format instanceof ExportTarget.XmlFormat;
  }
  
  protected Map<String, String> getNodeAttributes(DefaultMutableTreeNode node, JTree tree) {
    // LinkedHashMap keeps insertion order, which is the order in which writeAttributes prints the
    // attributes.
    Map<String, String> attributes = new LinkedHashMap<>();
    if (node instanceof Icons) {
      Icons iconNode = (Icons)node;
      // An Icons node without class info yields an empty map, and addNodeAttributes is not called
      // for it.
      if (iconNode.getClassInfo() != null) {
        ClassInfo classInfo = iconNode.getClassInfo();
        // Cumulation classes are written as a single attribute named by the grouping mode's key;
        // other classes get class, methodName and methodSignature in that order.
        if (classInfo.getKind() == ComponentType.CUMULATION_CLASS) {
          attributes.put(getGroupingMode().getKey(), iconNode.getMethodInfo().getMethodName());
        } else {
          attributes.put("class", classInfo.getClassName());
          attributes.put("methodName", iconNode.getMethodInfo().getMethodName());
          attributes.put("methodSignature", iconNode.getMethodInfo().getMethodSignature());
        }
        addNodeAttributes(iconNode, attributes);
      }
    } else if (node instanceof CountedTreeNode) {
      CountedTreeNode ordering = (CountedTreeNode)node;
      // Counted nodes start with time and count, and then the node appends its own attributes to
      // the same map.
      attributes.put("time", String.valueOf(ordering.getTime()));
      attributes.put("count", String.valueOf(ordering.getCount()));
      ordering.appendAttributes(attributes);
    }

    return attributes;
  }

  /**
   * Hook for subclasses, called after the class and method attributes, and only for Icons nodes
   * that have class info.
   */
  protected void addNodeAttributes(Icons iconNode, Map<String, String> attributes) {
  }
  
  @Override
  protected void writeNodes(DefaultMutableTreeNode node, JTree tree, String prefix,
      XMLOutputter xmlOutputter, PrintWriter out) {
    boolean expanded = tree.isExpanded(new TreePath(node.getPath()));
    boolean leaf = node.getChildCount() == 0;
    // The root is tested first, so it is never written as an element even if it is an Icons node;
    // its children are written at the caller's prefix.
    if (node.getParent() == null) {
      for (int i = 0; i < node.getChildCount(); i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
        writeNodes(child, tree, prefix, xmlOutputter, out);
      }
    } else if (node instanceof Icons) {
      // Nodes that are not the root, not Icons and not HotSpotTreeNode write nothing, and their
      // whole subtree is skipped.
      String elementName = getNodeElementName(node);
      out.print(prefix);
      out.print("<");
      out.print(elementName);
      out.print(" leaf=\"");
      out.print(leaf);
      out.print('\"');
      writeAttributes(node, tree, out, xmlOutputter);
      // Children are written only for an expanded non-leaf node or when the whole tree is
      // selected, and each level indents by two more spaces. Example: a collapsed node with three
      // children, without full selection, prints a single self-closing element with leaf="false".
      if ((expanded || isEntireTreeSelected()) && !leaf) {
        out.print(">\n");
        for (int i = 0; i < node.getChildCount(); i++) {
          DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
          writeNodes(child, tree, prefix + "  ", xmlOutputter, out);
        }
        out.print(prefix);
        out.print("</");
        out.print(elementName);
        out.print(">\n");
      } else {
        out.print("/>\n");
      }
    } else if (node instanceof HotSpotTreeNode) {
      out.print(prefix);
      out.print("<annotations type=\"");
      // HotSpotTreeNode children are cast to CountedTreeNode, so any other child type throws
      // ClassCastException.
      out.print(xmlOutputter.escapeAttributeEntities(String.valueOf(node.toString())));
      out.print("\">\n");
      // Unlike Icons nodes, annotation children are written whether or not this node is expanded.
      for (int i = 0; i < node.getChildCount(); i++) {
        DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
        writeAnnotationXml((CountedTreeNode)child, tree, prefix + "  ", xmlOutputter, out);
      }
      out.print(prefix);
      out.print("</annotations>\n");
    }
  }

  /**
   * Element name for Icons nodes; subclasses can override the default "node".
   */
  protected String getNodeElementName(DefaultMutableTreeNode node) {
    return "node";
  }
  
  private void writeAttributes(DefaultMutableTreeNode node, JTree tree, PrintWriter out,
      XMLOutputter xmlOutputter) {
    // Values are escaped but keys are printed as given, so every key, including the grouping mode
    // key, must already be a valid XML attribute name.
    Map<String, String> attributes = getNodeAttributes(node, tree);
    for (Map.Entry<String, String> entry : attributes.entrySet()) {
      out.print(' ');
      out.print(entry.getKey());
      out.print("=\"");
      out.print(xmlOutputter.escapeAttributeEntities(entry.getValue()));
      out.print("\"");
    }
  }
  
  private void writeAnnotationXml(CountedTreeNode node, JTree tree, String prefix,
      XMLOutputter xmlOutputter, PrintWriter out) {
    out.print(prefix);
    out.print("<annotation");
    writeAttributes(node, tree, out, xmlOutputter);
    out.print(">");
    // Attributes come from the CountedTreeNode branch of getNodeAttributes, and the node text
    // becomes escaped element content.
    out.print(xmlOutputter.escapeElementEntities(String.valueOf(node.getText())));
    out.print("</annotation>\n");
  }

  /**
   * Works with the subclass's expandNode through passedDepth: this node is always expanded, and
   * its children are handed on only while the incremented depth stays below the limit. Example:
   * depth 2 with passedDepth 0 expands this node and passes its children with passedDepth 1; if
   * they reach this method again they are expanded and the recursion stops, since 2 is not below
   * 2.
   */
  protected void expandNodeTo(DefaultMutableTreeNode child, int depth, int passedDepth, JTree tree) {
    tree.expandPath(new TreePath(child.getPath()));
    passedDepth++;
    if (passedDepth < depth) {
      int childCount = child.getChildCount();
      for (int i = 0; i < childCount; i++) {
        TreeNode c = child.getChildAt(i);
        expandNode((DefaultMutableTreeNode)c, depth, passedDepth);
      }
    }
  }
  
  public ViewMode getViewType() {
    // Because the default getViewConfig returns null, a panel reports TREE unless a subclass
    // supplies a config.
    ViewConfig config = getViewConfig();
    return config == null ? ViewMode.TREE : config.getMode();
  }

  @Override
  protected boolean writeBody(PrintWriter out, final File imageDir) {
    // Always reports success; tree-map mode exports the image tree for the column set, and other
    // modes export the JTree.
    if (getViewType() == ViewMode.TREE_MAP) {
      writeImageTree(getColumnSet(), out, imageDir);
    } else {
      exportTree(getTree(), out, imageDir);
    }
    return true;
  }

  public void initTreeMap() {
    if (getViewType() == ViewMode.TREE_MAP) {
      // Built only once; later calls in tree-map mode reuse the existing builders.
      if (treeMapMenuModel == null) {
        treeMapMenuModel = new MenuBuilder();
        configureMenu(treeMapMenuModel);
        treeMapFooterModel = new ToolBarBuilder(true);
        configureToolBar(treeMapFooterModel);
      }
    }    
  }

  @Override
  public MenuBuilder getMenuBuilder() {
    // Falls back to the inherited builder outside tree-map mode or before initTreeMap has run.
    if (getViewType() == ViewMode.TREE_MAP && treeMapMenuModel != null) {
      return treeMapMenuModel;
    }
    return super.getMenuBuilder();
  }

  @Override
  public ToolBarBuilder getToolBarBuilder() {
    if (getViewType() == ViewMode.TREE_MAP && treeMapFooterModel != null) {
      return treeMapFooterModel;
    }
    return super.getToolBarBuilder();
  }
  
  protected ViewConfig getViewConfig() {
    return null;
  }
  
  protected boolean hasViewConfig() {
    return getViewConfig() != null;
  }

  protected JPanel wrapWithLegend(JComponent component) {
    JPanel res = new JPanel(new BorderLayout());
    res.setBackground(Color.WHITE);
    // The legend column holds the cost and count legends, with glue below that pushes them to the
    // top.
    Box legend = Box.createVerticalBox();
    legend.add(getCostColumn().createLegend(false));
    legend.add(getCountColumn().createLegend(false));
    legend.add(Box.createVerticalGlue());
    res.add(legend, BorderLayout.WEST);
    res.add(component, BorderLayout.CENTER);
    return res;
  }

  public void onRefresh() {
  }
  

}
