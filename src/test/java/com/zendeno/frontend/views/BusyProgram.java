package com.zendeno.frontend.views;

import java.util.ArrayList;
import java.util.List;

/**
 * The small program the view tests profile: a worker thread calls spin() over and over, a
 * "lock-holder" thread holds LOCK most of the time while a "lock-waiter" thread keeps trying to
 * enter it, the main thread keeps some memory alive and sleeps. It runs until the session ends it.
 * With an argument ("steady") the worker runs alone and the main thread sleeps on: no thread
 * changes its state. With "waits" the main thread waits 400 ms on LOCK and sleeps 1,600 ms, again and again.
 */
public class BusyProgram {
    static final class Lock {
    }

    private static final Lock LOCK = new Lock();
    private static final List<long[]> kept = new ArrayList<long[]>();

    public static void main(String[] args) throws Exception {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                long sum = 0;
                while (true) {
                    sum += spin(200000);
                    // The sum only has to be used; whether it is ever printed does not matter.
                    if (sum == 42) {
                        System.out.println(sum);
                    }
                }
            }
        }, "busy-worker");
        // A daemon, so this thread alone never keeps the JVM running.
        worker.setDaemon(true);
        worker.start();
        // With "waits" this loop never ends, so the lock threads below are never started in that
        // mode.
        while (args.length > 0 && args[0].equals("waits")) {
            synchronized (LOCK) {
                // wait releases LOCK, so for up to 400 ms the main thread waits on the lock
                // without holding it.
                LOCK.wait(400);
            }
            Thread.sleep(1600);
        }
        // Any other argument, such as "steady", parks the main thread for good, and only the
        // worker runs.
        if (args.length > 0) {
            Thread.sleep(Long.MAX_VALUE);
        }
        Thread holder = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        synchronized (LOCK) {
                            // Sleeping inside the lock holds LOCK for 300 of every 400 ms, so the
                            // waiter mostly finds it taken.
                            Thread.sleep(300);
                        }
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    // ends with the program
                }
            }
        }, "lock-holder");
        holder.setDaemon(true);
        holder.start();
        Thread waiter = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        synchronized (LOCK) {
                            // Only entering the lock matters; the call inside does nothing of use.
                            kept.size();
                        }
                        Thread.sleep(50);
                    }
                } catch (InterruptedException e) {
                    // ends with the program
                }
            }
        }, "lock-waiter");
        waiter.setDaemon(true);
        waiter.start();
        while (true) {
            // This synchronizes on kept, not LOCK, so the main thread never competes with the
            // holder and the waiter.
            synchronized (kept) {
                kept.add(new long[1024]);
                // Cleared once past 200 arrays: at most 201 × 8,192 bytes (1,646,592) of payload
                // stay alive, so memory is in use but does not grow without end.
                if (kept.size() > 200) {
                    kept.clear();
                }
            }
            Thread.sleep(20);
        }
    }

    static long spin(int rounds) {
        long value = 17;
        for (int i = 0; i < rounds; i++) {
            // Overflow wraps silently; only the time the loop takes matters.
            value = value * 31 + i;
        }
        return value;
    }
}
