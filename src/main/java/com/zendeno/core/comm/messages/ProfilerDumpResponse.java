/*
 * Collects MonitorEntry dumps across successive reads and, on request, works out which blocked
 * sections overlapped others on the same monitor. Each read takes the inherited objects list plus
 * a fresh batch of dumps, marks that batch as open with an Integer.MAX_VALUE duration, and
 * rebuilds the dumps list. It then sorts the list by start time and, when owner calculation is on,
 * walks the distinct start and end times. Pieces split off in markMatched collect in removedDumps.
 * collectDumps hands out both lists, and without owners it filters out open or indefinite entries.
 */
package com.zendeno.core.comm.messages;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.heapdump.MonitorEntry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class ProfilerDumpResponse extends ObjectListMessage {
    private ArrayList<MonitorEntry> dumps;
    private ArrayList<MonitorEntry> newDumps;
    private ArrayList<MonitorEntry> removedDumps;
    /**
     * Owner passes skip times before this value, and it persists across reads. It moves forward
     * only when a time leaves no blocked dump pending in any monitor list.
     */
    private long lastMatchedTime = 0;
    private boolean calculateOwners;
    private int firstIndex;
    private int lastIndex;
    private long lastTime;
    /**
     * Read once when the class loads. When true, computeMonitorOwners stops right after merging
     * and skips the cleanup, the sort and the owner pass.
     */
    private static boolean dontCalculateMonitorOwners = Boolean.getBoolean("jprofler.dontCalculateMonitorOwners");

    public ProfilerDumpResponse() {
        dumps = new ArrayList<MonitorEntry>();
        removedDumps = new ArrayList<MonitorEntry>();
    }

    /**
     * Returns this so the call can be chained. It must be set before read, because
     * computeMonitorOwners checks it during read.
     */
    public ProfilerDumpResponse setCalculateOwners(boolean calculateOwners) {
        this.calculateOwners = calculateOwners;
        return this;
    }

    @Override
    public void read(DataInputStream2 s) throws IOException {
        super.read(s);
        newDumps = new ArrayList<MonitorEntry>();
        readObjects(s, newDumps);
        // lastTime ends as the end time of the last dump in the batch, or keeps its previous value
        // if the batch is empty.
        for (MonitorEntry dump : newDumps) {
            lastTime = dump.getEndTime();
            // The Integer.MAX_VALUE duration marks a dump as open. The next computeMonitorOwners
            // drops it, and collectDumps without owners skips it.
            dump.setDuration(Integer.MAX_VALUE);
        }
        firstIndex = s.readInt();
        lastIndex = s.readInt();

        // This must run after the batch and the indexes are read, since it merges newDumps into
        // dumps.
        computeMonitorOwners();
    }

    private void computeMonitorOwners() {
        // drop the dumps that were still open at the previous read before adding the current ones
        for (Iterator<MonitorEntry> it = dumps.iterator(); it.hasNext();) {
            MonitorEntry dump = it.next();
            if (dump.getDurationValue() == Integer.MAX_VALUE) {
                it.remove();
            }
        }
        // Earlier open dumps were just removed, so each read holds only the current batch of open
        // dumps next to the accumulated closed ones.
        dumps.addAll(objects);
        dumps.addAll(newDumps);
        if (dontCalculateMonitorOwners) {
            return;
        }
        // Indefinite split pieces from earlier passes are thrown away before this pass may add
        // fresh ones.
        for (Iterator<MonitorEntry> it = removedDumps.iterator(); it.hasNext();) {
            MonitorEntry dump = it.next();
            if (dump.isIndefinite()) {
                it.remove();
            }
        }

        // sort the dumps by the time they were entered
        Collections.sort(dumps, new Comparator<MonitorEntry>() {
            public int compare(MonitorEntry o1, MonitorEntry o2) {
                return Long.compare(o1.getTime(), o2.getTime());
            }
        });

        if (!calculateOwners) {
            return;
        }

        // merge start and end times into set of possible states
        SortedSet<Long> times = new TreeSet<Long>();
        for (MonitorEntry dump : dumps) {
            times.add(dump.getTime());
            if (dump.getEndTime() < Long.MAX_VALUE) {
                times.add(dump.getEndTime());
            }
        }

        // iterate over states and check end times of dumps
        Map<Integer,LinkedList<MonitorEntry>> monitorLists = new HashMap<Integer,LinkedList<MonitorEntry>>();
        int dumpIndex = 0;
        // At each time, pending sections that end now are matched first and only then are newly
        // started dumps queued. So a dump that starts at the instant another ends is not split by
        // it.
        for (Long time : times) {
            // Skipped times do not advance dumpIndex, so the first time that is processed queues
            // every dump that started at or before it in one go.
            if (time < lastMatchedTime) {
                continue;
            }
            boolean noMoreOpenDumps = markMatched(monitorLists, time);
            if (noMoreOpenDumps) {
                lastMatchedTime = time;
            }

            // collect the blocked dumps that started up to the current time, grouped by monitor
            MonitorEntry dump = dumps.size() > dumpIndex ? dumps.get(dumpIndex) : null;
            while (dump != null && dump.getTime() <= time) {
                // Only blocked dumps are queued, keyed by monitor id. Other dumps stay in dumps
                // but take no part in matching.
                if (dump.isBlocked()) {
                    LinkedList<MonitorEntry> monitorList = monitorLists.get(dump.getMonitorId());
                    if (monitorList == null) {
                        monitorList = new LinkedList<MonitorEntry>();
                        monitorLists.put(dump.getMonitorId(), monitorList);
                    }
                    monitorList.add(dump);
                }
                dump = dumps.size() > ++dumpIndex ? dumps.get(dumpIndex) : null;
            }
        }
    }

    /**
     * Returns true when every monitor list is empty after this time's matching. In each list it
     * finds at most one dump ending exactly at time, splits every dump in that list that ends
     * later against it, and then removes the ended dump. Example: monitor 7 holds A ending at 30
     * and B ending at 40. At time 30, B is split against A, the piece goes to removedDumps and A
     * leaves the list. B stays, so the result is false.
     */
    private boolean markMatched(Map<Integer,LinkedList<MonitorEntry>> monitorLists, long time) {
        boolean noMoreOpenDumps = true;
        for (LinkedList<MonitorEntry> monitorList : monitorLists.values()) {
            for (Iterator<MonitorEntry> it = monitorList.iterator(); it.hasNext();) {
                MonitorEntry dump = it.next();
                if (dump.getEndTime() == time) {
                    // this blocked section ends now, so split every dump of this monitor that ends later
                    for (MonitorEntry clonedDump : monitorList) {
                        if (clonedDump.getEndTime() > time) {
                            MonitorEntry newDump = clonedDump.split(dump);
                            removedDumps.add(newDump);
                        }
                    }
                    it.remove();
                    break;
                }
            }
            if (noMoreOpenDumps && !monitorList.isEmpty()) {
                noMoreOpenDumps = false;
            }
        }
        return noMoreOpenDumps;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * The parameter, not the field, decides the mode. With owners, both lists are passed on whole.
     * Without owners, open dumps (duration Integer.MAX_VALUE) and indefinite split pieces are left
     * out.
     */
    public void collectDumps(Collection<MonitorEntry> monitorDumps, boolean calculateOwners) {
        if (calculateOwners) {
            monitorDumps.addAll(dumps);
            monitorDumps.addAll(removedDumps);
        } else {
            for (MonitorEntry dump : dumps) {
                if (dump.getDurationValue() < Integer.MAX_VALUE) {
                    monitorDumps.add(dump);
                }
            }
            for (MonitorEntry removed : removedDumps) {
                if (!removed.isIndefinite()) {
                    monitorDumps.add(removed);
                }
            }
        }
    }
}
