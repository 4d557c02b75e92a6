/*
 * Samples JVM memory pools, garbage-collection time and process CPU usage through the
 * java.lang.management beans for a Sampler. onSamplingStart must run first: it picks the beans,
 * builds one caption, chart type and maximum per series, and fixes sampleCount. getSamples then
 * writes one int per series in that same order. GC and CPU values are rates since the previous
 * getSamples call, so the very first call reports 0 for them. getCpuLoad exposes the last CPU
 * value in whole percent.
 */
package com.zendeno.agent;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceSampler implements Sampler.DataProvider {
    private List memoryPools;
    private List gcBeans;
    private OperatingSystemMXBean osBean;
    /**
     * Previous cumulative collection time for each GC bean, indexed like gcBeans.
     */
    private long[] lastGcTimes;
    private long lastCpuTime;
    private int sampleCount;
    /**
     * Zero until the first getSamples call, which is how that call is recognised.
     */
    private long lastSampleTime;

    /**
     * Last CPU usage in whole percent; it stays -1 until a CPU sample is computed.
     */
    private int cpuPercent = -1;

    /**
     * Values must follow the caption order from onSamplingStart: two per memory pool (used, then
     * committed), one per GC bean, then CPU if it is available.
     */
    public int[] getSamples() {
        int[] samples = new int[sampleCount];
        int index = 0;

        for (int i = 0; i < memoryPools.size(); i++) {
            MemoryPoolMXBean memoryPool = (MemoryPoolMXBean)memoryPools.get(i);
            MemoryUsage usage = memoryPool.getUsage();
            // Bytes are divided by 1024 and cast to int; a pool that reports no usage gives 0.
            samples[index++] = (int)((usage == null ? 0 : usage.getUsed()) / 1024);
            samples[index++] = (int)((usage == null ? 0 : usage.getCommitted()) / 1024);
        }

        long currentTime = System.currentTimeMillis();
        long elapsed = currentTime - lastSampleTime;

        for (int i = 0; i < gcBeans.size(); i++) {
            GarbageCollectorMXBean gcBean = (GarbageCollectorMXBean)gcBeans.get(i);
            // Collection time is cumulative, so the difference to the stored value is the GC time
            // in this interval. Example: 50 ms of GC in 1000 ms elapsed gives 50 * 10000 / 1000 =
            // 500, that is 5.00%.
            long gcTime = gcBean.getCollectionTime();
            if (lastSampleTime == 0) {
                samples[index++] = 0;
            } else {
                // share of the elapsed time spent in GC, in hundredths of a percent
                samples[index++] = (int)((gcTime - lastGcTimes[i]) * 10000 / elapsed);
            }
            // Stored even on the first call, so that the next interval has a baseline.
            lastGcTimes[i] = gcTime;
        }

        if (osBean != null) {
            // Runs only when onSamplingStart added a CPU series, which keeps the array length
            // equal to the caption count.
            samples[index++] = computeCpuUsage(elapsed);
        }

        lastSampleTime = currentTime;

        return samples;
    }

    /**
     * Called only after the instance check against com.sun.management.OperatingSystemMXBean, so
     * the cast holds. A value of -1 means process CPU time is not supported.
     */
    private boolean isCpuTimeSupported() {
        OperatingSystemMXBean tmp = this.osBean;
        com.sun.management.OperatingSystemMXBean osBean = ( com.sun.management.OperatingSystemMXBean) tmp;
        return osBean.getProcessCpuTime() > -1;
    }

    private int computeCpuUsage(long elapsed) {
        com.sun.management.OperatingSystemMXBean tmp =
                ( com.sun.management.OperatingSystemMXBean) osBean;
        long cpuTime = tmp.getProcessCpuTime();
        if (cpuTime > -1) {
            int cpuTimeValue = 0;

            // Example: 2,000,000,000 ns of CPU over 1000 ms on 4 processors gives 2e9 * 10000 /
            // 1e6 / 1000 / 4 = 5000, that is 50.00% of all processors. The first call reports 0.
            if (lastSampleTime > 0) {
                // CPU time is in nanoseconds, elapsed in milliseconds; result in hundredths of a percent
                cpuTimeValue = (int) ((cpuTime - lastCpuTime) * 10000 / 1000000 / elapsed / tmp.getAvailableProcessors());
            }
            lastCpuTime = cpuTime;

            // Integer division drops the hundredths, so 5000 becomes 50.
            cpuPercent = cpuTimeValue / 100;

            return cpuTimeValue;
        } else {
            // Returned when the bean reports no process CPU time.
            return -1;
        }
    }

    /**
     * Sets memoryPools, gcBeans, osBean, lastGcTimes and sampleCount, which getSamples relies on.
     */
    public void onSamplingStart(Sampler sampler) {
        List caption = new ArrayList();
        List chartTypes = new ArrayList();
        List absoluteMaxima = new ArrayList();

        memoryPools = ManagementFactory.getMemoryPoolMXBeans();
        for(Iterator iter = memoryPools.iterator(); iter.hasNext();) {
            MemoryPoolMXBean memoryPool = (MemoryPoolMXBean)iter.next();
            MemoryUsage usage = memoryPool.getUsage();
            // The pool's maximum at start becomes the chart maximum for both of its series. A pool
            // with no usage gets 0, and -1 from getMax is passed on unchanged.
            Long maxMem = new Long(usage == null ? 0 : usage.getMax());

            // Heap and non-heap pools get different chart type codes. Each pool adds two series,
            // matching the two values getSamples writes per pool.
            if(memoryPool.getType() == MemoryType.HEAP) {
                caption.add(memoryPool.getName());
                chartTypes.add(new Integer(1));
                absoluteMaxima.add(maxMem);

                caption.add(memoryPool.getName());
                chartTypes.add(new Integer(2));
                absoluteMaxima.add(maxMem);
            } else {
                caption.add(memoryPool.getName());
                chartTypes.add(new Integer(4));
                absoluteMaxima.add(maxMem);

                caption.add(memoryPool.getName());
                chartTypes.add(new Integer(5));
                absoluteMaxima.add(maxMem);
            }
        }

        // Copied so that unsupported collectors can be removed while iterating.
        gcBeans = new ArrayList(ManagementFactory.getGarbageCollectorMXBeans());

        for (Iterator iterator = gcBeans.iterator(); iterator.hasNext();) {
            GarbageCollectorMXBean gcBean = (GarbageCollectorMXBean)iterator.next();
            // Collectors that report -1 have no collection time available, so they get no series
            // and no slot in getSamples.
            if (gcBean.getCollectionTime() == -1) {
                iterator.remove();
            } else {
                caption.add(gcBean.getName());
                chartTypes.add(new Integer(8));
                absoluteMaxima.add(new Long(-1));
            }
        }

        try {
            // The CPU series exists only when this extension interface is present and reports
            // process CPU time. Otherwise osBean ends up null, which getSamples checks.
            Class cls = Class.forName("com.sun.management.OperatingSystemMXBean");

            osBean = ManagementFactory.getOperatingSystemMXBean();
            if (cls.isInstance(osBean) && isCpuTimeSupported()) {


                caption.add("CPU usage");
                chartTypes.add(new Integer(7));
                absoluteMaxima.add(new Long(-1));
            } else {
                osBean = null;
            }
        } catch (ClassNotFoundException ignored) {
        }

        // Sized after unsupported collectors are removed, so its indices match gcBeans.
        lastGcTimes = new long[gcBeans.size()];

        // One series per caption, so this is the length of every getSamples array.
        sampleCount = caption.size();

        int[] chartTypeStr = new int[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            chartTypeStr[i] = ((Integer)chartTypes.get(i)).intValue();
        }
        long[] maxStr = new long[sampleCount];
        for (int i = 0; i < sampleCount; i++) {
            maxStr[i] = ((Long)absoluteMaxima.get(i)).longValue();
        }

        // Captions, chart types and maxima are passed as parallel arrays, index for index.
        sampler.initDescriptions((String[])caption.toArray(new String[sampleCount]), chartTypeStr, maxStr);
    }

    public int getCpuLoad() {
        return cpuPercent;
    }
}
