package com.zendeno.core.hashstore;

/**
 * Slot counts of the hash tables: primes, so that double hashing with any step width below the
 * count visits every slot.
 */
final class TableSizes {

    private TableSizes() {
    }

    /**
     * The smallest prime not below the given count, and at least 3.
     */
    static long slotCountFor(long count) {
        // Counts below 3 are raised to 3, so 0 gives 3 and 8 gives 11.
        long n = Math.max(count, 3);
        while (!isPrime(n)) {
            n++;
        }
        return n;
    }

    private static boolean isPrime(long n) {
        // An even number is prime only when it is 2. slotCountFor never passes 2, since it starts
        // at 3.
        if (n % 2 == 0) {
            return n == 2;
        }
        // Only odd divisors up to the square root are tried; for 25 the loop stops at 5.
        for (long d = 3; d * d <= n; d += 2) {
            if (n % d == 0) {
                return false;
            }
        }
        return true;
    }
}
