/*
 * Histogram of call durations for one method, drawn by the HistogramView base. setMethodData
 * stores the SlotStats, derives the total duration and triggers a redraw. computeMaxHeight then
 * groups the slots into equal-width bins, counting each slot for the owner's thread-status filter.
 * The log-scale flag comes from the owner's view configuration and is false while none is
 * available.
 */
package com.zendeno.frontend.methodstats;

import com.jidesoft.swing.DefaultOverlayable;
import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.SlotStats;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.chart.HistogramView;
import com.zendeno.frontend.settings.views.MethodDistributionConfig;

import java.util.List;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DistributionGraphPanel extends HistogramView<SessionWindow> {
    private static final int DEFAULT_GAP = 1;

    private MethodDistributionGraph owner;
    private SlotStats method;

    private long totalDuration;

    public DistributionGraphPanel(MethodDistributionGraph owner) {
        super(owner);
        this.owner = owner;
        init();
    }

    /**
     * Three columns, so getFirstColumn gives 1 and getContentWidth gives 2.
     */
    public int getColumnCount() {
        return 3;
    }

    protected int getFirstColumn() {
        return getColumnCount() - 2;
    }

    protected int getContentWidth() {
        return getColumnCount() - 1;
    }

    public boolean isLogScale2() {
        return false;
    }

    @Override
    protected boolean isLogScale() {
        MethodDistributionConfig config = owner.getViewConfig();
        return config != null ? config.isDistributionEnabled() : false;
    }

    @Override
    protected JPanel createOverlayPanel(JPanel wrapper) {
        DefaultOverlayable overlayable = new DefaultOverlayable(wrapper);
        overlayable.addOverlayComponent(new JLabel("Call duration"), 0);
        return overlayable;
    }

    protected void addGlue(Box box) {
        box.add(Box.createHorizontalGlue());
    }

    /**
     * The total is the largest slot offset plus the method's call count, e.g. offsets 0, 10 and 40
     * with count 7 give 47.
     */
    public void setMethodData(SlotStats method) {
        this.method = method;
        long max = 0;
        for(SlotStats.Slot slot : method.getSlots()) {
            max = Math.max(max, slot.getOffset() / DEFAULT_GAP);
        }
        totalDuration = max + method.getCount();
        refreshChart();
    }

    @Override
    protected boolean shouldShowLabels() {
        // Labels are shown only for cells narrower than 15 (in getCellWidth units).
        return getCellWidth() < 15;
    }

    @Override
    protected int computeMaxHeight(List<Bin> bins) {
        // Without a method only the minimum height 20 is returned and no bins are added.
        if(method == null) {
            return 20;
        }
        // Height scales with the call count: count 100 at 2 pixels per unit gives 50, and the bin
        // width becomes 50 * 2 = 100; small counts are lifted to 20.
        int maxValue = Math.max(20, (int)(method.getCount() / DEFAULT_GAP / getPixelsPerUnit()));
        double width = maxValue * getPixelsPerUnit();
        Bin currentBin = null;
        // The thread status chosen in the statistics table decides which part of each slot's count
        // is added.
        ThreadStatus2 selectedStatus = owner.getView().getThreadFilter();
        // slots are grouped into consecutive bins of equal width
        for (SlotStats.Slot slot : method.getSlots()) {
            long offset = slot.getOffset() / DEFAULT_GAP;
            int count = slot.countFor(selectedStatus);

            // A slot at or past the current bin's end starts a new bin aligned to a multiple of the
            // width. This assumes slots come in ascending offset order.
            if(currentBin == null || currentBin.getEnd() <= offset) {
                // With width 20, offset 45 gives 45 / 20 * 20 = 40 and a bin [40, 60); offset 55
                // then joins it, and offset 60 opens [60, 80).
                long binOffset = offset / (int)width * (int)width;
                currentBin = new Bin(binOffset, binOffset + (int)width);
                bins.add(currentBin);
            }
            currentBin.count += count;
        }
        return maxValue;
    }

    @Override
    protected int getTotalDuration() {
        // 0 until setMethodData has run; afterwards the long total narrowed to int.
        if(method == null) {
            return 0;
        }
        return (int)totalDuration;
    }

    @Override
    public int getMinimum() {
        return 0;
    }

    @Override
    protected String getTitle() {
        return "Invocation count";
    }
}
