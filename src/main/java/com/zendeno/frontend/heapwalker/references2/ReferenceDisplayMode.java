/*
 * The two ways of showing reference counts; toString returns the label text for each choice.
 */
package com.zendeno.frontend.heapwalker.references2;

public enum ReferenceDisplayMode {

    SHOW_REFERENCED("Show counts and sizes of referenced objects"),
    SHOW_HOLDERS("Show counts and sizes of reference holders");

    private String label;

    private ReferenceDisplayMode(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }

}
