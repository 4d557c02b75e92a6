/*
 * Stacks one-dimensional intervals either above an upper envelope or, mirrored, below a lower one,
 * after first deciding an order for intervals that overlap. Callers register intervals, groups and
 * pair constraints, then call computeLayout or layoutAndPlace. That merges each group into one
 * spanning interval, cuts all intervals into runs whose widened extents overlap, gives each run
 * member a fractional order value from a constraint graph, and builds both envelopes from the
 * optional profiles. Placement walks each ordered run, puts its front part on the upper envelope
 * and its back part on the lower one, and raises the envelope it used for each unpruned interval.
 * Lower-side items are placed by negating their limits, stacking upward and negating the result,
 * so the lower envelope stores negated heights.
 */
package com.welneria.layout.sifting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class IntervalLayout {
    /**
     * Optional shape for the lower side; computeLayoutDone reads a coordinate and a limit at each
     * of its cursor positions, and shiftAll hands it the shift delta.
     */
    private com.welneria.obf.A.J.M lowerProfile;
    private com.welneria.obf.A.J.M upperProfile;
    /**
     * Smallest lowEnd and largest highEnd over all items, gathered by computeLayout; both
     * envelopes are closed off at these two coordinates.
     */
    private double minStart;
    private double maxEnd;
    /**
     * One Interval[] per run, sorted by position; null after reset and before the first
     * computeLayout, so the place methods and shiftAll need computeLayout first.
     */
    private List orderedRuns;
    /**
     * Lower-side borders with negated heights, so placeItem can stack lower items upward exactly
     * like upper ones.
     */
    private com.welneria.obf.A.A.a lowerEnvelope;
    private com.welneria.obf.A.A.a upperEnvelope;
    /**
     * Largest position minus lowerLimit seen by placeItem; it starts at 0 and only grows, and
     * getRequiredSpace never reports less.
     */
    private double maxDisplacement;
    /**
     * Plain items by key, plus one combined Interval per group, keyed by the group's member list
     * once buildSegments has run.
     */
    private Map itemsByKey;
    /**
     * Group key to its member list; nodeList holds the same lists in creation order, and
     * groupByKey maps each member key to its list.
     */
    private Map nodeByKey;
    private List nodeList;
    private Map groupByKey;
    /**
     * Keys of plain items and, after buildSegments, of grouped members.
     */
    private Set keySet;
    /**
     * Every Interval the run sweep sees: plain items plus combined group intervals; group members
     * themselves are never in it.
     */
    private List items;
    /**
     * Highest position placed so far; reset sets it to -1, so hasExtent is false until an item
     * lands above 0.
     */
    private double maxExtent;
    /**
     * Used as the rightMargin of every border computeLayoutDone creates.
     */
    private double edgeOffset;
    /**
     * Returned by getPosition for an interval that has no position, such as a pruned one.
     */
    private double baseValue;
    /**
     * Pad given to both ends by addItem and addGroupedItem.
     */
    private double defaultGap;
    private boolean pruneEnabled;
    /**
     * Distance within which placeItem also considers the segment beyond a neighbouring border of
     * opposite flag.
     */
    private double tolerance;
    /**
     * With pruning on, an interval shorter than this, counting 2·halfGap for kinds 0 and 3, gets
     * no position.
     */
    private double minSpacing;
    /**
     * Height of the upper envelope where there is no upper profile or the profile limit is
     * -Double.MAX_VALUE.
     */
    private double floorValue;
    /**
     * Negated, this is the stored lower envelope height where there is no lower profile or its
     * limit is Double.MAX_VALUE.
     */
    private double upperBound;
    /**
     * Each entry is {first key, second key, Integer priority}.
     */
    private ArrayList pairConstraints;
    private static final int FIRST_SIDE = 0;
    private static final int LAST_SIDE = 2;
    private static final int STAGE_START = 0;
    private static final int STAGE_MIDDLE = 1;
    private static final int STAGE_END = 2;
    /**
     * Secondary sort inside each run; the later stable sort by position decides first.
     */
    private final Comparator ordering = new IntervalOrder();

    /**
     * Bounds start unlimited, so without profiles both envelopes are stored at height
     * -Double.MAX_VALUE; maxExtent keeps its default 0 here, unlike after reset.
     */
    public IntervalLayout() {
        this.lowerProfile = null;
        this.upperProfile = null;
        this.floorValue = -1.7976931348623157E308;
        this.upperBound = Double.MAX_VALUE;
        this.maxDisplacement = 0.0;
        this.edgeOffset = 0.0;
        this.baseValue = 0.0;
        this.defaultGap = 10.0;
        this.pruneEnabled = true;
        this.tolerance = 1.0;
        this.minSpacing = 0.5;
        this.nodeByKey = new HashMap();
        this.nodeList = new ArrayList();
        this.groupByKey = new HashMap();
        this.keySet = new HashSet();
        this.pairConstraints = new ArrayList();
        this.itemsByKey = new HashMap(11);
        this.items = new ArrayList(62);
    }

    public double getLowerBound() {
        return this.floorValue;
    }

    public void setLowerBound(final double floorValue) {
        this.floorValue = floorValue;
    }

    /**
     * Clears registrations, constraints and placement state but keeps the profiles, limits, base
     * value and settings; edgeOffset returns to 0 and orderedRuns to null.
     */
    public void reset() {
        this.maxDisplacement = 0.0;
        this.keySet.clear();
        this.groupByKey.clear();
        this.nodeList.clear();
        this.nodeByKey.clear();
        this.itemsByKey.clear();
        this.pairConstraints.clear();
        this.items.clear();
        this.edgeOffset = 0.0;
        this.maxExtent = -1.0;
        this.orderedRuns = null;
    }

    public void setBaseValue(final double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return this.baseValue;
    }

    public void setEdgeOffset(final double edgeOffset) {
        this.edgeOffset = edgeOffset;
    }

    public double getEdgeOffset() {
        return this.edgeOffset;
    }

    public void setLowerProfile(final com.welneria.obf.A.J.M lowerProfile) {
        this.lowerProfile = lowerProfile;
    }

    public void setUpperProfile(final com.welneria.obf.A.J.M upperProfile) {
        this.upperProfile = upperProfile;
    }

    public com.welneria.obf.A.J.M getLowerProfile() {
        return this.lowerProfile;
    }

    public com.welneria.obf.A.J.M getUpperProfile() {
        return this.upperProfile;
    }

    /**
     * Zero width gives halfGap 0, and defaultGap pads both ends; the two flags set the kind as
     * Interval.create describes.
     */
    public void addItem(final Object key, final double start, final boolean startSide, final double end, final boolean endSide) {
        this.addSpan(key, 0.0, this.defaultGap, start, startSide, end, endSide);
    }

    public Interval getItem(final Object key) {
        return (Interval)this.itemsByKey.get(key);
    }

    public Iterator itemIterator() {
        return this.itemsByKey.values().iterator();
    }

    /**
     * One pad serves as both leadPad and trailPad.
     */
    public Interval addSpan(final Object key, final double width, final double pad, final double start, final boolean startSide, final double end, final boolean endSide) {
        return this.addInterval(key, width, pad, pad, start, startSide, end, endSide);
    }

    /**
     * Ends are handed over in ascending order with their flags. A repeated key replaces the
     * itemsByKey entry while items keeps both intervals, so both join the sweep.
     */
    public Interval addInterval(final Object key, final double width, final double leadPad, final double trailPad, final double start, final boolean startSide, final double end, final boolean endSide) {
        Interval interval;
        if (start > end) {
            interval = Interval.create(key, width, end, endSide, start, startSide, leadPad, trailPad);
        }
        else {
            interval = Interval.create(key, width, start, startSide, end, endSide, leadPad, trailPad);
        }
        this.itemsByKey.put(key, interval);
        this.items.add(interval);
        this.keySet.add(key);
        return interval;
    }

    public Interval addGroupedItem(final Object key, final Object groupKey, final double start, final boolean startSide, final double end, final boolean endSide) {
        return this.addToGroup(key, groupKey, 0.0, this.defaultGap, start, startSide, end, endSide);
    }

    /**
     * Members go only into their group's list, never into items; buildSegments later stands one
     * spanning interval in for the whole group, and a member key finds it through groupByKey. A
     * member key added to a second group is mapped to the later one.
     */
    public Interval addToGroup(final Object key, final Object groupKey, final double width, final double pad, final double start, final boolean startSide, final double end, final boolean endSide) {
        com.welneria.obf.A.A.a list = (com.welneria.obf.A.A.a)this.nodeByKey.get(groupKey);
        if (list == null) {
            list = new com.welneria.obf.A.A.a();
            this.nodeByKey.put(groupKey, list);
            this.nodeList.add(list);
        }
        final Interval interval = Interval.create(key, width, start, startSide, end, endSide, pad, pad);
        list.add(interval);
        this.groupByKey.put(key, list);
        return interval;
    }

    /**
     * computeLayout uses a constraint only when its priority is above 0 and both keys are in
     * itemsByKey and fall into the same run; such a pair then gets an ordering edge from first to
     * second at the top priority 3.
     */
    public void addConstraint(final Object first, final Object second, final int priority) {
        this.pairConstraints.add(new Object[] { first, second, new Integer(priority) });
    }

    public Iterator keyIterator() {
        return this.keySet.iterator();
    }

    public boolean hasKey(final Object key) {
        return this.keySet.contains(key);
    }

    /**
     * True only for a group key whose combined interval buildSegments has already stored.
     */
    public boolean isRegistered(final Object key) {
        final Object value = this.nodeByKey.get(key);
        return value != null && this.itemsByKey.containsKey(value);
    }

    // Splits the intervals into runs of overlapping ones and orders each run
    // from a constraint graph whose cycles are broken at the lowest priority edge.
    public void computeLayout() {
        // Group intervals must be in items before the sweep below splits items into runs.
        if (this.nodeByKey.size() > 0) {
            this.buildSegments();
        }
        // Compares position alone and runs last as a stable sort, so position is the primary key
        // and IntervalOrder only breaks ties; NaN positions compare as equal.
        final Comparator nonCrossOrder = new Comparator() {
            public int compare(final Object first, final Object second) {
                if (first == second) {
                    return 0;
                }
                final double diff = ((Interval)first).position - ((Interval)second).position;
                if (diff < 0.0) {
                    return -1;
                }
                if (diff > 0.0) {
                    return 1;
                }
                return 0;
            }
        };
        this.orderedRuns = new ArrayList();
        final Interval[] intervals = new Interval[this.items.size()];
        // Opposite extremes, so the first item sets both; with no items they stay at these values.
        this.minStart = Double.MAX_VALUE;
        this.maxEnd = -1.7976931348623157E308;
        for (int i = this.items.size() - 1; i >= 0; --i) {
            final Interval interval = (Interval)this.items.get(i);
            this.maxEnd = Math.max(this.maxEnd, interval.highEnd);
            this.minStart = Math.min(this.minStart, interval.lowEnd);
            intervals[i] = interval;
        }
        final Interval[] intervalsCopy = new Interval[intervals.length];
        System.arraycopy(intervals, 0, intervalsCopy, 0, intervals.length);
        // Two events per interval with the extent widened by maxPad and halfGap on each side:
        // lowEnd 10, highEnd 20, pads 3 and 2, width 4 give 10-3-2 = 5 and 20+3+2 = 25.
        final Endpoint[] endpoints = new Endpoint[intervalsCopy.length * 2];
        for (int j = 0; j < intervalsCopy.length; ++j) {
            final Interval item = intervalsCopy[j];
            final Endpoint startPoint = new Endpoint();
            startPoint.coord = item.lowEnd - item.maxPad - item.halfGap;
            startPoint.isStart = true;
            startPoint.item = item;
            endpoints[j * 2] = startPoint;
            final Endpoint endPoint = new Endpoint();
            endPoint.coord = item.highEnd + item.maxPad + item.halfGap;
            endPoint.isStart = false;
            endPoint.item = item;
            endpoints[j * 2 + 1] = endPoint;
        }
        // Arrays.sort on objects is stable, so events at the same coordinate keep their array
        // order; an end and a start that only touch may or may not split runs, depending on item
        // order.
        Arrays.sort(endpoints, new Comparator() {
            public int compare(final Object first, final Object second) {
                final double diff = ((Endpoint)first).coord - ((Endpoint)second).coord;
                if (diff > 0.0) {
                    return 1;
                }
                if (diff < 0.0) {
                    return -1;
                }
                return 0;
            }
        });
        // A run closes when the count of open extents falls back to 0, so each run is a maximal
        // chain of overlapping widened extents.
        int openCount = 0;
        final ArrayList run = new ArrayList(intervalsCopy.length);
        for (int k = 0; k < endpoints.length; ++k) {
            final Endpoint endpoint = endpoints[k];
            if (endpoint.isStart) {
                ++openCount;
                // index is the slot in the current run and keeps that value after the run closes,
                // which is why constraint checks compare run.get(index) with the interval.
                endpoint.item.index = run.size();
                run.add(endpoint.item);
            }
            else if (--openCount == 0) {
                final int size = run.size();
                // A run of one interval skips the graph and keeps its present position.
                if (size > 1) {
                    final com.welneria.obf.A.A.Y[] orderNodes = new com.welneria.obf.A.A.Y[size];
                    final com.welneria.obf.A.A.D orderGraph = new com.welneria.obf.A.A.D();
                    new com.welneria.obf.A.A.D();
                    final com.welneria.obf.A.A.D conflictGraph = new com.welneria.obf.A.A.D();
                    final com.welneria.obf.A.A.I intervalByNode = conflictGraph.ô();
                    final com.welneria.obf.A.A.Y[] conflictNodes = new com.welneria.obf.A.A.Y[run.size()];
                    final com.welneria.obf.A.A.J edgePriority = orderGraph.Ē();
                    final com.welneria.obf.A.A.J edgeWeight = orderGraph.Ē();
                    // Slot l of run, orderNodes and conflictNodes all refer to the same interval,
                    // which is how graph results are mapped back.
                    for (int l = 0; l < size; ++l) {
                        orderNodes[l] = orderGraph.Ô();
                        intervalByNode.F(conflictNodes[l] = conflictGraph.Ô(), run.get(l));
                    }
                    // sourceNode gets an edge of priority 0 to every other node, with no weight
                    // set on those edges.
                    final com.welneria.obf.A.A.Y sourceNode = orderGraph.Ô();
                    final com.welneria.obf.A.A.E nodeCursor = orderGraph.ê();
                    while (nodeCursor.ok()) {
                        final com.welneria.obf.A.A.Y node = nodeCursor.node();
                        if (node != sourceNode) {
                            final com.welneria.obf.A.A.H edge = orderGraph.ò(sourceNode, node);
                            edgePriority.E(edge, 0);
                        }
                        nodeCursor.next();
                    }
                    for (final Object[] constraint : (ArrayList<Object[]>)this.pairConstraints) {
                        final Interval first = this.getItem(constraint[0]);
                        final Interval second = this.getItem(constraint[1]);
                        // index alone may be left over from an earlier run, so the identity test
                        // confirms the interval is in this run.
                        if (first != null && second != null && first.index >= 0 && first.index < size && run.get(first.index) == first && second.index >= 0 && second.index < size && run.get(second.index) == second && ((Integer)constraint[2]).intValue() > 0) {
                            final com.welneria.obf.A.A.H edge = orderGraph.ò(orderNodes[first.index], orderNodes[second.index]);
                            edgePriority.E(edge, 3);
                            edgeWeight.E(edge, 1);
                            // A constrained pair is also linked once in conflictGraph, whichever
                            // direction it already has.
                            if (!conflictGraph.Ė(conflictNodes[first.index], conflictNodes[second.index]) && !conflictGraph.Ė(conflictNodes[second.index], conflictNodes[first.index])) {
                                conflictGraph.ò(conflictNodes[first.index], conflictNodes[second.index]);
                            }
                        }
                    }
                    for (int i = 0; i < size; ++i) {
                        final Interval current = (Interval)run.get(i);
                        for (int j = i + 1; j < size; ++j) {
                            final Interval other = (Interval)run.get(j);
                            // Only pairs whose widened extents strictly overlap can need
                            // separating.
                            if (current.highEnd + current.maxPad + current.halfGap > other.lowEnd - other.maxPad - other.halfGap && current.lowEnd - current.maxPad - current.halfGap < other.highEnd + other.maxPad + other.halfGap) {
                                boolean mustSeparate = true;
                                // When the two lie apart by their half gaps, they need no
                                // separation if the facing ends carry the same flag; kinds 0 and 2
                                // set the low-end flag, kinds 0 and 1 the high-end flag.
                                if (current.lowEnd - current.halfGap > other.highEnd + other.halfGap) {
                                    if (current.kind == 0 || current.kind == 2) {
                                        if (other.kind == 1 || other.kind == 0) {
                                            mustSeparate = false;
                                        }
                                    }
                                    else if (other.kind == 3 || other.kind == 2) {
                                        mustSeparate = false;
                                    }
                                }
                                else if (other.lowEnd - other.halfGap > current.highEnd + current.halfGap) {
                                    if (current.kind == 0 || current.kind == 1) {
                                        if (other.kind == 2 || other.kind == 0) {
                                            mustSeparate = false;
                                        }
                                    }
                                    else if (other.kind == 3 || other.kind == 1) {
                                        mustSeparate = false;
                                    }
                                }
                                if (mustSeparate && conflictNodes[i].p(conflictNodes[j]) == null) {
                                    conflictGraph.ò(conflictNodes[i], conflictNodes[j]);
                                }
                            }
                            // A positive result adds an edge current→other and a negative one
                            // other→current, with priority equal to the absolute value; 0 adds no
                            // edge.
                            final int compareOrder = this.compareOrder(current, other);
                            if (compareOrder != 0) {
                                if (compareOrder > 0) {
                                    final com.welneria.obf.A.A.H edge = orderGraph.ò(orderNodes[i], orderNodes[j]);
                                    edgePriority.E(edge, compareOrder);
                                    edgeWeight.E(edge, 1);
                                }
                                else {
                                    final com.welneria.obf.A.A.H edge = orderGraph.ò(orderNodes[j], orderNodes[i]);
                                    edgePriority.E(edge, -compareOrder);
                                    edgeWeight.E(edge, 1);
                                }
                            }
                        }
                    }
                    // Break every cycle at its lowest priority edge, rerouting that edge over a new node.
                    final int[] reversedCounts = new int[4];
                    com.welneria.obf.A.A.A cycle;
                    while (!(cycle = com.welneria.obf.A.F.I.findCycle(orderGraph, true)).isEmpty()) {
                        com.welneria.obf.A.A.H weakest = cycle.firstEdge();
                        int lowest = edgePriority.A(weakest);
                        final com.welneria.obf.A.A.Z edgeCursor = cycle.edges();
                        while (edgeCursor.ok()) {
                            final com.welneria.obf.A.A.H candidate = edgeCursor.edge();
                            final int priority = edgePriority.A(candidate);
                            if (priority < lowest) {
                                lowest = priority;
                                weakest = candidate;
                            }
                            edgeCursor.next();
                        }
                        final com.welneria.obf.A.A.Y splitNode = orderGraph.Ô();
                        edgePriority.E(orderGraph.ò(weakest.target(), splitNode), -lowest);
                        ++reversedCounts[lowest];
                        orderGraph.ă(weakest, weakest.source(), splitNode);
                    }
                    // Helper edges get a length from their level, growing with the cuts made below
                    // that level: with reversedCounts {0, 2, 1, 0}, level 1 is 2*1+1 = 3 and level
                    // 2 is 1*3+1 = 4, while level 0 stays 1.
                    final int[] priorityLengths = new int[4];
                    priorityLengths[0] = 1;
                    for (int level = 1; level < 3; ++level) {
                        priorityLengths[level] = reversedCounts[level] * priorityLengths[level - 1] + 1;
                    }
                    final com.welneria.obf.A.A.I layerByNode = com.welneria.obf.A.D.Z.D(new int[orderGraph.Ó()]);
                    final com.welneria.obf.A.A.J edgeLength = com.welneria.obf.A.D.Z.J(new int[orderGraph.Û()]);
                    final com.welneria.obf.A.A.Z allEdges = orderGraph.Ñ();
                    while (allEdges.ok()) {
                        final com.welneria.obf.A.A.H edge = allEdges.edge();
                        final int priority = edgePriority.A(edge);
                        // Only helper edges made while cutting cycles carry negative priorities,
                        // so only they are given a length here.
                        if (priority < 0) {
                            edgeLength.E(edge, priorityLengths[-priority]);
                        }
                        allEdges.next();
                    }
                    com.welneria.obf.A.F.k.A(orderGraph, layerByNode, edgeLength, edgeWeight);
                    // Kind 0 is pulled back and kind 3 pushed forward by 0.25, more than any
                    // single path offset below, which is always under 0.2.
                    for (int n = 0; n < orderNodes.length; ++n) {
                        final com.welneria.obf.A.A.Y node = orderNodes[n];
                        final Interval interval = (Interval)run.get(n);
                        interval.position = layerByNode.A(node);
                        if (interval.kind == 0) {
                            interval.position -= 0.25;
                        }
                        else if (interval.kind == 3) {
                            interval.position += 0.25;
                        }
                    }
                    final com.welneria.obf.A.A.X[] paths = com.welneria.obf.A.F.K.A(conflictGraph);
                    // step*n stays below 0.2 for every path index: with 4 paths the offsets are 0,
                    // 0.05, 0.10 and 0.15.
                    final double step = 0.2 / paths.length;
                    for (int n = 0; n < paths.length; ++n) {
                        final com.welneria.obf.A.A.E pathCursor = paths[n].k();
                        while (pathCursor.ok()) {
                            final Interval interval = (Interval)intervalByNode.D(pathCursor.node());
                            interval.position += step * n;
                            pathCursor.next();
                        }
                    }
                }
                // The run list is reused for the next run, so its contents are copied to an array
                // before clearing.
                final Interval[] runArray = (Interval[])run.toArray(new Interval[run.size()]);
                run.clear();
                Arrays.sort(runArray, this.ordering);
                Arrays.sort(runArray, nonCrossOrder);
                this.orderedRuns.add(runArray);
            }
        }
        this.computeLayoutDone();
    }

    /**
     * Builds both envelopes from minStart, maxEnd and the profiles, so it has to follow the sweep
     * that sets those two values.
     */
    private void computeLayoutDone() {
        this.lowerEnvelope = new com.welneria.obf.A.A.a();
        if (this.lowerProfile != null) {
            final com.welneria.obf.A.J.M._A first = this.lowerProfile.O();
            // A profile that starts after minStart gets a leading unlimited border at minStart, so
            // the envelope covers every item.
            if (this.lowerProfile.P(first) > this.minStart) {
                this.lowerEnvelope.Y(new Segment(this.minStart, -this.upperBound, 0.0, this.edgeOffset, false));
            }
            for (com.welneria.obf.A.J.M._A cursor = this.lowerProfile.O(); cursor != null; cursor = this.lowerProfile.K(cursor)) {
                final double limit = this.lowerProfile.Q(cursor);
                final double coordinate = this.lowerProfile.P(cursor);
                double height;
                // Double.MAX_VALUE marks no limit and becomes -upperBound; other limits are
                // negated because this side is stored upside down.
                if (limit == Double.MAX_VALUE) {
                    height = -this.upperBound;
                }
                else {
                    height = -limit;
                }
                this.lowerEnvelope.f(new Segment(coordinate, height, 0.0, this.edgeOffset, false));
            }
            final com.welneria.obf.A.J.M._A last = this.lowerProfile.W();
            if (this.lowerProfile.P(last) < this.maxEnd) {
                this.lowerEnvelope.f(new Segment(this.maxEnd, -this.upperBound, 0.0, this.edgeOffset, false));
            }
        }
        else {
            // Without a profile the side is flat from minStart to maxEnd at the mirrored unlimited
            // height.
            this.lowerEnvelope.Y(new Segment(this.minStart, -this.upperBound, 0.0, this.edgeOffset, false));
            this.lowerEnvelope.f(new Segment(this.maxEnd, -this.upperBound, 0.0, this.edgeOffset, false));
        }
        this.upperEnvelope = new com.welneria.obf.A.A.a();
        if (this.upperProfile != null) {
            final com.welneria.obf.A.J.M._A first = this.upperProfile.O();
            if (this.upperProfile.P(first) > this.minStart) {
                this.upperEnvelope.Y(new Segment(this.minStart, this.floorValue, 0.0, this.edgeOffset, false));
            }
            for (com.welneria.obf.A.J.M._A cursor = this.upperProfile.O(); cursor != null; cursor = this.upperProfile.K(cursor)) {
                final double limit = this.upperProfile.Q(cursor);
                final double coordinate = this.upperProfile.P(cursor);
                double height;
                // -Double.MAX_VALUE marks no limit and becomes floorValue; other limits are used
                // as they are.
                if (limit == -1.7976931348623157E308) {
                    height = this.floorValue;
                }
                else {
                    height = limit;
                }
                this.upperEnvelope.f(new Segment(coordinate, height, 0.0, this.edgeOffset, false));
            }
            final com.welneria.obf.A.J.M._A last = this.upperProfile.W();
            if (this.upperProfile.P(last) < this.maxEnd) {
                this.upperEnvelope.f(new Segment(this.maxEnd, this.floorValue, 0.0, this.edgeOffset, true));
            }
        }
        else {
            this.upperEnvelope.Y(new Segment(this.minStart, this.floorValue, 0.0, this.edgeOffset, true));
            this.upperEnvelope.f(new Segment(this.maxEnd, this.floorValue, 0.0, this.edgeOffset, true));
        }
    }

    /**
     * Returns a signed strength from -3 to 3 for ordering interval against other, with 0 for no
     * preference; computeLayout turns the sign into edge direction and the size into priority.
     * Extents that stay apart after widening by maxPad alone give 0.
     */
    private int compareOrder(final Interval interval, final Interval other) {
        if (interval.highEnd + interval.maxPad < other.lowEnd - other.maxPad) {
            return 0;
        }
        if (interval.lowEnd - interval.maxPad > other.highEnd + other.maxPad) {
            return 0;
        }
        // Same kind: nesting decides. For kind 0 a container gets -2 and a strictly contained
        // interval 2; kind 3 reverses both signs.
        if (other.getKind() == interval.getKind()) {
            switch(other.getKind()) {
                default:
                    if (interval.lowEnd <= other.lowEnd) {
                        if (interval.highEnd >= other.highEnd) {
                            return -2;
                        }
                        return 0;
                    }
                    if (interval.highEnd < other.highEnd) {
                        return 2;
                    }
                    return 0;
                // For kinds 1 and 2, a nested pair is decided by which end pair lies within the
                // smaller maxPad: only the starts close gives ±1, only the ends close the opposite
                // sign, and shifted pairs give ±2. Kind 2 uses the signs opposite to kind 1.
                case 1:
                    if (interval.lowEnd <= other.lowEnd && interval.highEnd >= other.highEnd) {
                        final boolean startsClose = this.overlaps(interval.lowEnd, interval.maxPad, other.lowEnd, other.maxPad);
                        final boolean endsClose = this.overlaps(interval.highEnd, interval.maxPad, other.highEnd, other.maxPad);
                        if (startsClose && !endsClose) {
                            return -1;
                        }
                        if (endsClose && !startsClose) {
                            return 1;
                        }
                        return 0;
                    }
                    if (other.lowEnd <= interval.lowEnd && other.highEnd <= interval.highEnd) {
                        final boolean startsClose = this.overlaps(interval.lowEnd, interval.maxPad, other.lowEnd, other.maxPad);
                        final boolean endsClose = this.overlaps(interval.highEnd, interval.maxPad, other.highEnd, other.maxPad);
                        if (startsClose && !endsClose) {
                            return 1;
                        }
                        if (endsClose && !startsClose) {
                            return -1;
                        }
                        return 0;
                    }
                    if (interval.lowEnd <= other.lowEnd && interval.highEnd <= other.highEnd) {
                        return 2;
                    }
                    if (other.lowEnd <= interval.lowEnd && other.highEnd <= interval.highEnd) {
                        return -2;
                    }
                    break;
                case 2:
                    if (interval.lowEnd <= other.lowEnd && interval.highEnd >= other.highEnd) {
                        final boolean startsClose = this.overlaps(interval.lowEnd, interval.maxPad, other.lowEnd, other.maxPad);
                        final boolean endsClose = this.overlaps(interval.highEnd, interval.maxPad, other.highEnd, other.maxPad);
                        if (startsClose && !endsClose) {
                            return 1;
                        }
                        if (endsClose && !startsClose) {
                            return -1;
                        }
                        return 0;
                    }
                    if (other.lowEnd <= interval.lowEnd && other.highEnd <= interval.highEnd) {
                        final boolean startsClose = this.overlaps(interval.lowEnd, interval.maxPad, other.lowEnd, other.maxPad);
                        final boolean endsClose = this.overlaps(interval.highEnd, interval.maxPad, other.highEnd, other.maxPad);
                        if (startsClose && !endsClose) {
                            return -1;
                        }
                        if (endsClose && !startsClose) {
                            return 1;
                        }
                        return 0;
                    }
                    if (interval.lowEnd <= other.lowEnd && interval.highEnd <= other.highEnd) {
                        return -2;
                    }
                    if (other.lowEnd <= interval.lowEnd && other.highEnd <= interval.highEnd) {
                        return 2;
                    }
                    break;
                case 3:
                    if (interval.lowEnd <= other.lowEnd) {
                        if (interval.highEnd >= other.highEnd) {
                            return 2;
                        }
                        return 0;
                    }
                    if (interval.highEnd < other.highEnd) {
                        return -2;
                    }
                    return 0;
            }
        }
        else {
            // Mixed kinds: 3 when interval is kind 0 or other is kind 3, -3 in the mirror cases,
            // checked before comparing kinds 1 and 2.
            if (other.getKind() == 0) {
                return -3;
            }
            if (interval.getKind() == 0) {
                return 3;
            }
            if (other.getKind() == 3) {
                return 3;
            }
            if (interval.getKind() == 3) {
                return -3;
            }
            final boolean startsClose = this.overlaps(interval.lowEnd, interval.maxPad, other.lowEnd, other.maxPad);
            final boolean endsClose = this.overlaps(interval.highEnd, interval.maxPad, other.highEnd, other.maxPad);
            // One is kind 1, the other kind 2. With interval kind 2, starts 0 and 1, ends 10 and
            // 30 and pads 2: |0-1| = 1 < 2 so startsClose, ends 20 apart so not close, result 2.
            // When both pairs are close, the pair farther apart decides ±1.
            if (interval.getKind() == 2) {
                if (startsClose) {
                    if (!endsClose) {
                        return 2;
                    }
                    final double startDistance = Math.abs(interval.lowEnd - other.lowEnd);
                    final double endDistance = Math.abs(interval.highEnd - other.highEnd);
                    if (startDistance == endDistance) {
                        return 0;
                    }
                    if (startDistance > endDistance) {
                        return -1;
                    }
                    return 1;
                }
                else if (endsClose) {
                    return -2;
                }
            }
            else if (startsClose) {
                if (!endsClose) {
                    return -2;
                }
                final double startDistance = Math.abs(interval.lowEnd - other.lowEnd);
                final double endDistance = Math.abs(interval.highEnd - other.highEnd);
                if (startDistance == endDistance) {
                    return 0;
                }
                if (startDistance > endDistance) {
                    return 1;
                }
                return -1;
            }
            else if (endsClose) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * True when the coordinates lie closer than the smaller pad: 10 and 11.5 with pads 2 and 3
     * give 1.5 < 2.
     */
    private boolean overlaps(final double coordinate, final double pad, final double otherCoordinate, final double otherPad) {
        return Math.abs(coordinate - otherCoordinate) < Math.min(pad, otherPad);
    }

    // Copies an envelope with the segment borders on the given side widened by their margins,
    // then merges segments whose start no longer lies after the previous one.
    private static com.welneria.obf.A.A.a expandEnvelope(final com.welneria.obf.A.A.a envelope, final boolean side) {
        // Needs an envelope with at least one border.
        final com.welneria.obf.A.A.a expanded = new com.welneria.obf.A.A.a();
        com.welneria.obf.A.A.L cell = envelope.V();
        final Segment first = (Segment)cell.A();
        Segment last;
        // The first border moves left by both its margins when its flag matches side.
        expanded.add(last = new Segment(first.position - (side == first.side ? first.leftMargin + first.rightMargin : 0.0), first.height, first.leftMargin, first.rightMargin, first.side));
        // The loop starts again at the first border, so it is copied twice; its second copy has
        // the same position and is folded away by the merge pass.
        for (; cell != null; cell = cell.D()) {
            final Segment segment = (Segment)cell.A();
            // A drop in height moves the border right and a rise moves it left, so higher parts
            // widen by the margins: a drop at 20 with leftMargin 2 and rightMargins 3 and 1 moves
            // to 20+2+3 = 25.
            final int direction = segment.height < last.height ? 1 : -1;
            final double shift = side == segment.side ? direction * (segment.leftMargin + Math.max(segment.rightMargin, last.rightMargin)) : 0.0;
            expanded.add(last = new Segment(segment.position + shift, segment.height, segment.leftMargin, segment.rightMargin, segment.side));
        }
        final com.welneria.obf.A.A.L head = expanded.V();
        Segment kept = (Segment)head.A();
        for (com.welneria.obf.A.A.L next = head.D(); next != null; next = next.D()) {
            final Segment segment = (Segment)next.A();
            // A border pushed onto or behind the kept one yields a Segment at kept.position with
            // this border's height and flag and the larger margins of the two; kept stays, so
            // later borders are checked against the same position.
            if (segment.position <= kept.position) {
                next.C().B(new Segment(kept.position, segment.height, Math.max(kept.leftMargin, segment.leftMargin), Math.max(kept.rightMargin, segment.rightMargin), segment.side));
                expanded.N(next);
            }
            else {
                kept = segment;
            }
        }
        return expanded;
    }

    /**
     * Walks the widened upper and lower envelopes together and returns the negated worst
     * shortfall. distance is the room between the lower side's real bottom, -(height +
     * leftMargin), and the upper side's top: upper 10+1 = 11 and lower -30+2 = -28 give 28 - 11 =
     * 17, and with margins 3 and minGap 5 the term is 5 - 17 = -12, meaning spare room.
     */
    private double computeRequiredSpace(final double minGap) {
        com.welneria.obf.A.A.L upperCell = IntervalLayout.expandEnvelope(this.upperEnvelope, true).V();
        com.welneria.obf.A.A.L lowerCell = IntervalLayout.expandEnvelope(this.lowerEnvelope, false).V();
        double required = -1.7976931348623157E308;
        while (upperCell != null && lowerCell != null) {
            final Segment upper = (Segment)upperCell.A();
            final Segment lower = (Segment)lowerCell.A();
            final double distance = -(lower.height + lower.leftMargin) - (upper.height + upper.leftMargin);
            final double margin = Math.max(upper.rightMargin, lower.rightMargin);
            required = Math.max(required, Math.max(minGap, margin) - distance);
            // The side whose next border comes first advances, the lower one on a tie; once one
            // side runs out, the other keeps advancing until both have.
            if (upperCell.D() != null && lowerCell.D() != null) {
                if (((Segment)upperCell.D().A()).position < ((Segment)lowerCell.D().A()).position) {
                    upperCell = upperCell.D();
                }
                else {
                    lowerCell = lowerCell.D();
                }
            }
            else if (lowerCell.D() != null) {
                lowerCell = lowerCell.D();
            }
            else {
                if (upperCell.D() == null) {
                    break;
                }
                upperCell = upperCell.D();
            }
        }
        return -required;
    }

    /**
     * The larger of maxDisplacement and the worst shortfall; since maxDisplacement never falls
     * below 0, neither does the result. Needs the envelopes from computeLayout.
     */
    public double getRequiredSpace(double space) {
        space = Math.max(this.maxDisplacement, -this.computeRequiredSpace(space));
        if (space == -1.7976931348623157E308) {
            space = 0.0;
        }
        return space;
    }

    /**
     * Places only the kind-0 prefix of each run on the upper envelope. placeAll skips that prefix
     * and placeRightAligned covers the kind-3 tail, so the three together place each run member
     * once.
     */
    public void placeLeftAligned() {
        for (final Interval[] run : (List<Interval[]>)this.orderedRuns) {
            for (int i = 0; i < run.length && run[i].kind == 0; ++i) {
                final Interval interval = run[i];
                this.placeItem(this.upperEnvelope, interval);
            }
        }
    }

    /**
     * Places the trailing kind-3 entries on the lower envelope, last first: limits are negated and
     * swapped, placeItem stacks upward, and position and limits are restored. Unlike
     * layoutAndPlace, leadPad and trailPad keep their roles.
     */
    public void placeRightAligned() {
        for (final Interval[] run : (List<Interval[]>)this.orderedRuns) {
            for (int i = run.length - 1; i >= 0 && run[i].kind == 3; --i) {
                final Interval interval = run[i];
                final double savedUpper = interval.upperLimit;
                final double savedLower = interval.lowerLimit;
                interval.lowerLimit = -savedUpper;
                interval.upperLimit = -savedLower;
                this.placeItem(this.lowerEnvelope, interval);
                interval.position = -interval.position;
                interval.upperLimit = savedUpper;
                interval.lowerLimit = savedLower;
            }
        }
    }

    /**
     * Places what the two aligned methods leave: the rest of the front part up to the split index
     * on the upper envelope, the rest of the back part from the end on the lower one.
     */
    public void placeAll() {
        for (final Interval[] run : (List<Interval[]>)this.orderedRuns) {
            final int splitIndex = this.findSplitIndex(run);
            int j = 0;
            while (j <= splitIndex) {
                final Interval interval = run[j];
                if (interval.kind != 0) {
                    break;
                }
                ++j;
            }
            while (j <= splitIndex) {
                final Interval interval = run[j];
                this.placeItem(this.upperEnvelope, interval);
                ++j;
            }
            int n = run.length - 1;
            while (n > splitIndex) {
                final Interval interval = run[n];
                if (interval.kind != 3) {
                    break;
                }
                --n;
            }
            while (n > splitIndex) {
                final Interval interval = run[n];
                final double savedUpper = interval.upperLimit;
                final double savedLower = interval.lowerLimit;
                interval.lowerLimit = -savedUpper;
                interval.upperLimit = -savedLower;
                this.placeItem(this.lowerEnvelope, interval);
                interval.position = -interval.position;
                interval.upperLimit = savedUpper;
                interval.lowerLimit = savedLower;
                --n;
            }
        }
    }

    // Index of the last interval placed against the upper envelope; the rest go to the lower one.
    private int findSplitIndex(final Interval[] run) {
        // With the last kind 0 at slot 1 and the first kind 3 at slot 6, the split is 1 + 5/2 = 3,
        // so slots 0 to 3 go up and 4 and 5 go down. Without kind 3 the whole run goes up; without
        // kind 0, everything before the first kind 3. Integer division truncates toward zero when
        // a kind 3 comes before the last kind 0.
        int lastBoth = -1;
        int firstNone = run.length;
        for (int i = 0; i < run.length; ++i) {
            final Interval interval = run[i];
            if (interval.kind == 0) {
                lastBoth = i;
            }
            else if (interval.kind == 3 && firstNone == run.length) {
                firstNone = i;
            }
        }
        if (firstNone == run.length) {
            return firstNone - 1;
        }
        if (lastBoth < 0) {
            return firstNone - 1;
        }
        return Math.min(run.length - 1, lastBoth + (firstNone - lastBoth) / 2);
    }

    /**
     * Layout, then each run from the front to the split upward and the rest from the back
     * downward, with no aligned prefix or tail kept apart.
     */
    public void layoutAndPlace() {
        this.computeLayout();
        for (final Interval[] run : (List<Interval[]>)this.orderedRuns) {
            final int splitIndex = this.findSplitIndex(run);
            for (int i = 0; i <= splitIndex; ++i) {
                final Interval interval = run[i];
                this.placeItem(this.upperEnvelope, interval);
            }
            for (int j = run.length - 1; j > splitIndex; --j) {
                final Interval interval = run[j];
                final double savedUpper = interval.upperLimit;
                final double savedLower = interval.lowerLimit;
                // The pads are exchanged for the mirrored pass, so trailPad becomes placeItem's
                // clearance against the lower envelope and leadPad the rightMargin the new lower
                // borders carry; all four fields are restored afterward.
                final double leadPad = interval.leadPad;
                final double trailPad = interval.trailPad;
                interval.leadPad = trailPad;
                interval.trailPad = leadPad;
                interval.lowerLimit = -savedUpper;
                interval.upperLimit = -savedLower;
                this.placeItem(this.lowerEnvelope, interval);
                interval.position = -interval.position;
                interval.leadPad = leadPad;
                interval.trailPad = trailPad;
                interval.upperLimit = savedUpper;
                interval.lowerLimit = savedLower;
            }
        }
        // getRequiredSpace already includes maxDisplacement, so this raises it only by any
        // envelope shortfall.
        this.maxDisplacement = Math.max(this.maxDisplacement, this.getRequiredSpace(0.0));
    }

    public double upperBoundAt(final double coordinate) {
        return this.upperBoundWithMargin(coordinate, 0.0);
    }

    /**
     * Height of the border covering coordinate plus its rightMargin or margin, whichever is
     * larger; a coordinate outside the envelope gets null from segmentAt and this then throws
     * NullPointerException.
     */
    public double upperBoundWithMargin(final double coordinate, final double margin) {
        final Segment segmentAt = this.segmentAt(this.upperEnvelope, coordinate);
        return segmentAt.height + Math.max(segmentAt.rightMargin, margin);
    }

    public double lowerBoundAt(final double coordinate) {
        return this.lowerBoundWithMargin(coordinate, 0.0);
    }

    /**
     * Negated because lower heights are stored mirrored: stored height -30 with rightMargin 2
     * gives 28.
     */
    public double lowerBoundWithMargin(final double coordinate, final double margin) {
        final Segment segmentAt = this.segmentAt(this.lowerEnvelope, coordinate);
        return -(segmentAt.height + Math.max(segmentAt.rightMargin, margin));
    }

    public double maxUpperSpan(final double start, final double end, final double margin) {
        return this.spanMax(this.upperEnvelope, start, end, margin);
    }

    public double maxLowerSpan(final double start, final double end, final double margin) {
        return -this.spanMax(this.lowerEnvelope, start, end, margin);
    }

    /**
     * Highest height plus max(rightMargin, margin) over the border covering start and every later
     * border that begins before end; NaN when no border begins after start.
     */
    private double spanMax(final com.welneria.obf.A.A.a envelope, final double start, final double end, final double margin) {
        Segment previous = (Segment)envelope.I();
        com.welneria.obf.A.A.L cell = envelope.V().D();
        while (cell != null) {
            final Segment segment = (Segment)cell.A();
            if (segment.position > start) {
                double height = previous.height + Math.max(previous.rightMargin, margin);
                while (cell != null) {
                    final Segment next = (Segment)cell.A();
                    if (next.position >= end) {
                        break;
                    }
                    height = Math.max(height, next.height + Math.max(next.rightMargin, margin));
                    cell = cell.D();
                }
                return height;
            }
            previous = segment;
            cell = cell.D();
        }
        return Double.NaN;
    }

    /**
     * Returns the border whose own position and the next border's position bracket coordinate; a
     * coordinate exactly on a border matches the earlier one.
     */
    private Segment segmentAt(final com.welneria.obf.A.A.a envelope, final double coordinate) {
        Segment previous = (Segment)envelope.I();
        com.welneria.obf.A.A.L cell = envelope.V().D();
        while (cell != null) {
            final Segment segment = (Segment)cell.A();
            if (previous.position <= coordinate && segment.position >= coordinate) {
                return previous;
            }
            previous = segment;
            cell = cell.D();
        }
        return null;
    }

    /**
     * Moves the whole lower side by delta: lower-side positions gain delta, NaN positions stay
     * NaN, and each stored lower height loses delta, which raises the real value by delta since
     * heights are stored negated. The split is found again per run, as layoutAndPlace found it.
     */
    public void shiftAll(final double delta) {
        if (delta == 0.0) {
            return;
        }
        if (this.lowerProfile != null) {
            this.lowerProfile.T(delta);
        }
        for (final Interval[] run : (List<Interval[]>)this.orderedRuns) {
            for (int i = this.findSplitIndex(run) + 1; i < run.length; ++i) {
                final Interval interval = run[i];
                if (!Double.isNaN(interval.position)) {
                    interval.position += delta;
                }
            }
        }
        com.welneria.obf.A.A.L cell = this.lowerEnvelope.V();
        while (cell != null) {
            ((Segment)cell.A()).height -= delta;
            cell = cell.D();
        }
    }

    // Adds one interval per group that spans all of the group's members.
    private void buildSegments() {
        // Walks nodeList from the back, so group intervals enter items in reverse creation order.
        for (int i = this.nodeList.size() - 1; i >= 0; --i) {
            double lowEnd = Double.MAX_VALUE;
            double highEnd = -1.7976931348623157E308;
            double upperLimit = -1.7976931348623157E308;
            double lowerLimit = Double.MAX_VALUE;
            boolean lowSide = true;
            boolean highSide = true;
            final com.welneria.obf.A.A.a list = (com.welneria.obf.A.A.a)this.nodeList.get(i);
            double leadPad = 0.0;
            double trailPad = 0.0;
            // maxPad here is the widest member halfGap; passing twice that as width gives the
            // group the same halfGap.
            double maxPad = 0.0;
            for (com.welneria.obf.A.A.L cell = list.V(); cell != null; cell = cell.D()) {
                final Interval interval = (Interval)cell.A();
                upperLimit = Math.max(upperLimit, interval.upperLimit);
                lowerLimit = Math.min(lowerLimit, interval.lowerLimit);
                maxPad = Math.max(maxPad, interval.halfGap);
                trailPad = Math.max(trailPad, interval.trailPad);
                leadPad = Math.max(leadPad, interval.leadPad);
                // Flags come from the member holding each extreme end; on a tie the earlier member
                // keeps it, because the tests are strict.
                if (interval.lowEnd < lowEnd) {
                    lowEnd = interval.lowEnd;
                    final byte kind = interval.getKind();
                    lowSide = (kind == 2 || kind == 0);
                }
                if (interval.highEnd > highEnd) {
                    highEnd = interval.highEnd;
                    final byte kind = interval.getKind();
                    highSide = (kind == 1 || kind == 0);
                }
                this.keySet.add(interval.key);
            }
            // The member list itself is the itemsByKey key, which is how lookupItem reaches the
            // group from groupByKey.
            final Interval group = Interval.create(list, maxPad * 2.0, lowEnd, lowSide, highEnd, highSide, leadPad, trailPad);
            // The group takes the widest limits: the highest upperLimit and the lowest lowerLimit
            // of its members.
            group.upperLimit = upperLimit;
            group.lowerLimit = lowerLimit;
            this.itemsByKey.put(list, group);
            this.items.add(group);
        }
    }

    public boolean hasExtent() {
        return this.maxExtent > 0.0;
    }

    /**
     * A member key of a group resolves to the group's interval; an unknown key throws
     * IllegalArgumentException.
     */
    public double getPosition(final Object key) {
        final double position = this.lookupItem(key).position;
        if (Double.isNaN(position)) {
            return this.baseValue;
        }
        return position;
    }

    public double getLeft(final Object key) {
        return this.lookupItem(key).lowEnd;
    }

    public double getRight(final Object key) {
        return this.lookupItem(key).highEnd;
    }

    /**
     * key is a group key; its list leads to the combined interval only after computeLayout has run
     * buildSegments.
     */
    public double getGroupPosition(final Object key) {
        return this.getPosition(this.nodeByKey.get(key));
    }

    // Places the interval just above the envelope along its extent and raises the envelope there.
    private void placeItem(final com.welneria.obf.A.A.a envelope, final Interval interval) {
        // Pruned intervals get NaN and leave the envelope untouched: with minSpacing 0.5, a kind 1
        // interval from 10 to 10.3 has 0.3 < 0.5 and is skipped.
        if (this.pruneEnabled) {
            double sideExtent = 0.0;
            if (interval.getKind() == 3 || interval.getKind() == 0) {
                sideExtent = interval.halfGap * 2.0;
            }
            if (Math.abs(interval.highEnd - interval.lowEnd) + sideExtent < this.minSpacing) {
                interval.position = Double.NaN;
                return;
            }
        }
        final byte kind = interval.getKind();
        // Borders for the new region, with leftMargin halfGap and rightMargin trailPad, flagged by
        // the interval's low-end and high-end flags.
        final Segment startSegment = new Segment(interval.lowEnd, 0.0, interval.halfGap, interval.trailPad, kind == 0 || kind == 2);
        final Segment endSegment = new Segment(interval.highEnd, 0.0, interval.halfGap, interval.trailPad, kind == 1 || kind == 0);
        com.welneria.obf.A.A.L cell = envelope.V();
        Segment current = (Segment)cell.A();
        Segment previous = current;
        // Including upperLimit - halfGap keeps the final position, height + halfGap, at or above
        // upperLimit.
        double pad = Math.max(interval.leadPad, current.rightMargin);
        double top = Math.max(current.height + current.leftMargin + pad, interval.upperLimit - interval.halfGap);
        // Skips borders that lie clear of the interval's left edge widened by halfGap and pad.
        while (interval.lowEnd - interval.halfGap - pad > current.position + current.leftMargin) {
            previous = current;
            cell = cell.D();
            current = (Segment)cell.A();
            pad = Math.max(interval.leadPad, current.rightMargin);
        }
        // Borders that start before lowEnd with a flag opposite to the start border raise top by
        // their own top and that of the border before them.
        while (cell != null && interval.lowEnd > current.position) {
            if (startSegment.side != current.side) {
                if (cell.C() != null) {
                    final Segment before = (Segment)cell.C().A();
                    top = Math.max(top, before.height + before.leftMargin + Math.max(interval.leadPad, before.rightMargin));
                }
                top = Math.max(top, current.height + current.leftMargin + Math.max(current.rightMargin, interval.leadPad));
            }
            previous = current;
            cell = cell.D();
            current = (Segment)cell.A();
        }
        double height = Math.max(top, previous.height + previous.leftMargin + Math.max(previous.rightMargin, interval.leadPad));
        final com.welneria.obf.A.A.L startCell = envelope.K(startSegment, cell);
        final double startHeight = height;
        // Every border starting within the interval raises height. previous ends as the last of
        // them, and its height and margins are reused for the border at highEnd, so the envelope
        // returns to its old level after the interval.
        while (interval.highEnd >= current.position) {
            previous = current;
            height = Math.max(current.height + current.leftMargin + Math.max(current.rightMargin, interval.leadPad), height);
            envelope.N(cell);
            cell = cell.D();
            if (cell == null) {
                break;
            }
            current = (Segment)cell.A();
        }
        double endPad = Math.max(interval.leadPad, current.rightMargin);
        // Borders just past highEnd, within halfGap plus pad, raise height only when their flag
        // differs from the end border's.
        while (cell != null && interval.highEnd + interval.halfGap + endPad > current.position - current.leftMargin) {
            if (endSegment.side != current.side) {
                height = Math.max(current.height + current.leftMargin + endPad, height);
            }
            cell = cell.D();
            if (cell == null) {
                break;
            }
            current = (Segment)cell.A();
            endPad = Math.max(interval.leadPad, current.rightMargin);
        }
        if (startCell.C() != null) {
            final Segment before = (Segment)startCell.C().A();
            // A border within tolerance of lowEnd with the opposite flag makes the segment before
            // it count as well.
            if (before.position + this.tolerance > interval.lowEnd && before.side != startSegment.side && startCell.C().C() != null) {
                final Segment beforeThat = (Segment)startCell.C().C().A();
                height = Math.max(height, beforeThat.height + beforeThat.leftMargin + Math.max(beforeThat.rightMargin, interval.leadPad));
            }
        }
        if (startCell.D() != null) {
            final Segment after = (Segment)startCell.D().A();
            // The same check at the high end, against the neighbour that follows.
            if (after.position - this.tolerance < interval.highEnd && after.side != endSegment.side) {
                height = Math.max(height, after.height + after.leftMargin + Math.max(after.rightMargin, interval.leadPad));
            }
        }
        // With top obstacle height 4, leftMargin 1, rightMargin 0.5 and leadPad 2, height is
        // 4+1+max(0.5, 2) = 7; halfGap 3 gives position 10, and the new border stores 10 with
        // leftMargin 3, so later items must clear 13 plus their pad.
        final double position = height + interval.halfGap;
        startCell.B(new Segment(interval.lowEnd, position, interval.halfGap, interval.trailPad, interval.kind == 2 || interval.kind == 0));
        envelope.E(new Segment(interval.highEnd, previous.height, previous.leftMargin, previous.rightMargin, interval.kind == 0 || interval.kind == 1), startCell);
        interval.position = position;
        // With the default lowerLimit of Double.MAX_VALUE the difference is hugely negative and
        // never counts.
        if (position - interval.lowerLimit > this.maxDisplacement) {
            this.maxDisplacement = Math.max(this.maxDisplacement, position - interval.lowerLimit);
        }
        this.maxExtent = Math.max(this.maxExtent, position);
    }

    /**
     * Plain and group keys hit itemsByKey directly; a member key goes through groupByKey to its
     * list and then to the group interval, which is null if buildSegments has not run yet.
     */
    private Interval lookupItem(final Object key) {
        final Interval interval = (Interval)this.itemsByKey.get(key);
        if (interval == null) {
            final Object value = this.groupByKey.get(key);
            if (value != null) {
                return (Interval)this.itemsByKey.get(value);
            }
            throw new IllegalArgumentException("No such key registered!");
        }
        return interval;
    }

    public boolean isPruneEnabled() {
        return this.pruneEnabled;
    }

    public void setPruneEnabled(final boolean pruneEnabled) {
        this.pruneEnabled = pruneEnabled;
    }

    public double getMinSpacing() {
        return this.minSpacing;
    }

    public void setMinSpacing(final double minSpacing) {
        this.minSpacing = minSpacing;
    }

    /**
     * One span with its ends in ascending order, its pads and half width, and its layout results.
     * kind encodes the two end flags: 0 both set, 2 only the low end, 1 only the high end, 3
     * neither.
     */
    static class Interval
    {
        public static final byte KIND_BOTH = 0;
        public static final byte KIND_HIGH = 2;
        public static final byte KIND_LOW = 1;
        public static final byte KIND_NONE = 3;
        public final Object key;
        public final double lowEnd;
        public final double highEnd;
        /**
         * NaN until computed; computeLayout writes a fractional order value here, and placement
         * then overwrites it with a height.
         */
        public double position;
        final double halfGap;
        double leadPad;
        double trailPad;
        /**
         * Fixed at construction, so later pad swaps leave it unchanged.
         */
        final double maxPad;
        /**
         * Floor for position in placeItem; -Double.MAX_VALUE by default.
         */
        public double upperLimit;
        /**
         * Subtracted from position for maxDisplacement; Double.MAX_VALUE by default.
         */
        public double lowerLimit;
        public final byte kind;
        /**
         * -1 until the run sweep records the slot in its run.
         */
        int index;

        private Interval(final Object key, final double width, final double lowEnd, final double highEnd, final byte kind, final double upperLimit, final double lowerLimit, final double leadPad, final double trailPad) {
            this.index = -1;
            this.maxPad = Math.max(leadPad, trailPad);
            this.leadPad = leadPad;
            this.trailPad = trailPad;
            this.upperLimit = upperLimit;
            this.lowerLimit = lowerLimit;
            this.halfGap = width * 0.5;
            this.key = key;
            this.position = Double.NaN;
            this.kind = kind;
            this.lowEnd = lowEnd;
            this.highEnd = highEnd;
        }

        public byte getKind() {
            return this.kind;
        }

        static Interval create(final Object key, final double width, final double start, final boolean startSide, final double end, final boolean endSide, final double leadPad, final double trailPad) {
            return createWithBounds(key, width, start, startSide, end, endSide, -1.7976931348623157E308, Double.MAX_VALUE, leadPad, trailPad);
        }

        /**
         * Ends given in descending order are swapped along with their flags: start 20 with flag
         * true and end 10 with flag false give lowEnd 10, highEnd 20 and kind 1, since only the
         * high end is flagged.
         */
        static Interval createWithBounds(final Object key, final double width, final double start, final boolean startSide, final double end, final boolean endSide, final double upperLimit, final double lowerLimit, final double leadPad, final double trailPad) {
            if (start > end) {
                return new Interval(key, width, end, start, endSide ? (startSide ? (byte) 0 : (byte) 2) : (startSide ? (byte) 1 : (byte) 3), upperLimit, lowerLimit, leadPad, trailPad);
            }
            return new Interval(key, width, start, end, startSide ? (endSide ? (byte) 0 : (byte) 2) : (endSide ? (byte) 1 : (byte) 3), upperLimit, lowerLimit, leadPad, trailPad);
        }
    }

    /**
     * Orders by kind from 0 to 3, then within a kind by nesting and end positions, and finally by
     * lowEnd, then highEnd.
     */
    private static class IntervalOrder implements Comparator
    {
        public int compare(final Object first, final Object second) {
            final Interval interval = (Interval)first;
            final Interval other = (Interval)second;
            final byte kind = interval.getKind();
            final byte otherKind = other.getKind();
            // Kinds run from 0 to 3, so the difference directly gives the kind order.
            if (kind != otherKind) {
                return kind - otherKind;
            }
            switch (kind) {
                // Kind 0: a strictly nested interval comes first and a container later; disjoint
                // ones go left to right. Every kind 0 case returns here.
                case 0: {
                    if (interval.lowEnd > other.lowEnd && interval.highEnd < other.highEnd) {
                        return -1;
                    }
                    if (interval.lowEnd <= other.lowEnd && interval.highEnd >= other.highEnd) {
                        return 1;
                    }
                    if (interval.highEnd < other.lowEnd) {
                        return -1;
                    }
                    if (interval.highEnd >= other.lowEnd) {
                        return 1;
                    }
                    break;
                }
                // Kinds 1 and 2 always return from their own case, using opposite directions for
                // shifted and shared-end pairs.
                case 1: {
                    if (interval.lowEnd < other.lowEnd && interval.highEnd < other.highEnd) {
                        return -1;
                    }
                    if (interval.lowEnd >= other.lowEnd && interval.highEnd >= other.highEnd) {
                        return 1;
                    }
                    if (interval.lowEnd == other.lowEnd) {
                        return (interval.highEnd < other.highEnd) ? -1 : 1;
                    }
                    if (interval.highEnd == other.highEnd) {
                        return (interval.lowEnd < other.lowEnd) ? -1 : 1;
                    }
                    return (interval.lowEnd >= other.lowEnd) ? -1 : 1;
                }
                case 2: {
                    if (interval.lowEnd > other.lowEnd && interval.highEnd > other.highEnd) {
                        return -1;
                    }
                    if (interval.lowEnd <= other.lowEnd && interval.highEnd <= other.highEnd) {
                        return 1;
                    }
                    if (interval.lowEnd == other.lowEnd) {
                        return (interval.highEnd > other.highEnd) ? -1 : 1;
                    }
                    if (interval.highEnd == other.highEnd) {
                        return (interval.lowEnd > other.lowEnd) ? -1 : 1;
                    }
                    return (interval.lowEnd <= other.lowEnd) ? -1 : 1;
                }
                // Kind 3 reverses kind 0: the container comes first and disjoint ones go right to
                // left.
                case 3: {
                    if (interval.lowEnd < other.lowEnd && interval.highEnd > other.highEnd) {
                        return -1;
                    }
                    if (interval.lowEnd > other.lowEnd && interval.highEnd < other.highEnd) {
                        return 1;
                    }
                    if (interval.highEnd < other.lowEnd) {
                        return 1;
                    }
                    if (other.highEnd < interval.lowEnd) {
                        return -1;
                    }
                    break;
                }
                default:
                    break;
            }
            // Reached only by kind 3 pairs that match no branch above: earlier lowEnd first, then
            // earlier highEnd, with identical ends comparing equal.
            final double startDiff = interval.lowEnd - other.lowEnd;
            if (startDiff == 0.0) {
                final double endDiff = interval.highEnd - other.highEnd;
                if (endDiff == 0.0) {
                    final double diff = interval.lowEnd - other.lowEnd;
                    return (diff > 0.0) ? -1 : ((diff < 0.0) ? 1 : 0);
                }
                return (endDiff > 0.0) ? 1 : -1;
            }
            else {
                return (startDiff > 0.0) ? 1 : -1;
            }
        }
    }

    /**
     * One border of an envelope: from position up to the next border the envelope is at height.
     * leftMargin is clearance added on top of height, rightMargin a pad later items keep, and side
     * the end flag of whatever made the border.
     */
    private static final class Segment
    {
        final boolean side;
        final double position;
        /**
         * Not final because shiftAll moves stored lower heights.
         */
        double height;
        final double leftMargin;
        final double rightMargin;

        Segment(final double position, final double height) {
            this(position, height, 0.0, 0.0, true);
        }

        Segment(final double position, final double height, final double leftMargin, final double rightMargin) {
            this(position, height, leftMargin, rightMargin, true);
        }

        Segment(final double position, final double height, final boolean side) {
            this(position, height, 0.0, 0.0, side);
        }

        Segment(final double position, final double height, final double leftMargin, final double rightMargin, final boolean side) {
            this.rightMargin = rightMargin;
            this.position = position;
            this.leftMargin = leftMargin;
            this.height = height;
            this.side = side;
        }
    }

    /**
     * Sweep event for one end of an interval's widened extent.
     */
    private static final class Endpoint
    {
        Interval item;
        double coord;
        boolean isStart;
        int index;
    }
}
