/*
 * Compares the CPU call trees of two profile results and adds, under each compared call node, rows
 * for the annotation payloads attached to that node. loadResult runs once per result index. For
 * index 0 it also creates the category registry stored under "annotationTypeManager", which
 * addAnnotationRows later reads, so that load must happen before any rows are built. addChildren
 * inserts annotation rows grouped by event type id in ascending order. Within a group, left and
 * right payloads are paired by equal description, and each pair becomes a ComparisonTreeNode with
 * a time delta and a count delta.
 */
package com.zendeno.frontend.comparison.tree;

import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.snapshot.ProfileException;
import com.zendeno.core.comm.RequestType;
import com.zendeno.core.comm.message.CpuTreeRequest;
import com.zendeno.core.comm.messages.CpuTreeResponse;
import com.zendeno.core.heapdump.AnnotatedPayloads;
import com.zendeno.core.heapdump.CallTreeNode;
import com.zendeno.core.heapdump.EventPayloadInfo;
import com.zendeno.frontend.comparison.run.ComparisonContext;
import com.zendeno.frontend.comparison.run.SettingsMap;
import com.zendeno.frontend.comparisons.values.ComparisonEntry;
import com.zendeno.frontend.comparisons.values.ThreadSelection;
import com.zendeno.frontend.comparisons.values.TreeComparisonContext;
import com.zendeno.frontend.comparisons.values.ValueDelta;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonDetails;
import com.zendeno.frontend.views.comparisons.common.trees.ComparisonRowBase;
import com.zendeno.frontend.snapshots.comparisons.values.rows.ComparisonTreeBase;
import com.zendeno.frontend.comparison.threads.CallTimesMode;
import com.zendeno.frontend.snapshots.ComparisonFrontend;
import com.zendeno.frontend.tree.view.CategoryRegistry;
import com.zendeno.frontend.ui.AbstractGraphExporter;
import com.zendeno.frontend.views.hotspot.HotSpotTreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class CallTreeComparison extends ComparisonTreeBase {

    /**
     * Shared unmodifiable empty list returned when a node, its values or its payload list is
     * absent. addRowsFor removes from the right list only after a match, and nothing matches in an
     * empty list, so this list is never modified.
     */
    private static final List<EventPayloadInfo> EMPTY_LIST =
        Collections.unmodifiableList(new ArrayList<EventPayloadInfo>(0));
    private static final String TYPE_ID = "zendeno.comparisons.cpu.calltree";
    /**
     * Thread selection and thread status, read from the settings map in readSettings. They are
     * used both to build the tree request and to choose which per-status time getTime reads.
     */
    private ThreadSelection options = new ThreadSelection();

    public CallTreeComparison(ComparisonContext context, ComparisonFrontend frontend) {
        super(context, frontend);
    }

    @Override
    protected AbstractGraphExporter<ComparisonFrontend> createView() {
        return new CallTreeContext(getComparisonSettings(), this);
    }

    @Override
    public String getSettingsKey() {
        return TYPE_ID;
    }

    @Override
    public int getFlags() {
        return super.getFlags() | 1 | 2;
    }

    public ThreadSelection getOptions() {
        return options;
    }

    @Override
    public void readSettings() {
        super.readSettings();
        // The options are initialized from the same settings map that loadResult and
        // isAverageTimes read later, and loadResult depends on them for thread selection and
        // status.
        options.initialize(getSettings().getMap());
    }

    @Override
    protected boolean isAverageTimes() {
        // True only when the "useAverageTimes" entry holds CallTimesMode.AVERAGE_TIMES, compared
        // by identity. The entry must exist in the map, or the getValue call fails.
        return getSettings().getMap().get("useAverageTimes").getValue()
            == CallTimesMode.AVERAGE_TIMES;
    }

    @Override
    public void loadResult(int index, ProfileData result) throws ProfileException {
        super.loadResult(index, result);
        // The registry is created once, from the first result's string table, and shared through
        // the settings map to label the annotation groups of both sides.
        if (index == 0) {
            CategoryRegistry registry = new CategoryRegistry();
            getSettings().getMap().put("annotationTypeManager", new SettingsMap(null, registry));
            registry.setAnnotations(result.getStringTable());
        }
        // Requests the invocation tree for the threads chosen for this result index, filtered by
        // the configured thread status. The returned root and the result's metadata become this
        // index's comparison context.
        CpuTreeRequest request = new CpuTreeRequest(true, getAggregation(), options.selectThreads(index, result), null, null, options.getThreadStatus(), true);
        CpuTreeResponse response = (CpuTreeResponse)result.sendCommand(RequestType.INVOCATION_TREE_UPDATE, request);
        setContext(index, new TreeComparisonContext(response.getRoot(), result.getStatistics(),
            result.getRecordData(), getSession(result)));
    }

    @Override
    protected ComparisonRowBase createNode(ComparisonEntry entry, ComparisonDetails details) {
        return new InvocationTreeItem(entry, details);
    }

    @Override
    protected void addChildren(ComparisonDetails details,
        ComparisonRowBase item, CallTreeNode left, CallTreeNode right) {
        // Runs before super.addChildren, so the annotation rows are added to the item before the
        // base call adds its children.
        addAnnotationRows(details, item, extractAnnotations(left), extractAnnotations(right));
        super.addChildren(details, item, left, right);
    }

    private List<EventPayloadInfo> extractAnnotations(CallTreeNode element) {
        if (element == null) {
            return EMPTY_LIST;
        }
        CallTreeNode.NodeValues values = element.getValues();
        if (values == null) {
            return EMPTY_LIST;
        }
        // The node values must be an AnnotationState, or the cast fails. A null child list counts
        // as no annotations.
        List childList = ((AnnotatedPayloads.AnnotationState)values).getChildList();
        return childList == null ? EMPTY_LIST : childList;
    }

    private void addAnnotationRows(ComparisonDetails details, ComparisonRowBase root,
        List<EventPayloadInfo> leftElements,
            List<EventPayloadInfo> rightElements) {
        // When both sides are empty, no type group nodes are created at all.
        if (leftElements.size() == 0 && rightElements.size() == 0) {
            return;
        }
        Map<Integer, List<EventPayloadInfo>> leftMap = EventPayloadInfo.groupByType(leftElements);
        Map<Integer, List<EventPayloadInfo>> rightMap = EventPayloadInfo.groupByType(rightElements);
        // The key list is the union of type ids from both sides, sorted ascending. For example,
        // left {3, 1} and right {2, 3} give 1, 2, 3, so a type present on only one side still gets
        // a group.
        List<Integer> keys = mergedKeys(leftMap, rightMap);
        for (Integer eventId : keys) {
            // Each type id gets its own HotSpotTreeNode group, labeled through the registry that
            // loadResult stored for index 0.
            HotSpotTreeNode node = new HotSpotTreeNode(eventId,
                (CategoryRegistry)getSettings().getMap().get("annotationTypeManager").getValue());
            // A type missing on one side yields the shared empty list, so that side contributes no
            // rows to the group.
            List<EventPayloadInfo> left = nonNullList(leftMap.get(eventId));
            List<EventPayloadInfo> right = nonNullList(rightMap.get(eventId));
            addRowsFor(node, details, left, right);
            root.add(node);
        }
    }

    private List<EventPayloadInfo> nonNullList(List<EventPayloadInfo> list) {
        return list == null ? EMPTY_LIST : list;
    }

    private List<Integer> mergedKeys(
        Map<Integer, List<EventPayloadInfo>> leftMap,
        Map<Integer, List<EventPayloadInfo>> rightMap) {
        HashSet<Integer> leftKeys = new HashSet<Integer>();
        // The set collapses a type id present on both sides into a single key.
        leftKeys.addAll(leftMap.keySet());
        leftKeys.addAll(rightMap.keySet());
        ArrayList<Integer> keys = new ArrayList<Integer>(leftKeys);
        Collections.sort(keys);
        return keys;
    }

    private void addRowsFor(HotSpotTreeNode parent, ComparisonDetails details,
                            List<EventPayloadInfo> leftList, List<EventPayloadInfo> rightList) {
        // Each left payload is paired with the first right payload that has an equal description.
        // The matched right payload is removed from the grouped list, so it cannot match again and
        // is not emitted a second time below. For example, left [a, b] and right [b, c] give the
        // rows (a, none), (b, b) and (none, c).
        for (EventPayloadInfo left : leftList) {
            EventPayloadInfo right = findMatch(left, rightList);
            if (right != null) {
                rightList.remove(right);
            }
            parent.add(createRow(left, right, details));
        }
        // Right payloads still present after matching have no left counterpart and get rows whose
        // left side is empty.
        for (EventPayloadInfo right : rightList) {
            parent.add(createRow(null, right, details));
        }
    }

    private EventPayloadInfo findMatch(EventPayloadInfo left, List<EventPayloadInfo> rightList) {
        // This is a linear scan, so duplicate descriptions on the right are consumed in list
        // order, one per left payload.
        String description = left.getDescription();
        for (EventPayloadInfo right : rightList) {
            if (description.equals(right.getDescription())) {
                return right;
            }
        }
        return null;
    }

    private ComparisonTreeNode createRow(EventPayloadInfo left, EventPayloadInfo right,
        ComparisonDetails details) {
        // A missing side counts as 0 time and 0 count, so that side's delta is built against zero.
        ValueDelta timeValues = createDelta(getTime(left), getTime(right));
        ValueDelta countValues = createDelta(getCount(left), getCount(right));
        return new ComparisonTreeNode(
            (CallTreeContext)details.getContext(), timeValues, countValues, getRowDescription(left, right));
    }

    private long getTime(EventPayloadInfo element) {
        if (element == null) {
            return 0;
        }
        // Time is read for the id of the configured thread status, the same status the tree was
        // requested with.
        return element.getTime(options.getThreadStatus().getId());
    }

    private long getCount(EventPayloadInfo element) {
        if (element == null) {
            return 0;
        }
        return element.getCount();
    }

    private String getRowDescription(EventPayloadInfo left, EventPayloadInfo right) {
        // At least one side is non-null here: the first loop of addRowsFor always passes a left
        // payload, and the second always passes a right one.
        return left == null ? right.getDescription() : left.getDescription();
    }
}
