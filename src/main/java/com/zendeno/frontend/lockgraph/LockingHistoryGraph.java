/*
 * Shows a locking history as a graph of monitor entries: the user steps between event times, and
 * the graph shows the entries that overlap the selected time range. Entries arrive through
 * refreshData or setEvents and are kept sorted by start time in events. refreshData collects their
 * start times and finite end times into allTimes, and interestTimes holds the same times for only
 * those entries that touch marked threads or monitors. Navigation moves selectionStart and
 * selectionEnd over one of these sorted sets, and updateVisibleEvents copies the overlapping
 * entries into the inherited data list. refreshAsync then updates buttons and counters on the
 * event thread, and lock2, exposed through getLock, guards this shared state.
 */
package com.zendeno.frontend.lockgraph;

import com.ui.widgets.DialogKeyBinder;
import com.welneria.obf.graph.base.Node2;
import com.welneria.graph.view.Figure;
import com.zendeno.core.comm.messages.ObjectListMessage;
import com.zendeno.core.comm.messages.ProfilerDumpResponse;
import com.zendeno.core.heapdump.MonitorEntry;
import com.zendeno.core.timeline.Snapshot;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.config.WarningType;
import com.zendeno.frontend.ui.DurationFormat;
import com.zendeno.frontend.ui.ToolItem;
import com.zendeno.frontend.nodeactions.MarkNodesAction;
import com.zendeno.frontend.nodeactions.MoveToEventAction;
import com.zendeno.frontend.nodeactions.RemoveMarkAction;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class LockingHistoryGraph extends MonitorGraphView  
{
    /**
     * Static, so the note about events of interest is shown once per run across all graphs;
     * markThreads sets it after the first marking.
     */
    private static boolean showedInterestWarning;
    
    /**
     * One map of four navigation actions per scope, filled by createButtons from the constructor;
     * updateScopeButtons enables each one from the counts of times on either side of the
     * selection.
     */
    private EnumMap<EventScope, EnumMap<NavigationButton, MoveToEventAction>> buttonsByScope = 
        new EnumMap<EventScope, EnumMap<NavigationButton,MoveToEventAction>>(EventScope.class);
    /**
     * Selection bounds, in the same time units as the entries; -1 means nothing is selected yet,
     * which refreshData checks before picking the first event itself. A single event is selected
     * when start equals end, and because these are boxed Longs, the code compares them with
     * equals.
     */
    private Long selectionStart = -1L;
    private Long selectionEnd = -1L;
    private final Object lock2 = new Object();
    
    /**
     * Replaced as a whole by refreshData and setEvents, and sorted by start time in both.
     */
    private List<MonitorEntry> events = new ArrayList<MonitorEntry>();
    /**
     * Distinct start times plus every end time below Long.MAX_VALUE; entries ending at
     * Long.MAX_VALUE add no end stop, so navigation never lands on that value.
     */
    private SortedSet<Long> allTimes = new TreeSet<Long>();
    /**
     * Keys of marked threads and monitors; when empty, range selections are not filtered and
     * interestTimes stays empty.
     */
    private Set<EventKey> markedNodes = new HashSet<EventKey>();
    private SortedSet<Long> interestTimes = new TreeSet<Long>();
    
    // **************** section: Actions ****************

    private MarkNodesAction navigationAction = new MarkNodesAction(this);
    private RemoveMarkAction interestAction = new RemoveMarkAction(this);
    
    
    // **************** section: Service methods ****************
    
    public enum Side { LEFT, RIGHT };
    
    
    /**
     * What scope of events the events an event navigation button navigates to.
     */
    public enum EventScope {
        /**
         * getTimes maps ALL to allTimes and INTEREST to interestTimes.
         */
        ALL(512, "", "No events have been recorded", "Event", new Color(0, 0, 200)),
        INTEREST(640, " in the events of interest", "no nodes of interest have been marked", 
            "Event involving nodes of interest", new Color(200, 0, 0));
        
        private int code;
        private String suffix;
        private String emptyMessage;
        private String label;
        private Color color;
        EventScope(int code, String suffix, String emptyMessage, String label, Color color) {
            this.code = code;
            this.suffix = suffix;
            this.emptyMessage = emptyMessage;
            this.label = label;
            this.color = color;
        }
        public int getCode() {
            return code;
        }
        public String getSuffix() {
            return suffix;
        }
        public String getEmptyMessage() {
            return emptyMessage;
        }
        public String getLabel() {
            return label;
        }
        public Color getColor() {
            return color;
        }
    }
    
    /**
     * side chooses selectPrevious or selectNext in navigate, and end makes the step jump to the
     * first or last time instead of the neighbouring one.
     */
    public enum NavigationButton {
        LEFT_END(Side.LEFT, true, KeyEvent.VK_HOME, "first", "beginning"),
        LEFT(Side.LEFT, false, KeyEvent.VK_LEFT, "previous", "left"),
        RIGHT(Side.RIGHT, false, KeyEvent.VK_RIGHT, "next", "right"),
        RIGHT_END(Side.RIGHT, true, KeyEvent.VK_END, "last", "end");
        
        private Side side;
        private boolean end;
        private int keyCode;
        private String name;
        private Icon icon;
                
        NavigationButton(Side side, boolean end, int keyCode, String name, String iconName) {
            this.side = side;
            this.end = end;
            this.keyCode = keyCode;
            this.name = name;
            // The icon is loaded once per constant when the enum initializes, from a name such as
            // navigate_left_16.png.
            this.icon = FrontendApplication.loadIcon("navigate_" + iconName + "_16.png");
        }
        public Side getSide() {
            return side;
        }
        public String getName() {
            return name;
        }
        public int getKeyCode() {
            return keyCode;
        }
        public boolean isEnd() {
            return end;
        }
        public Icon getIcon() {
            return icon;
        }              
    }
    
    
    // **************** section: Service methods ****************
    
    public LockingHistoryGraph(LockingHistoryGraphView parent)
    {
        super(parent);
        createButtons();
        setToolbar(new LockingHistoryToolbar(this));
        setInteractive(true);
    }
    
    /**
     * Binds all eight actions (two scopes times four buttons) with Swing's
     * WHEN_ANCESTOR_OF_FOCUSED_COMPONENT condition, so their keys act while focus is anywhere
     * inside the component.
     */
    public void addButtons(JComponent component) {
        for (EnumMap<NavigationButton, MoveToEventAction> map : buttonsByScope.values()) {
            for (MoveToEventAction action : map.values()) {
                DialogKeyBinder.bind(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, component, action);
            }
        }
    }
    
    public EnumMap<NavigationButton, MoveToEventAction> getButtons(EventScope scope) {
        return buttonsByScope.get(scope);
    }

    /** The locking history view that shows this graph. */
    public LockingHistoryGraphView getGraphModel() {
        return (LockingHistoryGraphView) getOwnerView();
    }

    /** Marked threads and monitors are drawn in this color. */
    private static final Color markedNodeColor = colorAmber;
    private static final Color threadNodeColor = colorPaleBlue;
    private static final Color monitorNodeColor = colorLightGray;

    /**
     * Linear scan that returns the first entry for the thread whose half-open interval [time,
     * endTime) holds the given time. For example, an entry from 100 to 150 matches at 100 and at
     * 149 but not at 150. A blocked entry gives a BLOCKED group and any other gives WAITING; null
     * means no entry matches.
     */
    public EventGroup findEventAt(Long threadId, long time) {
        for (MonitorEntry entry:events) {
            if (entry.getWaitingThreadId().equals(threadId) && entry.getTime() <= time && entry.getEndTime() > time) {
                return new EventGroup(entry.isBlocked() ? MonitorState.BLOCKED : MonitorState.WAITING, entry);
            }
        }
        return null;
    }

    
    // **************** section: Refreshing ****************

    /**
     * Clear all events and selections. 
     */
    @Override
    public void reset() {
        super.reset();
        // Clearing under the lock means the refresh runnable, which takes the same lock, sees
        // either the old state or the fully cleared one.
        synchronized (lock2) {
            markedNodes.clear();
            data.clear();
            events.clear();
            allTimes.clear();
            interestTimes.clear();
            selectionStart = selectionEnd = -1L;
        }
        refreshAsync();
    }


    @Override
    public void refreshData(ObjectListMessage listMessage) {
        // The message must be a ProfilerDumpResponse; any other type fails here with
        // ClassCastException.
        ProfilerDumpResponse dumpResponse = (ProfilerDumpResponse)listMessage;
        startTime = dumpResponse.getLastTime();
        synchronized (lock2) {
            Iterator<MonitorEntry> iterator2 = events.iterator();
            while (iterator2.hasNext()) {
                MonitorEntry entry = iterator2.next();
                if (entry.getDurationValue() == Integer.MAX_VALUE) {
                    iterator2.remove();
                }
            }
            events.clear();
            // events was just emptied, so after this call it holds only this dump's entries.
            dumpResponse.collectDumps(events, true);
            // Sorting by start time keeps updateVisibleEvents and findEventAt scanning in time
            // order; entries with equal starts keep their dump order, since Collections.sort is
            // stable.
            Collections.sort(events, new Comparator<MonitorEntry>() {
                public int compare(MonitorEntry o1, MonitorEntry o2) {
                    return Long.compare(o1.getTime(), o2.getTime());
                }
            });
            // allTimes is added to here but not cleared, so stops from earlier dumps stay until
            // reset empties it.
            for (MonitorEntry entry: events) {
                allTimes.add(entry.getTime());
                if (entry.getEndTime() < Long.MAX_VALUE) {
                    allTimes.add(entry.getEndTime());
                }
            }

            // interestTimes is derived from events, so it must be rebuilt after events is
            // replaced.
            updateInterestTimes();
            
            // if previously empty, select first event ourselves
            if (selectionStart == -1) {
                selectNext(allTimes, false);
                rebuildGraph();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        getGraphModel().refreshView();
                    }
                });
            } 
            else {
                // An existing selection is kept as it is; only the counters, buttons and owner
                // controls are refreshed.
                refreshAsync();
                getGraphModel().rebuildControls();
            }

        }
    }

    @Override
    public void afterExport(PrintWriter pw, File file) {
        // Runs the inherited export step only for a single-point selection, not for a range.
        if (selectionEnd.equals(selectionStart)) {
            super.afterExport(pw, file);
        }
    }


    // **************** section: MonitorGraphView overrides ****************
    
    @Override
    protected String getGraphName() {
        return "Locking history graph";
    }
    
    
    private void createButtons() {
        for (EventScope scope : EventScope.values()) {
            EnumMap<NavigationButton, MoveToEventAction> map = createScopeButtons(scope);
            buttonsByScope.put(scope, map);
        }
    }
    
    // **************** section: Moving ****************

     
    private EnumMap<NavigationButton, MoveToEventAction> createScopeButtons(EventScope scope) {
        EnumMap<NavigationButton, MoveToEventAction> map = new EnumMap<NavigationButton, MoveToEventAction>(NavigationButton.class);
        for (NavigationButton navigationButton : NavigationButton.values()) {
            MoveToEventAction action = new MoveToEventAction(this, scope, navigationButton);
            map.put(navigationButton, action);
        }
        return map;
    }
    
    /**
     * Steps within the set for the scope: LEFT goes to the latest time before selectionStart,
     * LEFT_END to the first, RIGHT to the earliest time after selectionEnd, and RIGHT_END to the
     * last. If no step is possible, the selection is unchanged but the graph is still rebuilt, and
     * the refresh and scrolling happen after the lock is released.
     */
    public void navigate(EventScope scope, NavigationButton navigationButton) {
        synchronized (lock2) {
            SortedSet<Long> times = getTimes(scope);
            if (navigationButton.getSide() == Side.LEFT) {
                selectPrevious(times, navigationButton.isEnd());
            } else {
                selectNext(times, navigationButton.isEnd());
            }
            rebuildGraph();
        }
        refreshAsync();
        fireSelectionChanged();
    }

    private void fireSelectionChanged() {
        // Scrolls the timeline to the new start; navigate and selectEvent call this, but
        // setSelection alone does not.
        TimeLineRenderer view = getGraphModel().getTimeLineRenderer();
        view.scrollToTime(selectionStart);
        view.resetSelection();
    }
    
    // **************** section: Number of events ****************

    public SortedSet<Long> getTimes(EventScope scope) {
        switch (scope) {
        case ALL:
            return allTimes;
        case INTEREST:
            return interestTimes;
        default:
            throw new RuntimeException(scope.toString());                
        }
    }
    
    private int countEvents(EventScope scope) {
        return getTimes(scope).size();
    }    
    

    // **************** section: Selection index ****************
        
    private int selectionIndex(EventScope scope) {
        // Counts the times strictly before selectionStart, which is its zero-based index when it
        // is in the set; for times {10, 20, 30} and a start of 20, the result is 1.
        return getTimes(scope).headSet(selectionStart).size();
    }
    
    private boolean isSelectionExact(EventScope scope) {
        // True only for a point selection that lands on a time of this scope; an ALL stop that is
        // not an interest time gives false for INTEREST, so describeScope shows before and after
        // counts for it.
        return selectionStart.equals(selectionEnd) && getTimes(scope).contains(selectionStart);
    }
    
    // **************** section: Select and refresh ****************
    
    public long getSelectionStart() {
        return selectionStart;
    }

    public Long getSelectionEnd() {
        return selectionEnd;
    }
    
   
    /**
     * Unlike selectId, this also scrolls the timeline to the chosen time.
     */
    public void selectEvent(long time) {
        setSelection(time, time);
        fireSelectionChanged();
    }

    /**
     * Start and end are stored without being checked against each other. The visible entries are
     * rebuilt under the lock, and the graph is rebuilt after the lock is released.
     */
    public void setSelection(long start, long end) {
        synchronized (lock2) {
            this.selectionStart = start;
            this.selectionEnd = end;
            updateVisibleEvents();
            refreshAsync();
        }
        rebuildGraph();        
    }

    public Object getLock() {
        return lock2;
    }

    /**
     * When forward is true, this jumps to the last time, and SortedSet.last throws on an empty
     * set. Otherwise it takes the first time strictly after selectionEnd (tailSet of end + 1); for
     * times {10, 20, 30} and an end of 20, that is 30. When nothing follows, it returns before
     * touching the selection or the visible entries.
     */
    private void selectNext(SortedSet<Long> source, boolean forward) {
        synchronized (lock2) {        
            if (forward) {
                selectionStart = source.last();
            } else {
                SortedSet<Long> filtered = source.tailSet(selectionEnd + 1);
                if (filtered.size() == 0) {
                    return;
                } else {
                    selectionStart = filtered.first();
                }                
            }
            selectionEnd = selectionStart;
            updateVisibleEvents();
            refreshAsync();
        }
    }

    /**
     * When back is true, this jumps to the first time, which needs a non-empty set. Otherwise it
     * takes the greatest time strictly below selectionStart; for times {10, 20, 30} and a start of
     * 20, that is 10. When nothing precedes, the selection stays as it is.
     */
    private void selectPrevious(SortedSet<Long> source, boolean back) {
        synchronized (lock2) {
            if (back) {
                selectionStart = source.first();
            } else {
                SortedSet<Long> filtered = source.headSet(selectionStart);
                if (filtered.size() == 0) {
                    return;
                } else {
                    selectionStart = filtered.last();
                }                
            }
            selectionEnd = selectionStart;
            updateVisibleEvents();
            refreshAsync();
        }
    }

    
    // **************** section: Instance methods ****************

    private void refreshAsync() {        
        // update display on AWT event thread
        FrontendApplication.runOnEventThread(new Runnable() {
            // Runs on the event thread holding lock2, so both scopes' controls and the timeline's
            // current event read one consistent selection and set of times.
            public void run() {
                synchronized (lock2) {
                    updateScopeButtons(EventScope.ALL);
                    updateScopeButtons(EventScope.INTEREST);
                    getGraphModel().getTimeLineRenderer().refreshCurrentEvent();
                }
            }
        });
    }
    
    /**
     * countBefore counts times below selectionStart and countAfter counts times above
     * selectionEnd. For times {10, 20, 30} and selection 20..20, each count is 1; for the unset
     * selection -1..-1, the before count is 0 and every time counts as after.
     */
    private void updateScopeButtons(EventScope eventScope) {
                
        SortedSet<Long> times = getTimes(eventScope);
        int countBefore = times.headSet(selectionStart).size();
        int countAfter = times.tailSet(selectionEnd + 1).size();        
        
        getGraphModel().getGraphPanel().updateEvent(
            eventScope, 
            selectionIndex(eventScope),
            countEvents(eventScope), 
            isSelectionExact(eventScope),
            countBefore,
            countAfter,
            selectionStart,
            selectionEnd);
        
        // The step and jump buttons on one side share a condition, since each has a target exactly
        // when some time lies on that side.
        EnumMap<NavigationButton, MoveToEventAction> buttons = buttonsByScope.get(eventScope);
        buttons.get(NavigationButton.LEFT_END).setEnabled(countBefore > 0);
        buttons.get(NavigationButton.LEFT).setEnabled(countBefore > 0);
        buttons.get(NavigationButton.RIGHT).setEnabled(countAfter > 0);
        buttons.get(NavigationButton.RIGHT_END).setEnabled(countAfter > 0);
    }

    /**
     * Callers shown here hold lock2 while calling; the result replaces the inherited data list.
     */
    private void updateVisibleEvents() {
        
        data.clear();

        // One key serves every lookup; matchesMarked overwrites it with set before each contains.
        EventKey eventKey = new EventKey();
        
        for (MonitorEntry entry : events) {
            // An entry overlaps when it starts at or before the selection end and ends after the
            // selection start. For selection 100..200, entries 150..300 and 200..250 are visible,
            // but an entry 50..100 is not, since it ends exactly at the start.
            boolean visible = entry.getTime() <= selectionEnd && entry.getEndTime() > selectionStart; // overlap
            
            // filter for markedNodes (if nothing is marked, show all)
            visible = visible && (
                selectionEnd.equals(selectionStart)
                || markedNodes.isEmpty()
                || matchesMarked(eventKey, entry));
            
            // The marked-node filter above narrows only range selections, so a point selection
            // shows every overlapping entry even while nodes are marked.
            if (visible)
            {
                data.add(entry);
            }
        }
    }

    /**
     * An entry matches when its monitor, its waiting thread or its owning thread is marked; an
     * owning thread id of 0 is never looked up.
     */
    private boolean matchesMarked(EventKey eventKey, MonitorEntry entry) {
        return markedNodes.contains(eventKey.set(EventKey.ItemType.MONITOR, entry.getMonitorId()))
            || markedNodes.contains(eventKey.set(EventKey.ItemType.THREAD, entry.getWaitingThreadId()))
            || (entry.getOwningThreadId() != 0 && markedNodes.contains(eventKey.set(EventKey.ItemType.THREAD, entry.getOwningThreadId())))
            ;
    }

    @Override
    protected boolean isDirty() {
        return true;
    }

    // **************** section: Marking ****************
    
    @Override
    protected void applyLayoutAction(Node2 source, final Collection<Node2> nodes, final Action action) {        
        // invokeAndWait runs the marking on the event thread and blocks until it finishes, and it
        // throws an Error when called from the event thread itself. A MarkNodesAction marks
        // exactly the given nodes, a RemoveMarkAction clears every mark by marking an empty list,
        // and any other action does nothing.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    if (action instanceof MarkNodesAction) {
                        markThreads(nodes);
                    } else if (action instanceof RemoveMarkAction) {
                        markThreads(Collections.<Node2>emptyList());
                    }
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }      
    }
    
    /**
     * Rebuilds the marks from scratch. Each thread and monitor node in the inherited maps is
     * marked and colored amber if it is in nodes, and reset to its type color otherwise; nodes
     * missing from both maps are ignored.
     */
    private void markThreads(Collection<Node2> nodes) {
        markedNodes.clear();
        for (Map.Entry<Long, ?> entry : threadNodes.entrySet()) 
        {
            Figure figure = graph.getFigure((Node2) entry.getValue());
            if (nodes.contains(entry.getValue())) 
            {
                markedNodes.add(new EventKey(EventKey.ItemType.THREAD, entry.getKey()));
                figure.setBackgroundColor(markedNodeColor);
            } else {
                figure.setBackgroundColor(threadNodeColor);
            }
        }
        for (Map.Entry<Long, ?> entry : monitorNodes.entrySet()) 
        {
            Figure figure = graph.getFigure((Node2) entry.getValue());
            if (nodes.contains(entry.getValue())) 
            {
                markedNodes.add(new EventKey(EventKey.ItemType.MONITOR, entry.getKey()));
                figure.setBackgroundColor(markedNodeColor);
            } else {
                figure.setBackgroundColor(monitorNodeColor);
            }
        }                        
        updateInterestTimes();
        
        // Reapplying the unchanged bounds reruns updateVisibleEvents with the new marks and
        // rebuilds the graph.
        setSelection(selectionStart, selectionEnd);
        
        refreshAsync();

        getGraphModel().refreshView();
                
        interestAction.setEnabled(!markedNodes.isEmpty());
        
        if (!showedInterestWarning) {
            FrontendApplication.showSuppressibleMessageAsync(this, "Please note: Events of interest will include events "
                + "where a node of interest vanishes from the graph.\n\nThis means that not all events of interest will have "
                + "any marked nodes, and some may even be completely empty.", JOptionPane.INFORMATION_MESSAGE, WarningType.NODE_OF_INTEREST_MESSAGE);
            showedInterestWarning = true;
        }
    }
    
    /**
     * Applies the same stop rule as allTimes but keeps only matching entries, so an empty
     * markedNodes gives an empty set.
     */
    private void updateInterestTimes() {
        interestTimes.clear();
        EventKey eventKey = new EventKey();
        for (MonitorEntry entry : events) {
            if (matchesMarked(eventKey, entry)) {
                interestTimes.add(entry.getTime());
                if (entry.getEndTime() < Long.MAX_VALUE) {
                    interestTimes.add(entry.getEndTime());
                }
            }
        }
    }

    
    // **************** section: Getter & setter ****************
    
    /** Selects the time of a link in the event popup. */
    public void selectId(long time) {
        setSelection(time, time);
    }

    public MarkNodesAction getNavigationAction() {
        return navigationAction;
    }

    public RemoveMarkAction getInterestAction() {
        return interestAction;
    }
    
    /**
     * describeScope returns null for INTEREST only when interestTimes is empty, since an exact
     * selection needs a member time; in that case the interest line is left out.
     */
    @Override
    public void updateItems(List<ToolItem> objects) {
        super.updateItems(objects);
        objects.add(new ToolItem("Current Event", describeScope(EventScope.ALL, true)));
        String interestText = describeScope(EventScope.INTEREST, false);
        if (interestText != null) {
            objects.add(new ToolItem("Event of interest", interestText));                
        }
    }

    private String formatTime(long time) {
        // Shows the time as a duration since the session's timestamp, at microsecond precision.
        return DurationFormat.formatDuration(time - getOwnerView().getModel().getSessionController().getTimestamp(), true, DurationFormat.TimePrecision.MICROSECONDS);
    }

    /**
     * A point selection on a time of the scope gives its one-based position, such as "<b>2</b> /
     * 3" for 20 in {10, 20, 30}. Any other selection gives counts, such as "1 before / 1 after"
     * for 15..25, or null when the scope has no times.
     */
    private String describeScope(EventScope scope, boolean appendInterval) {
        
        SortedSet<Long> times = getTimes(scope);
        int countBefore = times.headSet(selectionStart).size();
        int countAfter = times.tailSet(selectionEnd + 1).size();        
        int count = countEvents(scope);
        
        StringBuilder sb = new StringBuilder();
        
        if (isSelectionExact(scope)) {            
            sb.append("<b>");
            sb.append(selectionIndex(scope) + 1);
            sb.append("</b> / ");
            sb.append(count);
        } else {
            if (count == 0) {
                return null;
            }
            sb.append(countBefore);
            sb.append(" before / ");
            sb.append(countAfter);
            sb.append(" after");
        }
        // Both bounds must be positive, so the unset -1 selection gets no interval text.
        if (appendInterval && selectionStart > 0 && selectionEnd > 0)
        {        
            if (selectionStart.equals(selectionEnd)) {   
                sb.append("  [at ");
                sb.append(formatTime(selectionStart));
                sb.append("]");
            } else {
                sb.append("  [selected range ");
                sb.append(formatTime(selectionStart));
                sb.append(" to ");
                sb.append(formatTime(selectionEnd));
                sb.append("]");
            }
        }
        return sb.toString();
    }
    
    // **************** section: Getter & setter ****************
    
    public List<MonitorEntry> getEvents() {
        return events;
    }

    /**
     * Only events changes here, and the time sets and selection stay as they were; when the
     * snapshot list is null, events is left empty. The raw list's elements are cast to
     * MonitorEntry by the comparator.
     */
    public void setEvents(Snapshot snapshot) {
        synchronized (lock2) {
            events.clear();
            ArrayList list = snapshot.getObjectStats();
            if (list == null) {
                return;
            }
            events.addAll(list);
            Collections.sort(events, new Comparator<MonitorEntry>() {
                public int compare(MonitorEntry o1, MonitorEntry o2) {
                    return Long.compare(o1.getTime(), o2.getTime());
                }
            });
        }
    }

    // **************** section: Styling ****************
    
    @Override
    protected void updateButtons(boolean isVisible) {
        super.updateButtons(isVisible);
        // The mark action follows visibility, and the remove action follows whether anything is
        // marked, as in markThreads.
        navigationAction.setEnabled(isVisible);
        interestAction.setEnabled(!markedNodes.isEmpty());
    }

    
    @Override
    protected LockingHistoryPopup createPopup() {
        return new HistoryLinkPopup(this);
    }
    
    @Override
    protected String formatWaitTime(String waitTime, long time) {
        // The current point selection at this time, while shown, renders as bold green text; any
        // other time becomes an HTML link whose href is the time as a plain number.
        if (selectionStart.equals(selectionEnd) && selectionStart.equals(time) && isShowing()) {
            return "<b><font color=#008000>" + waitTime + "</font></b>";
        } else {
            return "<a href=" + time + ">" + waitTime + "</a>";
        }
    }
}
