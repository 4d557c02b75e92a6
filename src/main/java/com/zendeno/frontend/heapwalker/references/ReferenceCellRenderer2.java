/*
 * Renders each reference-tree node as several styled labels. One text tells how the reference is
 * held, an icon shows the node's state, and a details text gives the referenced item's display
 * label, an optional address and a string value. Subclasses choose which label slot each part uses
 * and whether the view is incoming. getTreeCellRendererComponent fills the shared texts array
 * through updateCell and then passes that array, not the node, to the multi-label base renderer.
 * Values that are not AbstractReferenceNode are drawn with whatever the array held from the last
 * node.
 */
package com.zendeno.frontend.heapwalker.references;

import com.jidesoft.swing.StyledLabel;
import com.ui.widgets.StyledTextSplitter;
import com.ui.widgets.TreeUtils;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.core.heapdump.ReferenceKind;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SectionPanel;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.references.AbstractReferenceView;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;

public abstract class ReferenceCellRenderer2 extends TreeUtils.MultiLabelTreeCellRenderer {
  private static final Icon ICON_OUTGOING = FrontendApplication.loadIcon("outgoing_single_16.png");
  private static final Icon ICON_EQUIVALENT_ANCESTOR = FrontendApplication.loadIcon("outgoing_single_equivalent_ancestor_16.png");
  private static final Icon ICON_DOMINANT = FrontendApplication.loadIcon("outgoing_single_dominant_16.png");

  private AbstractReferenceView options;
  private String[] texts;
  private BaseTreeView context;

  /**
   * texts has one entry per label. The icon label's text is emptied, and every label loses its
   * tooltip and icon, so icons appear only when updateIcon sets them.
   */
  protected ReferenceCellRenderer2(BaseTreeView context, AbstractReferenceView options, int nLabels) {
    super(nLabels);

    this.context = context;
    this.options = options;
    texts = new String[nLabels];

    getLabels()[getIconIndex()].setText("");
    for (StyledLabel label : getLabels()) {
      label.setToolTipText(null);
      label.setIcon(null);
    }
  }

  protected abstract HeapItem getReference(AbstractReferenceNode entry);

  /**
   * Slot indices for the label, icon and details parts; each must be below nLabels, or the array
   * writes fail.
   */
  protected abstract int getLabelIndex();

  protected abstract int getIconIndex();

  protected abstract int getDetailsIndex();

  protected abstract boolean isIncoming();

  protected BaseTreeView getSession() {
    return context;
  }

  protected String[] getTexts() {
    return texts;
  }

  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row,
                                                boolean hasFocus)
  {
    if (value instanceof AbstractReferenceNode) {
      AbstractReferenceNode entry = (AbstractReferenceNode) value;
      updateCell(entry);
    }

    // The texts array is handed to the base renderer, which lays its entries out over the labels.
    return super.getTreeCellRendererComponent(tree, texts, sel, expanded, leaf, row, hasFocus);
  }

  /**
   * Subclasses that override this should call it to keep the label, icon and details slots filled.
   */
  protected void updateCell(AbstractReferenceNode entry) {
    updateLabel(entry);
    updateIcon(entry);
    updateDetails(entry);
  }

  private void updateLabel(AbstractReferenceNode entry) {
    HoldingReference ref = entry.getHeapObject();
    SectionPanel section = context.getView().getHeapWalker().getModel().getSectionPanel();
    HeapItem item = ref.getHolder();
    // If there is no holder and the kind is UNKNOWN, a fixed transitive placeholder is used. A
    // non-transitive reference with a holder asks the holder for its referrer label, passing the
    // direction and the declaring-class setting. Anything else, such as a transitive reference or
    // a null holder of another kind, falls back to the reference description built from the
    // section's class tree and thread infos. Each text ends in a space that separates it from the
    // details.
    if (item == null && ref.getType() == ReferenceKind.UNKNOWN)
      texts[getLabelIndex()] = "[transitive reference] ";
    else if (!ref.isTransitive() && item != null)
      texts[getLabelIndex()] = item.getReferrerLabel(ref, isIncoming(), isSizeShown()) + " ";
    else
      texts[getLabelIndex()] = ref.getDescription(section.getClassTree(), section.getThreadInfos()).getText() + " ";
  }

  private void updateIcon(AbstractReferenceNode entry) {
    Icon icon;
    // isVisited is checked before isSelected, so a node that is both visited and selected gets the
    // dominant icon.
    if (entry.isVisited())
      icon = ICON_DOMINANT;
    else if (entry.isSelected())
      icon = ICON_EQUIVALENT_ANCESTOR;
    else
      icon = ICON_OUTGOING;
    getLabels()[getIconIndex()].setIcon(icon);
  }

  private void updateDetails(AbstractReferenceNode entry) {
    HeapItem ref = entry.getReference();
    StringBuilder buf = new StringBuilder();
    buf.append("  ");
    buf.append(ref.getDisplayLabel(isIncoming()));
    // When the options view is selected, the address is appended as a brace-wrapped styled segment
    // whose foreground is grey (128,128,128).
    if (options.isSelected()) {
      buf.append(" ");
      buf.append("{");
      buf.append(context.formatAddress(ref));
      buf.append(":f:(128,128,128)");
      buf.append("}");
    }
    // String items also show their resolved value in brackets, escaped so the value's characters
    // are not read as style markup. A null result adds nothing.
    if (ref.isString()) {
      String stringValue = context.getView().getHeapWalker().resolveName(ref);
      if (stringValue != null)
        buf.append(" [").append(StyledTextSplitter.escape(stringValue)).append("]");
    }
    texts[getDetailsIndex()] = buf.toString();
  }

  /**
   * Reads the session references view's show-declaring-classes setting on every render, so a
   * change shows on the next paint.
   */
  private boolean isSizeShown() {
    return context.getView().getHeapWalker().getModel().getSession().getHeapWalkerReferencesView().isShowDeclaringClassesInTree();
  }
}
