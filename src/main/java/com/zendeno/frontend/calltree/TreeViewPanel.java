package com.zendeno.frontend.calltree;

import com.zendeno.frontend.tree.view.TreeViewTable;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelection;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreeSelectionModel;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Holds the trees of a call tree view, one per selected data set (e.g. per thread selection), and
 * shows the tree of the current data set or a message card while there is no data.
 */
public class TreeViewPanel extends JPanel {
  private static final String MESSAGE_CARD = "message";
  private static final String TREE_MAP_CARD = "treeMap";
  private static final String TREE_CARD = "tree";

  private AbstractCallTreeView view;
  private CardLayout cardLayout;
  private JLabel messageLabel;
  /**
   * Keys are the data set keys. Each key is also the card name of its tree panel in this panel's
   * CardLayout, so a key must differ from "message". Insertion order is kept, so getTreeViews
   * lists the trees in the order they were created.
   */
  private Map<String, CallTreeController> controllers = new LinkedHashMap<String, CallTreeController>();
  private CallTreeController currentView;
  private ThreadSelection currentData;
  /**
   * Read by the expansion listener of every tree this panel creates, not only the current one.
   */
  private boolean suppressed;

  public TreeViewPanel(AbstractCallTreeView view) {
    this.view = view;
    cardLayout = new CardLayout();
    setLayout(cardLayout);
    messageLabel = new JLabel(" ");
    messageLabel.setIconTextGap(8);
    JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    messagePanel.setBackground(Color.white);
    messagePanel.setBorder(BorderFactory.createLoweredBevelBorder());
    messagePanel.add(messageLabel);
    add(messagePanel, MESSAGE_CARD);
  }

  public CallTreeModel createModel() {
    return new CallTreeModel(view);
  }

  /**
   * Selection mode of the trees this container creates (a TreeSelectionModel constant); several
   * nodes by default.
   */
  protected int getSelectionMode() {
    return TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION;
  }

  public CallTreeController getCurrentView() {
    return currentView;
  }

  public List<CallTreeController> getTreeViews() {
    return new ArrayList<CallTreeController>(controllers.values());
  }

  public JTree getTree() {
    return currentView == null ? null : currentView.getTree();
  }

  /**
   * True while the current tree shows no calls.
   */
  public boolean isEmpty() {
    // No current tree counts as empty, so actions that depend on this are disabled before the
    // first data set arrives.
    return currentView == null || ((DefaultMutableTreeNode)currentView.getModel().getRoot()).getChildCount() == 0;
  }

  /**
   * Shows the tree of the given data set, creating it on first use.
   */
  public void setData(ThreadSelection data) {
    currentData = data;
    String key = data.getKey();
    // One tree per key, created on first use and reused after that. Two selections with the same
    // key share a tree.
    CallTreeController controller = controllers.get(key);
    if (controller == null) {
      controller = createView();
      controllers.put(key, controller);
      add(controller.getPanel(), key);
    }
    currentView = controller;
    // Hands the tree to the view's actions and switches this panel to the card of the key.
    updateActions();
  }

  public ThreadSelection getData() {
    return currentData;
  }

  private CallTreeController createView() {
    CallTreeModel model = createModel();
    CallTreeController controller = new CallTreeController(model);
    final TreeViewTable tree = new TreeViewTable(view, model);
    tree.getSelectionModel().setSelectionMode(getSelectionMode());
    controller.setTree(tree);
    // The listener runs before the tree expands the node, so the view can fill in children before
    // they are shown.
    tree.addTreeWillExpandListener(new TreeWillExpandListener() {
      public void treeWillExpand(TreeExpansionEvent event) {
        if (!suppressed) {
          view.onNodeExpanding((DefaultMutableTreeNode)event.getPath().getLastPathComponent());
        }
      }

      public void treeWillCollapse(TreeExpansionEvent event) {
      }
    });
    CallTreeHandler handler = view.createHandler(tree);
    controller.setHandler(handler);
    // The inner card layout holds the tree and the tree map of the same data. It starts on the
    // card of the view's current mode.
    JPanel panel = new JPanel(new CardLayout());
    panel.add(new JScrollPane(tree), TREE_CARD);
    panel.add(handler, TREE_MAP_CARD);
    ((CardLayout)panel.getLayout()).show(panel, view.isTreeMode() ? TREE_CARD : TREE_MAP_CARD);
    controller.setPanel(view.decorateContentPanel(panel));
    // The controller is marked initialized only once its tree, handler and panel are all set.
    controller.setInitialized(true);
    return controller;
  }

  /**
   * While suppressed, expanding a node does not fetch its children.
   */
  public void setSuppressed(boolean suppressed) {
    this.suppressed = suppressed;
  }

  public boolean isSuppressed() {
    return suppressed;
  }

  public void showMessageCard(String message, Icon icon) {
    messageLabel.setText(message);
    messageLabel.setIcon(icon);
    cardLayout.show(this, MESSAGE_CARD);
  }

  /**
   * Drops all trees; the current data set gets a new, empty tree.
   */
  public void clearViews() {
    for (CallTreeController controller : controllers.values()) {
      // Each panel has to be removed from the card layout as well as from the map, or it would
      // stay behind as a card.
      remove(controller.getPanel());
    }
    controllers.clear();
    // Cleared before setData, so no dropped tree stays current when there is no data set.
    currentView = null;
    if (currentData != null) {
      setData(currentData);
    }
  }

  /**
   * Hands the current tree to the view's tree actions and shows the tree or the tree map.
   */
  public void updateActions() {
    if (currentView == null) {
      return;
    }
    view.attachTree(currentView.getTree());
    JPanel panel = currentView.getPanel();
    // decorateContentPanel may return a wrapper whose layout is not a CardLayout. The mode switch
    // then only happens at creation.
    if (panel.getLayout() instanceof CardLayout) {
      ((CardLayout)panel.getLayout()).show(panel, view.isTreeMode() ? TREE_CARD : TREE_MAP_CARD);
    }
    if (currentData != null) {
      // The card name of a tree is its data set key, as added in setData.
      cardLayout.show(this, currentData.getKey());
    }
  }
}
