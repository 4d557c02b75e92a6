/*
 * Maps thread state ids to a label and a color taken from Palette.
 */
package com.zendeno.core.heapdump;

import java.awt.Color;

public enum ThreadState implements Palette {
    BLOCKED(1, "Blocked", RED),
    WAITING(2, "Waiting", ORANGE),
    ;

    private int id;
    private String label;
    private Color color;


    /**
     * Unknown ids never fail: any id other than 1 or 2, such as 0 or 3, falls back to WAITING.
     */
    public static ThreadState fromId(int id) {
        for (ThreadState threadState : values()) {
            if (threadState.getId() == id)
                return threadState;
        }
        return WAITING;
    }


    private ThreadState(int id, String label, Color color) {
        this.id = id;
        this.label = label;
        this.color = color;
    }


    public int getId() {
        return id;
    }


    public Color getColor() {
        return color;
    }


    public String toString() {
        return label;
    }

}
