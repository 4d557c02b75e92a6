/*
 * Renders reference tree cells as styled labels with a stacked icon. One IconStack is installed as
 * the leaf, open and closed icon, and each call to customizeStyledLabel refills it: first a state
 * icon taken from the node's selected and leaf-reference flags, then a root or class icon. The
 * label text is built as markup for StyledLabelBuilder, optionally with the holder's retained size
 * and resolved string value. Cells that are not reference nodes get the default rendering.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.frontend.views.heapwalker.HeapWalkerView;
import com.ui.widgets.IconStack;
import com.ui.widgets.StyledTextSplitter;
import com.jidesoft.swing.StyledLabelBuilder;
import com.jidesoft.tree.StyledTreeCellRenderer;
import com.zendeno.core.heapdump.ClassDump;
import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.core.heapdump.HoldingReference;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SectionPanel;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JTree;

/**
 * Renderer of reference tree cells.
 */
public class ReferenceCellRenderer extends StyledTreeCellRenderer {
    /**
     * Default icon
     */
    private static final Icon defaultIcon = FrontendApplication.loadIcon("incoming_default_16.png");

    /**
     * Icon for a single path
     */
    private static final Icon singlePathIcon = FrontendApplication.loadIcon("incoming_single_path_16.png");

    /**
     * Icon for equivalent ancestors.
     */
    private static final Icon equivalentAncestorIcon = FrontendApplication.loadIcon("incoming_equivalent_ancestor_16.png");

    /**
     * Root icon.
     */
    private static final Icon rootIcon = FrontendApplication.loadIcon("root_16.png");

    /**
     * Class icon.
     */
    private static final Icon classIcon = com.zendeno.frontend.tree.view.Icons.CLASS_ICON;

    /**
     * View
     */
    private ReferencesView view;
    /**
     * Icon stack.
     */
    private IconStack icons;

    /**
     * Constructor.
     *
     * @param view view
     */
    public ReferenceCellRenderer(ReferencesView view) {
        this.view = view;
        // The same stack object serves every row, so its contents hold only for the cell being
        // painted; it starts with the default icon before any cell is customized.
        this.icons = new IconStack();

        icons.getIcons().add(defaultIcon);

        setLeafIcon(icons);
        setOpenIcon(icons);
        setClosedIcon(icons);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void customizeStyledLabel(JTree tree, Object object, boolean selected,
                                        boolean expanded, boolean leaf, int row, boolean focus) {
        List<Icon> iconList = icons.getIcons();
        // Cleared on every call because the stack is shared; otherwise icons from earlier rows
        // would pile up. Non-reference cells are left with an empty stack.
        iconList.clear();

        if (object instanceof AbstractReferenceNode) {
            AbstractReferenceNode referenceNode = (AbstractReferenceNode) object;

            // Selection takes precedence over the leaf-reference flag: a node with both set shows
            // only the equivalent-ancestor icon.
            if (referenceNode.isSelected()) {
                iconList.add(equivalentAncestorIcon);
            } else if (referenceNode.isLeafReference()) {
                iconList.add(singlePathIcon);
            } else {
                iconList.add(defaultIcon);
            }

            SectionPanel panel = view.getHeapWalker().getView().getHeapWalker().getModel().getSectionPanel();
            HoldingReference item = referenceNode.getHeapObject();

            HeapItem reference = item.getHolder();
            StringBuilder builder = new StringBuilder();

            // Roots and holder-less references use their own description; otherwise the holder's
            // referrer description is used, with the size flag taken from the controller options.
            if (item.isRootReference() || reference == null) {
                builder.append(item.getDescription(panel.getClassTree(), panel.getThreadInfos()).getText());
            } else {
                builder.append(reference.getReferrerDescription(item, isShowingSize()));
            }

            // A second icon marks root references, or holders that are class dumps; other
            // references keep only the state icon.
            if (item.isRootReference()) {
                iconList.add(rootIcon);
            } else if (reference instanceof ClassDump) {
                iconList.add(classIcon);
            }

            // For non-root references, and only while the controller reports selected, the
            // holder's retained size is appended as grey markup; a formatted size S becomes "
            // {S:f:(128,128,128)}".
            if (reference != null && !item.isRootReference() && view.getController().isSelected()) {
                builder.append(" {");
                builder.append(HeapWalkerView.formatSize(reference.getRetainedSize()));
                builder.append(":f:(128,128,128)}");
            }

            // String holders get their resolved value in brackets, escaped so its characters are
            // not read as style markup; a null resolution adds nothing.
            if (reference != null && reference.isString()) {
                String s = view.getHeapWalker().getView().getHeapWalker().resolveName(reference);

                if (s != null) {
                    builder.append(" [");
                    builder.append(StyledTextSplitter.escape(s));
                    builder.append("]");
                }
            }

            // Earlier style ranges are cleared before the new markup is applied, so styles from
            // the previous row don't carry over.
            clearStyleRanges();
            StyledLabelBuilder.setStyledText(this, builder.toString());
        } else {
            super.customizeStyledLabel(tree, object, selected, expanded, leaf, row, focus);
        }
    }

    /**
     * Whether to show the heap object size.
     *
     * @return <code>true</code> if we want show the size of reference objects
     */
    private boolean isShowingSize() {
        // Reads the controller options' show-declaring-classes setting.
        return view.getController().getOptions().isShowDeclaringClassesInTree();
    }
}
