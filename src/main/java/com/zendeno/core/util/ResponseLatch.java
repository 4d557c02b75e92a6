package com.zendeno.core.util;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot latch on which a requesting thread waits until the reply callback releases it.
 */
public class ResponseLatch {

    private final CountDownLatch latch;

    public ResponseLatch(int count) {
        // A waiting thread continues once release has been called count times.
        latch = new CountDownLatch(count);
    }

    public void await() throws InterruptedException {
        latch.await();
    }

    public void waitForRelease() throws InterruptedException {
        await();
    }

    /**
     * Releases beyond the count have no effect, and the latch cannot be reset.
     */
    public void release() {
        latch.countDown();
    }
}
