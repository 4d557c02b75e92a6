package nativeagent;

import com.zendeno.api.agent.Controller;

import java.io.File;

/**
 * The small program the tests profile: a thread "worker" that computes (allocating an array of
 * partial sums each time), a thread "holder" that
 * keeps a lock for a while again and again and a thread "contender" that is blocked on it, the main
 * thread keeping one more Grown object every 50 ms while the worker runs. It ends by itself after two minutes at the latest. Given a file, it
 * is profiled offline: it records its CPU data for two seconds, saves a snapshot to the file through
 * the profiling API and ends; given a second argument, it records its allocations instead, makes
 * 1,000 objects of its class, prints "recording" and saves the snapshot three seconds later; given
 * "dumps" as the second argument, it takes two thread dumps 300 ms apart, a thread "late" started
 * between them, and saves the snapshot; given "monitors", it records its monitor events for two
 * seconds and saves the snapshot; given "heap", it takes a heap dump and saves the snapshot.
 */
public class ProfiledProgram {
    /**
     * The volatile sink keeps the computed sums used, so the work of compute is not dropped.
     */
    static volatile double sink;
    /**
     * parts holds the latest array, so each allocation stays reachable until the next call
     * replaces it.
     */
    static double[] parts;
    static final Object LOCK = new Object();

    /** The class whose objects grow in number from one snapshot to the next. */
    public static final class Grown {
    }

    static final java.util.List<Grown> grown = new java.util.ArrayList<Grown>();
    static final ProfiledProgram[] made = new ProfiledProgram[1000];

    public static void main(String[] args) throws Exception {
        Thread worker = new Thread("worker") {
            public void run() {
                // The 120 s deadline caps the run. The worker is a daemon, so it never keeps the
                // JVM alive after main returns.
                long end = System.currentTimeMillis() + 120000;
                while (System.currentTimeMillis() < end) {
                    sink += compute(20000);
                }
            }
        };
        worker.setDaemon(true);
        worker.start();
        // a third argument goes before the names of these two threads
        start((args.length > 2 ? args[2] : "") + "holder", 200);
        start((args.length > 2 ? args[2] : "") + "contender", 0);
        System.out.println("started");
        // "monitors", "dumps" and "heap" are modes; any other second argument selects allocation
        // recording.
        String mode = args.length > 1 ? args[1] : "";
        if (mode.equals("monitors")) {
            Controller.startMonitorRecording();
            Thread.sleep(2000);
            Controller.stopMonitorRecording();
        } else if (mode.equals("dumps")) {
            Controller.triggerThreadDump();
            start("late", 0);
            Thread.sleep(300);
            Controller.triggerThreadDump();
        } else if (mode.equals("heap")) {
            Controller.triggerHeapDump();
        } else if (args.length > 1) {
            Controller.startAllocRecording(true);
            for (int i = 0; i < made.length; i++) {
                made[i] = new ProfiledProgram();
            }
            System.out.println("recording");
            Thread.sleep(3000);
        } else if (args.length > 0) {
            Controller.startCPURecording(true);
            Thread.sleep(2000);
        }
        // Every run with arguments saves and returns, and the JVM then ends because all other
        // threads are daemons.
        if (args.length > 0) {
            Controller.saveSnapshot(new File(args[0]));
            return;
        }
        // With no arguments, Grown objects pile up every 50 ms while the worker runs, about 20 per
        // second and up to about 2,400 in 120 s.
        while (worker.isAlive()) {
            grown.add(new Grown());
            Thread.sleep(50);
        }
    }

    private static void start(String name, final long holdMillis) {
        Thread thread = new Thread(name) {
            public void run() {
                try {
                    while (true) {
                        synchronized (LOCK) {
                            Thread.sleep(holdMillis);
                        }
                        // The 5 ms pause outside the lock gives the other thread a chance to take
                        // it.
                        Thread.sleep(5);
                    }
                } catch (InterruptedException e) {
                    // ends
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    static double compute(int n) {
        // n must be a positive multiple of 20 so that index i / 20 stays below n / 20. With n =
        // 20000 there are 1000 slots and the largest index is 19999 / 20 = 999.
        double[] sums = new double[n / 20];
        double sum = 0;
        for (int i = 1; i < n; i++) {
            sum += Math.sqrt(i) / i;
            sums[i / 20] = sum;
        }
        parts = sums;
        return sum;
    }
}
