/*
 * Renders rows of the biggest-objects reference tree in four columns. Cutoff nodes go to a
 * separate styled renderer, and every other row goes through the base reference renderer. Before
 * the base class fills a row, updateCell sets the shared size bar icon and the first text to the
 * row's retained size and its percentage. The percentage base comes from the settings: either the
 * retained size of the top-level object above the row, or the total size of the snapshot set.
 */
package com.zendeno.frontend.biggest;

import com.zendeno.core.heapdump.HeapItem;
import com.zendeno.frontend.choices.ObjectRootMode;
import com.zendeno.frontend.heapwalker.references.AbstractReferenceNode;
import com.zendeno.frontend.heapwalker.references.ReferenceCellRenderer2;
import com.zendeno.frontend.memory.views.BaseTreeView;
import com.zendeno.frontend.references.AbstractReferenceView;
import com.zendeno.frontend.settings.views.HeapWalkerBiggestObjectsConfig;
import com.zendeno.frontend.ui.ValueFormatter;
import com.zendeno.frontend.views.card.ValueFormat;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTree;

public class ClassTreeView extends ReferenceCellRenderer2 {
    /**
     * Shared with the ObjectNode tooltip; always one decimal, so 12.345 prints as "12.3" and 0.04
     * as "0.0".
     */
    public static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#0.0");

    private final static int COLUMN_COUNT=4;

    private static final int NAME_COLUMN = 0;

    private static final int LABEL_COLUMN = 1;

    private static final int PERCENT_COLUMN = 2;

    private static final int COUNT_COLUMN = 3;

    private SizeBarModel sizeBar;

    private CutoffRenderer cutoffRenderer=new CutoffRenderer();

    public ClassTreeView(BaseTreeView owner, AbstractReferenceView v){
    	super(owner, v, COLUMN_COUNT);
        
        this.sizeBar=new SizeBarModel();
        
        // One SizeBarModel instance serves every row as the label column's icon, so updateSizeBar
        // must set or clear its object for each row it paints.
        getLabels()[LABEL_COLUMN].setIcon(sizeBar);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus){
        if(value instanceof CutoffNode){
            return cutoffRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,hasFocus);
        }
        return super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row,hasFocus);
    }

    @Override
    protected HeapItem getReference(AbstractReferenceNode node) {
        // Path element 0 is the root, so element 1 is the top-level node of the branch; a row that
        // is itself top-level yields its own reference. The cast requires that node to be an
        // ObjectNode.
        return ((ObjectNode)node.getPath()[1]).getReference();
    }

    @Override
    protected int getLabelIndex() {
        return LABEL_COLUMN;
    }

    @Override
    protected int getIconIndex() {
        return PERCENT_COLUMN;
    }

    @Override
    protected int getDetailsIndex() {
        return COUNT_COLUMN;
    }

    @Override
    protected void updateCell(AbstractReferenceNode node) {
        updateSizeBar(node);
        super.updateCell(node);
    }

    private void updateSizeBar(AbstractReferenceNode node) {
        HeapItem item = node.getReference();
        HeapWalkerBiggestObjectsConfig settings = getSettings();
        // Because the renderer is reused across rows, the else branch must clear both the bar
        // object and the text; otherwise a hidden or unvisited row would show the previous row's
        // values.
        if (settings.isShowRetainedSizeBar() && node.isVisited()){
            long total;
            long size;

            if (settings.getPercentageBase() == ObjectRootMode.TOP_LEVEL_OBJECT){
                total = getReference(node).getRetainedSize();
            }else
                total=getSession().getView().getHeapWalker().getSnapshotSet().getTotalSize();

            sizeBar.setObject(item);
            sizeBar.setTotal(total);

            StringBuffer b=new StringBuffer();
            size=item.getRetainedSize();
            ValueFormatter.format(b, size, ValueFormat.SIZE, settings.getScale());
            // A zero total skips the percentage rather than dividing by zero; with size 250 and
            // total 1000 the text reads "<formatted size> (25.0%) ".
            if (total > 0){
                b.append(" (");
                String percent=PERCENT_FORMAT.format(100.0*size/total);
                b.append(percent);
                b.append("%)");
            }
            b.append(' ');
            getTexts()[0]=b.toString();
        }else {
            sizeBar.setObject(null);
            getTexts()[0] = "";
        }
    }

    private HeapWalkerBiggestObjectsConfig getSettings() {
        return getSession().getView().getHeapWalker().getModel().getSession().getHeapWalkerBiggestObjectsView();
    }

    @Override
    protected boolean isIncoming() {
        return true;
    }
}
