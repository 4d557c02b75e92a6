/*
 * Shows each thread's state history as one row of a chart. Thread infos from the parent threads
 * view are merged into allItems, which is kept in order of thread start time and indexed by id in
 * threadsById. A filtered copy, visibleItems, backs both the chart and the row list, with status
 * and name criteria coming from the liveness filter panel. minTime and maxTime bound the shown
 * span, measured as thread times divided by 10000. saveState and loadState carry the series and
 * span through a snapshot.
 */
package com.zendeno.frontend.threads;

import com.app.ui.menu.MenuBuilder;
import com.app.ui.menu.ToolBarBuilder;
import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.frontend.SessionWindow;
import com.zendeno.frontend.FrontendSessionController;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.chart.AbstractGraphPanel;
import com.zendeno.frontend.chart.BookmarkManager;
import com.zendeno.frontend.chart.RefreshableListModel;
import com.zendeno.frontend.settings.ThreadHistorySettingsDialog;
import com.zendeno.frontend.settings.ViewSettingsDialog;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.settings.views.ThreadsHistoryConfig;
import com.zendeno.frontend.views.ThreadsView;
import com.zendeno.frontend.views.ViewRegistry;
import com.zendeno.frontend.trace.BookmarkSupport;
import com.zendeno.frontend.views.threads.actions.ThreadAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.swing.ListModel;
import javax.swing.SwingUtilities;

public class ThreadHistoryView extends AbstractGraphPanel<SessionWindow, ThreadStateGraph>
        implements ViewRegistry {

    private static final String VIEW_ID = "zendeno.views.threads.history";

    private static final ThreadsHistoryConfig DEFAULT_CONFIG = new ThreadsHistoryConfig();

    private RefreshableListModel allItems = new RefreshableListModel();
    private RefreshableListModel visibleItems = new RefreshableListModel();
    private LivenessFilter filterPanel;
    private int minTime;
    private int maxTime;
    /**
     * Entries are never removed here except on reset, so a thread id that drops out of allItems
     * and returns gets its old series back.
     */
    private Map<Long, ThreadSeries> threadsById = new HashMap();
    private ThreadRowList listView;
    private MouseListener popupListener;
    private ThreadPopupMenu popupMenu;

    public ThreadHistoryView(ThreadsView view) {
        super(view);
        initialize("Thread History");
    }

    public void reset() {
        super.reset();
        allItems.removeAllElements();
        visibleItems.removeAllElements();
        getChartWidget().clear();
        threadsById.clear();
        filterPanel.reset();
        // These are sentinels: the first merge lowers minTime through Math.min, and any thread
        // with samples raises maxTime from -1.
        minTime = Integer.MAX_VALUE;
        maxTime = -1;
    }


    public String getViewId() {
        return VIEW_ID;
    }

    public void clearHover() {
        listView.clearHover();
    }

    public synchronized void refreshThreads() {
        // This refresh covers the case where filtering leaves the list unchanged, because
        // rebuildVisibleItems then returns without refreshing.
        visibleItems.refresh();
        rebuildVisibleItems();
        getChartWidget().refreshView();
    }

    protected String getDisplayName() {
        return "ThreadHistory";
    }

    @Override
    public void refresh() {
        super.refresh();
        FrontendSessionController controller = getFrontend().getSessionController();
        // Live data is requested only from a connected session that is neither frozen nor a loaded
        // snapshot.
        if (controller.isConnected() && !controller.isFrozen() && !controller.isSnapshot()) {
            requestData();
            controller.requestThreadDescriptions();
        }
    }

    /** Thread states come with the telemetry data of the session. */
    private void requestData() {
        getFrontend().getSessionController().requestTelemetry();
    }

    public ThreadsHistoryConfig getViewConfig() {
        ProfilingSession settings = getFrontend().getSession();
        // Without session settings, a single shared default config is returned.
        if (settings == null) {
            return DEFAULT_CONFIG;
        }
        return settings.getThreadHistoryViewConfig();
    }

    protected BookmarkManager createBookmarkManager() {
        return new BookmarkSupport(this);
    }

    public ListModel getVisibleItems() {
        return visibleItems;
    }

    public int getMinTime() {
        return minTime;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public boolean isViewEnabled(String viewId) {
        // monitorHistory counts only when monitor tooltips are enabled, and any of the three ids
        // counts only while this panel is showing.
        return (viewId.equals("threads")
                || viewId.equals("telemetry")
                || (viewId.equals("monitorHistory") && getViewConfig().isMonitorToolTips()))
                && isShowing();
    }

    public void saveState(Snapshot snapshot) {
        snapshot.setStartTime(minTime);
        snapshot.setEndTime(maxTime);
        List<ThreadSeries> list = snapshot.getThreads();
        for (Enumeration e = allItems.elements(); e.hasMoreElements(); ) {
            list.add((ThreadSeries) e.nextElement());
        }
    }

    public void loadState(Snapshot snapshot) {
        // For XML snapshots, no series are read and minTime is left as it is. Only maxTime is set,
        // to the session uptime divided by 10000.
        if (snapshot.isXmlFormat()) {
            maxTime = (int)(getFrontend().getSessionController().getUptime() / 10000);
            return;
        }
        minTime = snapshot.getStartTime();
        maxTime = snapshot.getEndTime();
        // Series are appended in stored order. allItems stays sorted for findInsertIndex because
        // saveState writes them in allItems order.
        for (ThreadSeries threadSeries : snapshot.getThreads()) {
            threadsById.put(threadSeries.getThread().getThreadId(), threadSeries);
            allItems.addElement(threadSeries);
        }
    }

    public synchronized void updateThreads() {
        // The parent tabs must be a ThreadsView.
        ThreadsView threadsView = (ThreadsView) getParentTabs();
        Set<ThreadInfo> threadInfos = threadsView.getThreadInfos();
        mergeThreads(threadInfos);
        // The chart span, list refresh and layout run on the event thread after the merge, using
        // minTime and maxTime as they are when the runnable runs.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getChartWidget().setTotalSpan(maxTime - minTime);
                visibleItems.refresh();
                getChartWidget().refreshLayout();
            }
        });
    }

    public void mergeThreads(Set<ThreadInfo> threadInfos) {
        // minTime is taken only during a merge into an empty list, so threads that start later
        // never move the chart's start. Example: a start time of 25000 gives 25000 / 10000 = 2,
        // which becomes minTime if it is smaller.
        boolean firstMerge = allItems.size() == 0;
        for (ThreadInfo threadInfo1 : threadInfos) {
            ThreadSnapshot threadInfo = (ThreadSnapshot)threadInfo1;
            Long id = threadInfo.getThreadId();
            if (firstMerge) {
                minTime = Math.min((int) (threadInfo.getThreadStartTime() / 10000L), minTime);
            }
            int[] samples = threadInfo.getDurations();
            if (samples.length > 0) {
                // Only threads with samples count. maxTime becomes the largest of itself, the end
                // time divided by 10000, and the last sample. For example, end time 120000 and
                // last sample 15 give max(12, 15) = 15.
                maxTime = Math.max(Math.max((int) (threadInfo.getThreadEndTime() / 10000), maxTime),
                                   samples[samples.length - 1]);
            }
            ThreadSeries existingItem = threadsById.get(id);
            // A known id keeps its series object, so list identity and any selection flag carry
            // over.
            if (existingItem != null) {
                // A known id keeps its series; the thread snapshot is swapped, so the contains
                // check below finds it, and a series that had left allItems is put back.
                existingItem.setThread(threadInfo);
                if (!allItems.contains(existingItem)) {
                    allItems.insertElementAt(existingItem, findInsertIndex(existingItem));
                }
            } else {
                ThreadSeries newItem = new ThreadSeries(threadInfo);
                allItems.insertElementAt(newItem, findInsertIndex(newItem));
                threadsById.put(id, newItem);
            }
        }

        // Drops series whose current thread object is not in the incoming set. The i-- keeps the
        // index on the element that slid into the removed slot.
        for (int i = 0; i < allItems.getSize(); i++) {
            ThreadSeries item = (ThreadSeries) allItems.get(i);
            if (!threadInfos.contains(item.getThread())) {
                allItems.remove(i);
                i--;
            }
        }
        rebuildVisibleItems();
    }

    private void rebuildVisibleItems() {
        // Builds the filtered list in allItems order. It is swapped in only if its length or an
        // element's identity differs, so an unchanged result causes no list changes.
        List<ThreadSeries> newVisibleItems = new ArrayList<ThreadSeries>();
        int count = allItems.getSize();
        for (int i = 0; i < count; i++) {
            ThreadSeries entry = (ThreadSeries) allItems.getElementAt(i);
            if (!matchesStatusFilter(entry)) {
                continue;
            }
            if (!matchesNameFilter(entry)) {
                continue;
            }
            newVisibleItems.add(entry);
        }
        boolean changed = newVisibleItems.size() != visibleItems.size();
        if (!changed) {
            for (int i = 0; i < newVisibleItems.size(); i++) {
                // The comparison is by identity because series objects are reused across merges.
                if (newVisibleItems.get(i) != visibleItems.get(i)) {
                    changed = true;
                    break;
                }
            }
        }

        if (!changed) {
            return;
        }

        visibleItems.removeAllElements();
        for (ThreadSeries item : newVisibleItems) {
            visibleItems.addElement(item);
        }
        visibleItems.refresh();
    }

    private boolean matchesNameFilter(ThreadSeries entry) {
        String name = entry.getThread().getThreadName();
        Matcher[] patterns = filterPanel.getNameMatchers();
        // A null matcher array means no name filter. Otherwise a thread passes only if some
        // non-null matcher matches its whole name. An array holding only nulls therefore hides
        // every thread.
        if (patterns == null) {
            return true;
        }
        boolean visible = false;
        for (Matcher pattern : patterns) {
            if (pattern == null) {
                continue;
            }
            pattern.reset(name);
            if (pattern.matches()) {
                visible = true;
                break;
            }
        }
        return visible;
    }

    private boolean matchesStatusFilter(ThreadSeries entry) {
        // Threads with an end time of zero or more are hidden when the status is 1, and those with
        // a negative end time when it is 2. Any other status shows both.
        boolean isSelected = entry.getThread().getThreadEndTime() >= 0;
        int state = filterPanel.getStatusFilter();
        return isSelected && state != 1
                || !isSelected && state != 2;
    }

    protected ThreadStateGraph createChartWidget() {
        return new ThreadStateGraph(this);
    }

    protected ViewSettingsDialog createSettingsDialog() {
        return new ThreadHistorySettingsDialog(getFrontend());
    }

    protected void buildComponents() {
        // Popup triggers arrive on press or release depending on the platform, so all three events
        // are checked and showPopup ignores the rest.
        popupListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            public void mouseClicked(MouseEvent e) {
                showPopup(e);
            }
        };
        super.buildComponents();
        filterPanel = new LivenessFilter(this);
        listView = new ThreadRowList(this);
        popupMenu = new ThreadPopupMenu(this);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger()) {
            return;
        }
        Point mousePoint = e.getPoint();
        int row = getChartWidget().rowAt(mousePoint);
        // A point outside every row gives a negative index and opens no menu.
        if (row < 0) {
            return;
        }
        ThreadSeries series = getChartWidget().getItem(row);
        // The row is marked selected and positioned before the menu opens. The menu clears this
        // selection when it hides.
        series.setSelected(true);
        getChartWidget().positionRow(row);
        popupMenu.setSelectedThread(series);
        popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
    }

    protected void layoutComponents() {
        super.layoutComponents();
        getTopPanel().add(filterPanel, BorderLayout.NORTH);
        // The row list lies on the chart's overlay and shows the same visibleItems model as the
        // chart.
        getChartWidget().getOverlayPanel().add(listView);
        listView.setModel(visibleItems);
    }

    public int getRecordedCount() {
        return getFrontend().getRecordedValueCount();
    }

    protected void afterBuild() {
        super.afterBuild();
        addMouseListener(new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                listView.clearHover();
            }
        });
    }

    protected void configureMenu(MenuBuilder builder) {
        super.configureMenu(builder);
        builder.createItemLast(getFilterAction(), MenuBuilder.PRIORITY_LOW);
        builder.addSeparatorLast(MenuBuilder.PRIORITY_LOW);
    }

    protected void configureToolBar(ToolBarBuilder builder) {
        super.configureToolBar(builder);
        builder.createButtonLast(getFilterAction(), ToolBarBuilder.LOW);
    }

    private ThreadAction getFilterAction() {
        return ((ThreadsView) getParentTabs()).getGraphFilter();
    }

    public MouseListener getMouseListener() {
        return popupListener;
    }

    protected void addInfoRows(List<ToolItem> items) {
        super.addInfoRows(items);
        items.add(new ToolItem("Show threads", filterPanel.getStatusText()));
        String nameFilter = filterPanel.getNameFilterText();
        // The filtered-names row is added only when the name filter text is not empty.
        if (! nameFilter.equals("")) {
            items.add(new ToolItem("Filtered names", nameFilter));
        }
    }

    // Binary search over allItems, which is kept sorted by thread start time.
    private int findInsertIndex(ThreadSeries series) {
        // Returns the index of a series with an equal start time if one is found, otherwise the
        // first slot whose start time is larger. For example, with starts [10, 20, 30] and 25: mid
        // 1 moves low to 2, and mid 2 moves high to 1, so 2 is returned.
        long seriesStartTime = series.getThread().getThreadStartTime();
        int low = 0;
        int high = allItems.size() - 1;

        while (low <= high) {
            int mid = (low + high) / 2;
            ThreadSeries midEntry = (ThreadSeries) allItems.getElementAt(mid);
            long midStartTime = midEntry.getThread().getThreadStartTime();

            if (midStartTime < seriesStartTime) {
                low = mid + 1;
            } else if (midStartTime > seriesStartTime) {
                high = mid - 1;
            } else {
                return mid;
            }
        }

        return low;
    }
}
