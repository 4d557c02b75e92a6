/*
 * Holds a histogram of thread samples read from the stream: a count, up to SLOT_COUNT slots each
 * with per-state counts, and one sum/min/max record per thread state. Derived figures (count,
 * average, median, standard deviation, skew) are computed from the slots on first request. They
 * are cached in a CachedStats object that replaces the plain Stats for that state in statsByState.
 * These computations need read to have run with a positive count, because slots and the per-state
 * records are only filled then.
 */
package com.zendeno.core.heapdump;

import com.zendeno.core.comm.DataInputStream2;
import com.zendeno.core.comm.DataWriter;
import com.zendeno.core.comm.Request;
import com.zendeno.core.comm.message.ThreadStatus2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;

public class SlotStats implements Request {

    /**
     * Number of slot entries read per record, including skipped ones.
     */
    public static final int SLOT_COUNT = 23;
    public static final int SKIP_MARKER = 1;

    /**
     * Shared sink for skipped entries; their five counts are read only to keep the stream position
     * aligned.
     */
    private static Slot discard = new Slot(0);

    private long timestamp;
    private int total = 0;
    private Slot[] slots;
    private String name;

    private EnumMap<ThreadStatus2, Stats> statsByState = new EnumMap<ThreadStatus2, Stats>(ThreadStatus2.class);

    public void read(DataInputStream2 in) throws IOException {
        timestamp = in.readLongObject();
        total = in.readInt();
        if (total > 0) {
            List<Slot> slots = new ArrayList<Slot>(SLOT_COUNT);
            for (int i = 0; i < SLOT_COUNT; i++) {
                int offset = in.readInt();
                // Skipped entries are left out, so the final array can hold fewer than SLOT_COUNT
                // slots.
                if (offset != SKIP_MARKER) {
                    Slot slot = new Slot(offset);
                    slot.read(in);
                    slots.add(slot);
                }
                else
                    discard.read(in);
            }
            this.slots = slots.toArray(new Slot[slots.size()]);
            // Sorted by raw signed offset via Slot.compareTo; median and standard deviation rely
            // on this order when they walk the slots.
            Arrays.sort(this.slots);

            // The five stats records follow the slots in this fixed order.
            statsByState.put(ThreadStatus2.RUNNING, new Stats().readFrom(in));
            statsByState.put(ThreadStatus2.SLEEPING, new Stats().readFrom(in));
            statsByState.put(ThreadStatus2.BLOCKING, new Stats().readFrom(in));
            statsByState.put(ThreadStatus2.NET_IO, new Stats().readFrom(in));
            statsByState.put(ThreadStatus2.ALL, new Stats().readFrom(in));
        }
    }


    public long getTimestamp() {
        return timestamp;
    }


    public int getCount() {
        return total;
    }


    public Slot[] getSlots() {
        return slots;
    }


    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void write(DataWriter out) throws IOException {
        throw new UnsupportedOperationException();
    }


    public boolean isValid() {
        // Without slots (total 0) the table's stats would throw, so such an entry is left out.
        if (slots == null)
            return false;
        for (Slot slot : slots) {
            // Rejects any slot whose offset exceeds the ALL-state maximum. For counts of 1000 or
            // more, the count must also be at most twice that maximum: total 1500 with max 700
            // fails because 1400 is less than 1500.
            if (slot.getOffset() < 0 || slot.getOffset() > maxFor(ThreadStatus2.ALL))
                return false;
        }
        if (total >= 1000) {
            return total <= maxFor(ThreadStatus2.ALL) * 2;
        }
        return true;
    }


    /**
     * Negative ints are shifted up by 0xfffffffe, so -1 becomes 4294967293; non-negative values
     * pass through unchanged.
     */
    private static long unsignedOf(int n) {
        return n < 0 ? 0xfffffffeL + n : n;
    }


    private static class Stats {
        /**
         * Stays -1 until readFrom fills the record.
         */
        long sum = -1;
        protected int min = -1;
        protected int max = -1;

        public Stats readFrom(DataInputStream2 in) throws IOException {
            sum = in.readLong();
            min = in.readInt();
            max = in.readInt();
            return this;
        }

        public long getMin() {
            return unsignedOf(min);
        }

        public long getMax() {
            return unsignedOf(max);
        }

        public long getSum() {
            return sum;
        }

    }


    public static class Slot implements Request, Comparable<Slot> {

        private int offset;
        private int running;
        private int sleeping;
        private int blocking;
        private int netIo;
        private int all;

        public Slot(int offset) {
            this.offset = offset;
        }

        public void read(DataInputStream2 in) throws IOException {
            running = in.readInt();
            sleeping = in.readInt();
            blocking = in.readInt();
            netIo = in.readInt();
            all = in.readInt();
        }

        public void write(DataWriter out) throws IOException {
            throw new UnsupportedOperationException();
        }

        public long getOffset() {
            return unsignedOf(offset);
        }

        public int getRunning() {
            return running;
        }

        public int getSleeping() {
            return sleeping;
        }

        public int getBlocking() {
            return blocking;
        }

        public int getNetIo() {
            return netIo;
        }

        public int getAll() {
            return all;
        }

        /**
         * Any state other than the five listed throws IllegalArgumentException.
         */
        public int countFor(ThreadStatus2 state) {
            switch (state) {
                case ALL:
                    return all;
                case RUNNING:
                    return running;
                case SLEEPING:
                    return sleeping;
                case BLOCKING:
                    return blocking;
                case NET_IO:
                    return netIo;
                default:
                    throw new IllegalArgumentException(state.toString());
            }
        }

        /**
         * Orders by signed offset, not by the unsigned value that getOffset returns.
         */
        public int compareTo(Slot o) {
            return offset - o.offset;
        }

        public String toString() {
            return String.valueOf(offset);
        }

    }


    private static class CachedStats extends Stats {
        /**
         * -1 means not yet computed; each SlotStats getter fills its field on first call.
         */
        private long cachedCount = -1;
        private long cachedAverage = -1;
        private long cachedMedian = -1;
        private long cachedStdDev = -1;
        private double cachedSkew = -1;

        public CachedStats(Stats stats) {
            sum = stats.sum;
            min = stats.min;
            max = stats.max;
        }

    }


    /**
     * On first use, the plain Stats is copied into a CachedStats and put back, so later calls
     * reuse the cached values. The state must already have a record, which read supplies only for
     * the five states and only when the count is positive.
     */
    private CachedStats statsFor(ThreadStatus2 state) {
        Stats stats = statsByState.get(state);
        if (!(stats instanceof CachedStats)) {
            stats = new CachedStats(stats);
            statsByState.put(state, stats);
        }
        return (CachedStats) stats;
    }


    public long getSum(ThreadStatus2 state) {
        Stats stats = statsByState.get(state);
        return stats == null ? 0 : stats.getSum();
    }


    /**
     * Sums the per-state count over all slots once, then returns the cached total on later calls.
     */
    public long countFor(ThreadStatus2 state) {
        CachedStats cachedStats = statsFor(state);
        if (cachedStats.cachedCount != -1)
            return cachedStats.cachedCount;

        long total = 0;
        for (Slot slot : slots)
            total += slot.countFor(state);
        return cachedStats.cachedCount = total;
    }


    public long averageFor(ThreadStatus2 state) {
        CachedStats cachedStats = statsFor(state);
        if (cachedStats.cachedAverage != -1)
            return cachedStats.cachedAverage;

        long sum = getSum(state);
        long count = countFor(state);
        // A zero count divides by 1, so the average is then the sum itself.
        return cachedStats.cachedAverage = sum / (count == 0 ? 1 : count);
    }


    public long medianFor(ThreadStatus2 state) {
        CachedStats cachedStats = statsFor(state);
        if (cachedStats.cachedMedian != -1)
            return cachedStats.cachedMedian;
        // Walks the sorted slots, adding up counts until the running sum reaches half of
        // countFor(state). Nonzero offsets are shifted by half the read total field. Example:
        // offsets 0, 10, 20 with counts 2, 3, 5 and total 4 give middle 5, reached at the second
        // slot, so the median is 10 + 2 = 12. That value is then clamped between minFor and
        // maxFor.
        long middle = countFor(state) / 2;
        long sum = 0;

        cachedStats.cachedMedian = 0;
        for (Slot slot : slots) {
            long offset = slot.getOffset();
            if (offset != 0)
                offset += total / 2;
            sum += slot.countFor(state);
            if (sum >= middle) {
                cachedStats.cachedMedian = offset;
                break;
            }
        }
        if (cachedStats.cachedMedian < minFor(state))
            cachedStats.cachedMedian = minFor(state);
        else if (cachedStats.cachedMedian > maxFor(state))
            cachedStats.cachedMedian = maxFor(state);
        return cachedStats.cachedMedian;
    }


    public long minFor(ThreadStatus2 state) {
        Stats stats = statsByState.get(state);
        return stats == null ? 0 : stats.getMin();
    }


    public long maxFor(ThreadStatus2 state) {
        Stats stats = statsByState.get(state);
        return stats == null ? 0 : stats.getMax();
    }


    public long stdDevFor(ThreadStatus2 state) {
        CachedStats cachedStats = statsFor(state);
        if (cachedStats.cachedStdDev != -1)
            return cachedStats.cachedStdDev;
        long average = averageFor(state);
        long count = countFor(state);
        // Weighted by each slot's count, using the same shifted offsets as the median. The sum is
        // divided with integer division before the square root, and the root is truncated to a
        // long.
        long sum = 0;
        for (Slot slot : slots) {
            long offset = slot.getOffset();
            if (offset != 0)
                offset += total / 2;
            long diff = offset - average;
            sum += slot.countFor(state) * diff * diff;
        }
        return cachedStats.cachedStdDev = (long) Math.sqrt(sum / (count == 0 ? 1 : count));
    }


    public double skewFor(ThreadStatus2 state) {
        CachedStats cachedStats = statsFor(state);
        if (cachedStats.cachedSkew != -1)
            return cachedStats.cachedSkew;
        long median = medianFor(state);
        // Measures the distance from median to max relative to the median: max 30 with median 10
        // gives 2.0. A zero median divides by 1.
        return cachedStats.cachedSkew = 1d * (maxFor(state) - median) / (median == 0 ? 1 : median);
    }

}
