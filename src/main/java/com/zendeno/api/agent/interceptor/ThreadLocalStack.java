package com.zendeno.api.agent.interceptor;

import java.util.ArrayList;

/**
 * A stack of its own for every thread, for values that an interceptor keeps from the entry of a
 * call to its exit.
 */
public class ThreadLocalStack {

    /**
     * Each thread gets an empty list on first use, so get never returns null.
     */
    private final ThreadLocal<ArrayList<Object>> stack = new ThreadLocal<ArrayList<Object>>() {
        protected ArrayList<Object> initialValue() {
            return new ArrayList<Object>();
        }
    };

    public void push(Object value) {
        stack.get().add(value);
    }

    /**
     * Removes and returns the top value of the current thread's stack.
     */
    public Object pop() {
        ArrayList<Object> values = stack.get();
        // Throws IndexOutOfBoundsException on an empty stack, so every pop needs an earlier push
        // on the same thread.
        return values.remove(values.size() - 1);
    }

    public boolean isEmpty() {
        return stack.get().isEmpty();
    }
}
