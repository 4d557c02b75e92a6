/*
 * Wraps one entry of the core call tree as a Swing tree node. It resolves the entry's method and
 * owning class lazily through the view's section panel, and builds label, detail and description
 * text on demand, caching them until resetDescription clears them. validate() must succeed before
 * getLabel shows real text. For a method node that has a class and a parent, validate compares the
 * node against its siblings, and markIfSameMethod flags both sides as recursive and can notify the
 * model. Times come from the entry's value, and percentages are measured against the root's or the
 * parent's cumulative time, depending on the view's query config.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ClassDataSource;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.core.heapdump.TaggedId;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.ScaledConfig;
import com.zendeno.frontend.choices.PathStyle;
import com.zendeno.frontend.ui.MethodLabels;
import com.zendeno.frontend.ui.view.treemap.ViewMode;
import com.zendeno.frontend.tree.view.AnnotationTreeCellRenderer;
import com.zendeno.frontend.tree.view.Disposable;
import com.zendeno.frontend.tree.view.Icons;
import com.ui.widgets.StyledTextSplitter;
import com.ui.widgets.tree.LabelProvider;
import com.app.ui.swing.tree.DepthInfo;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class CallNode extends Icons implements Comparable<Object>, Disposable, LabelProvider {
  /** Icon of a method node. */
  public static final javax.swing.Icon DEFAULT_ICON = com.zendeno.frontend.FrontendApplication.loadIcon("method_16.png");
  /** Icon of a method node of another kind (e.g. a filtered method). */
  public static final javax.swing.Icon ALT_ICON = com.zendeno.frontend.FrontendApplication.loadIcon("method_filtered_16.png");
  /** Icon of a class node. */
  public static final javax.swing.Icon CLASS_ICON = com.zendeno.frontend.FrontendApplication.loadIcon("class_16.png");
  /** Icon of a package node. */
  public static final javax.swing.Icon PACKAGE_ICON = com.zendeno.frontend.FrontendApplication.loadIcon("package_16.png");


  /**
   * The call tree values shown by this node. It may be null for a root, in which case getTime,
   * getPercent and getLineNumber yield 0.
   */
  private CallTreeNode.NodeValues entry;
  /**
   * Set by validate once the node resolved cleanly, so later calls skip method lookup and the
   * sibling scan. This class never sets it back to false.
   */
  protected boolean valid = false;
  protected ClassInfo clazz;
  protected MethodInfo2 method;
  protected String description;
  protected boolean recursive;
  /**
   * Built lazily from appendDetails and appendLabel, and set back to null by resetDescription so
   * the next read rebuilds them.
   */
  protected String detailText, cachedText;
  private AbstractCallTreeView view;
  private CallTreeModel tree;
  protected boolean collapsed = false;
  private boolean selected = false;

  public CallNode(CallTreeNode.NodeValues entry, CallTreeModel tree) {
    this.entry = entry;
    this.tree = tree;
    view = tree.getView();
    initNode();
    // Annotations are only touched once the tree is loaded; the time annotation is seeded with the
    // entry's value.
    if (isLoaded()) {
      if (entry != null) {
        getAnnotations().time = entry.getValue();
      }
    }
  }

  protected ScaledConfig getConfig() {
    // Asks the view on every call; a null result is treated by callers as "use defaults".
    return view.createQueryDefinition();
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    this.selected = selected;
  }

  public String getText() {
    return getCachedText();
  }

  @Override
  public void setParent(MutableTreeNode parent) {
    super.setParent(parent);
    if (isLoaded()) {
      // Depth is the path length minus one, so the root (path length 1) gets 0 and a child of the
      // root gets 1.
      getAnnotations().depth = new DepthInfo(getPath().length - 1);
    }
  }

  @Override
  public String getLabel() {
    StringBuffer buf = new StringBuffer();
    // Unlike getPlainText, the label is only built after validation; a failing node shows
    // "<error>".
    if (!validate()) {
      return "<error>";
    }
    appendLabel(buf);
    return buf.toString();
  }

  public boolean validate() {
    if (valid) {
      return true;
    }
    if (entry == null) {
      description = "root note";
      return false;
    }
    resolveMethod();
    // A null method means there was no section panel or the lookup failed. The method returns true
    // but leaves valid false, so the next call retries the resolution.
    if (method == null) {
      return true;
    }
    if (method == MethodInfo2.EMPTY_METHOD) {
      valid = true;
      return true;
    }
    if (clazz == null) {
      description = "unknown class";
      return false;
    }
    // A parent is required because markSiblingsRecursive walks the parent's children.
    if (parent == null) {
      description = "node without parent";
      return false;
    }
    markSiblingsRecursive();
    valid = true;
    return true;
  }

  public CallNode copy() {
    CallNode clon = (CallNode) clone();
    clon.entry = clon.entry.copyNode();
    return clon;
  }

  /**
   * Linear scan for the first CallNode child whose entry has the same location as the given one.
   * Children of other node types are skipped, and null is returned when there are no children.
   * CallTreeBuilder uses it to reuse nodes while merging.
   */
  public CallNode findChildByEntry(CallTreeNode.NodeValues entry) {
    if (children == null) {
      return null;
    }
    CallNode match = null;
    for (Object aChildren : children) {
      CallNode child = asNode(aChildren);
      if (child != null && child.getEntry().sameLocation(entry)) {
        match = child;
        break;
      }
    }
    return match;
  }

  /**
   * Same scan as findChildByEntry, but matching each child's entry against a tagged id.
   */
  public CallNode findChildMatching(TaggedId taggedId) {
    if (children == null) {
      return null;
    }
    CallNode match = null;
    for (Object aChildren : children) {
      CallNode child = asNode(aChildren);
      if (child != null && child.getEntry().matches(taggedId)) {
        match = child;
        break;
      }
    }
    return match;
  }

  public String getPlainText() {
    StringBuffer buf = new StringBuffer();
    appendLabel(buf);
    return buf.toString();
  }

  private CallNode asNode(Object o) {
    if (o instanceof CallNode) {
      return (CallNode) o;
    } else {
      return null;
    }
  }

  public boolean isCollapsed() {
    return collapsed;
  }

  public void setCollapsed(boolean collapsed) {
    this.collapsed = collapsed;
  }

  public CallTreeNode.NodeValues getEntry() {
    return entry;
  }

  @Override
  public ClassInfo getClassInfo() {
    if (clazz == null) {
      resolveMethod();
    }
    return clazz;
  }

  @Override
  public MethodInfo2 getMethodInfo() {
    if (method == null) {
      resolveMethod();
    }
    return method;
  }

  @Override
  protected ClassDataSource getDataSource() {
    return com.zendeno.frontend.ui.SectionDataSource.of(view.getSectionPanel());
  }

  @Override
  protected GroupingMode getGroupingMode() {
    return view.getGroupingMode();
  }

  public boolean isRecursive() {
    return recursive;
  }

  public void setEntry(CallTreeNode.NodeValues entry) {
    this.entry = entry;
    resetDescription();
  }

  public long getTime() {
    if (entry == null) {
      return 0;
    }
    return entry.getValue();
  }

  /**
   * Self time is the entry's value minus the values of the CallNode children, e.g. 100 with
   * children 30 and 50 gives 20. Other child types are ignored. The result is 0 when there is no
   * entry, the entry has no owner, or the owner carries the empty-child marker.
   */
  public long getSelfTime() {
    if (entry == null || entry.getOwner() == null || entry.getOwner().hasEmptyChildMarker()) {
      return 0;
    }
    long selfTime = getEntry().getValue();
    for (int i = 0, max = getChildCount(); i < max; i++) {
      TreeNode child = getChildAt(i);
      if (child instanceof CallNode) {
        selfTime -= ((CallNode) child).getEntry().getValue();
      }
    }
    return selfTime;
  }

  public boolean markIfSameMethod(String methodName, Long classId) {
    if (method != null && clazz != null) {
      // A match needs line number 0, the same class id and the same method name.
      if ((getLineNumber() == 0) && clazz.getClassId() == (classId).longValue() && method.getMethodName().equals(methodName)) {
        // either a direct recursion or an indirect recursion
        if (!recursive) {
          recursive = true;
          resetDescription();
          if (valid && needsRefresh()) {
            tree.nodeChanged(this);
          }
        }
        // Returns true even when the node was already marked, so the calling sibling marks itself
        // as well.
        return true;
      }
      return false;
    }
    return false;
  }

  public void refresh() {
    // Only nodes whose description had been built fire nodeChanged. Children are refreshed before
    // this node's event.
    boolean refresh = description != null;
    description = null;
    for (int i = 0, max = getChildCount(); i < max; i++) {
      TreeNode child = getChildAt(i);
      if (child instanceof Disposable) {
        ((Disposable) child).refresh();
      }
    }
    if (refresh) {
      tree.nodeChanged(this);
    }
  }

  public String getDetailText() {
    if (detailText == null) {
      StringBuffer buf = new StringBuffer();
      appendDetails(buf);
      detailText = buf.toString();
    }
    return detailText;
  }

  public String getCachedText() {
    if (cachedText == null) {
      StringBuffer buf = new StringBuffer();
      appendLabel(buf);
      cachedText = buf.toString();
    }
    return cachedText;
  }

  @Override
  public String toString() {
    // A null description, for example after refresh, is replaced by "unknown" through
    // resetDescription.
    if (description == null) {
      resetDescription();
    }
    return description;
  }

  protected void appendLabel(StringBuffer buf) {
    if (method == null || clazz == null) {
      // Nodes without a resolved method are labelled by depth: one with a grandparent is a direct
      // JVM call, and the root or a direct child of the root is the filtered-classes group.
      if (getParent() != null && getParent().getParent() != null) {
        buf.append("direct JVM call");
      } else {
        buf.append("direct calls to methods of filtered classes");
      }
      return;
    }
    final GroupingMode mode = view.getGroupingMode();
    ScaledConfig config = getConfig();
    // The class is shown when there is no config, when the config asks for full names, or when it
    // differs from the parent's class.
    boolean showClass = config == null || config.isAlwaysShowFqn() || !sameClassAsParent();
    // Recursive nodes always show their signature.
    boolean showSignature = config != null && config.isAlwaysShowSignature() || recursive;
    final short lineNumber = getLineNumber();
    StringBuffer b = new StringBuffer();
    MethodLabels.appendMethodLabel(b, clazz, method, lineNumber, mode, showClass, showSignature, view.getSectionPanel());
    // The method text is escaped before the styled suffix is added, so only the suffix is read as
    // markup by StyledTextSplitter.
    buf.append(StyledTextSplitter.escape(b.toString()));
    if (isExceptional()) {
      // negative line numbers mark exceptional runs
      if (lineNumber == -4) {
        buf.append(" {[current exceptional run]:f:(128,128,128)}");
      } else if (lineNumber == -5) {
        buf.append(" {[merged exceptional runs]:f:(128,128,128)}");
      } else if (lineNumber >= -505 && lineNumber <= -6) {
        buf.append(" {[exceptional run");
        appendExtra(buf);
        buf.append("]:f:(128,128,128)}");
      }
    }
  }

  protected void appendExtra(StringBuffer buf) {

  }

  protected void appendDetails(StringBuffer buf) {

  }

  protected void resetDescription() {
    description = "unknown";
    cachedText = null;
    detailText = null;
  }

  protected String getPercentText() {
    // Swaps the point for the application's decimal separator, e.g. 12.5 becomes "12,5" when the
    // separator is a comma.
    return String.valueOf(getPercent()).replace('.', FrontendApplication.DECIMAL_SEPARATOR);
  }

  public float getPercent() {
    if (entry == null) {
      return 0f;
    }
    // Example: t = 250 with a base of 2000 gives round(1000 * 250 / 2000) = 125, divided by 10 is
    // 12.5. Results are capped at 100, and a zero base or a base equal to t gives 100.
    long rootTime = getPercentBase();
    long t = getTimeValue();
    float percent;
    if (rootTime != 0 && rootTime != t) {
      percent = Math.min(100, 1.f * Math.round(1000.f * t / rootTime) / 10);
    } else {
      percent = 100;
    }
    return percent;
  }

  /**
   * The time the percentage refers to: the parent's or the root's, per config.
   */
  long getPercentBase() {
    ScaledConfig config = getConfig();
    if (config != null && config.getPercentageBase() == PathStyle.PARENT && parent != null) {
      // A node without a parent (the root) takes the root's time.
      return ((CallNode) parent).getCumulativeTime();
    }
    // Used unless the config asks for the parent base and a parent exists.
    return ((CallNode) getTree().getRoot()).getCumulativeTime();
  }

  protected long getTimeValue() {
    return entry.getValue();
  }

  protected CallTreeModel getTree() {
    return tree;
  }

  protected AbstractCallTreeView getViewConfig() {
    return view;
  }

  protected boolean needsRefresh() {
    AbstractCallTreeView currentView = tree.getView();
    // The model is only notified when the view's container is not empty and the view is not a tree
    // map.
    return !currentView.getTreeContainer().isEmpty() && currentView.getViewType() != ViewMode.TREE_MAP;
  }

  protected boolean sameClassAsParent() {
    // Cumulation classes never count as the same class, so their class name is always shown.
    if (clazz.getKind() == ComponentType.CUMULATION_CLASS) {
      return false;
    }
    // Casts the parent to CallNode and resolves its class lazily; this needs a non-null parent.
    ClassInfo parentClass = ((CallNode) parent).getClassInfo();
    if (parentClass == null) {
      return false;
    }
    return clazz.getClassName().equals(parentClass.getClassName());
  }

  private void markSiblingsRecursive() {
    int count = parent.getChildCount();
    String methodName = method.getMethodName();
    for (int i = 0; i < count; i++) {
      TreeNode treeNode = parent.getChildAt(i);
      if (treeNode instanceof CallNode) {
        CallNode sib = (CallNode) treeNode;
        if (sib != this && sib.markIfSameMethod(methodName, clazz.getClassId())) {
          recursive = true;
        }
      }
    }
  }

  private long getCumulativeTime() {
    CallTreeNode.NodeValues values = getEntry();
    if (values == null) {
      // A root without an entry prefers the model's root total when it is positive. Otherwise it
      // sums its CallNode children, e.g. 40 and 60 give 100.
      if (tree.getRootTotal() > 0) {
        return tree.getRootTotal();
      } else {
        if (children == null) {
          return 0;
        }
        long time = 0;
        for (Object aChildren : children) {
          CallNode child = asNode(aChildren);
          if (child == null) {
            continue;
          }
          time += child.getEntry().getValue();
        }
        return time;
      }
    }
    return values.getValue();
  }

  private void resolveMethod() {
    if (method != null) {
      return;
    }
    SectionPanel dataSource = view.getSectionPanel();
    if (entry == null || dataSource == null) {
      return;
    }
    method = dataSource.findMethod(entry.getId());
    // The empty method resolves without a class, so clazz stays null for it.
    if (method != null && method != MethodInfo2.EMPTY_METHOD) {
      clazz = method.getOwningClass();
    }
  }

  /**
   * Orders by descending value, so sorting puts the larger times first: this node at 10 against
   * another at 30 returns 1 and sorts after it. Objects that are not CallNodes rank before this
   * node.
   */
  public int compareTo(Object o) {
    if (!(o instanceof CallNode)) {
      return 1;
    }
    CallNode node = (CallNode) o;
    long t1 = node.entry.getValue();
    long t2 = entry.getValue();
    if (t2 < t1) {
      return 1;
    } else if (t2 > t1) {
      return -1;
    } else {
      return 0;
    }
  }

  public short getLineNumber() {
    if (entry != null) {
      return entry.getLineNumber();
    } else {
      return 0;
    }
  }

  @Override
  public ProfilingSession getProfilingSession() {
    return view.getModel().getSession();
  }

  /** True for the nodes of exceptional method runs (negative line numbers below -3). */
  public boolean isExceptional() {
    return getLineNumber() <= -4;
  }

  @Override
  protected boolean hasExceptionInfo() {
    return isExceptional();
  }

  @Override
  public short getExceptionCode() {
    // The exception code is the raw, negative line number.
    return getLineNumber();
  }

  /** The method of this node (resolved on first use). */
  public MethodInfo2 getMethod() {
    return getMethodInfo();
  }

  protected boolean isLoaded() {
    return tree != null && tree.isLoaded();
  }

}
