package com.zendeno.agent;

import com.zendeno.agent.triggers.ThresholdMonitor;

/**
 * Samples the VM's memory pools, garbage collectors and CPU load once a second and hands heap and
 * CPU load to the threshold triggers.
 */
public class Sampler extends Thread {

    /**
     * Supplies the samples; onSamplingStart describes the columns that each getSamples call fills.
     */
    public interface DataProvider {
        void onSamplingStart(Sampler sampler);

        int[] getSamples();

        /**
         * The CPU load in percent, -1 while not known.
         */
        int getCpuLoad();
    }

    private static final long SAMPLING_INTERVAL = 1000;

    /**
     * The chart type of the column with the used size of a heap pool.
     */
    private static final int HEAP_USED = 1;

    private final DataProvider provider = new ResourceSampler();
    /**
     * These stay empty until initDescriptions, so heapPercent finds no heap columns and reports
     * -1.
     */
    private String[] captions = new String[0];
    private int[] chartTypes = new int[0];
    private long[] maxima = new long[0];

    public Sampler(String name) {
        super(name);
        // Daemon, so the endless sampling loop does not keep the VM alive.
        setDaemon(true);
    }

    /**
     * Starts sampling if the VM has the management interface that the samples come from.
     */
    public void startConditional() {
        try {
            // If the management interface is missing, the thread is never started.
            Class.forName("java.lang.management.ManagementFactory");
        } catch (ClassNotFoundException e) {
            return;
        }
        start();
    }

    /**
     * Called by the provider with one caption, chart type and absolute maximum per column.
     */
    public void initDescriptions(String[] captions, int[] chartTypes, long[] maxima) {
        this.captions = captions;
        this.chartTypes = chartTypes;
        this.maxima = maxima;
    }

    public void run() {
        provider.onSamplingStart(this);
        int seconds = 0;
        while (true) {
            try {
                Thread.sleep(SAMPLING_INTERVAL);
            } catch (InterruptedException e) {
                // Interrupting the thread ends sampling.
                return;
            }
            // With a delay, the controller MBean is registered once that many seconds have passed.
            if (Agent.MBEAN_DELAY > 0 && ++seconds == Agent.MBEAN_DELAY) {
                Agent.registerMBean();
            }
            int[] samples = provider.getSamples();
            ThresholdMonitor.sample(heapPercent(samples), provider.getCpuLoad());
        }
    }

    /**
     * The used part of the heap pools with a known maximum in percent, -1 if no pool has one.
     * Samples are in kB, maxima in bytes.
     */
    private int heapPercent(int[] samples) {
        long used = 0;
        long max = 0;
        // Bounded by both lengths, so samples and descriptions of different lengths do not index
        // past either.
        for (int i = 0; i < samples.length && i < chartTypes.length; i++) {
            if (chartTypes[i] == HEAP_USED && maxima[i] > 0) {
                // For example, 512000 kB used of 1073741824 bytes gives 524288000 bytes, and
                // 52428800000 / 1073741824 = 48 percent. Long arithmetic keeps the products from
                // overflowing.
                used += samples[i] * 1024L;
                max += maxima[i];
            }
        }
        return max == 0 ? -1 : (int) (used * 100 / max);
    }
}
