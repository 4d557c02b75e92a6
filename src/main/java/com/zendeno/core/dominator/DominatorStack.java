package com.zendeno.core.dominator;

/**
 * Implements a stack that stores ints.
 */
public class DominatorStack {
    private int[] elements;
    /**
     * Index of the next free slot, which equals the number of elements.
     */
    private int top;

    public DominatorStack() {
        this(16);
    }

    /**
     * size must be positive. Doubling a zero-length array leaves it at zero, and push then throws.
     */
    public DominatorStack(int size) {
        elements = new int[size];
    }

    /**
     * Pop an element off the stack and return it.  If no elements are on
     * the stack, an ArrayIndexOutOfBounds exception is thrown.
     */
    public final int pop() {
        return elements[--top];
    }

    /**
     * Push an element on the stack.
     */
    public final void push(int value) {
        // Capacity doubles, for example from 16 to 32, so a run of pushes costs amortized constant
        // time.
        if (top == elements.length) {
            // stack is full, copy it into a bigger stack
            int[] tmp = new int[elements.length << 1];
            System.arraycopy(elements, 0, tmp, 0, elements.length);
            elements = tmp;
        }
        elements[top++] = value;
    }

    /**
     * Return the element on top of the stack, not removing it.  If no
     * elements are on the stack, an ArrayIndexOutOfBounds exception is
     * thrown.
     */
    public final int peek() {
        return elements[top - 1];
    }

    /**
     * Return the number of elements on the stack.
     */
    public final int size() {
        return top;
    }

    /**
     * Return the number of elements the stack can hold without growing.
     */
    public final int capacity() {
        return elements.length;
    }
}
