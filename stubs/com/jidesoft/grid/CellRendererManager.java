/*
 * Stands in for JIDE Grids' CellRendererManager (commercial, served by no registry). The stand-in tree table
 * uses JTable's own renderers by column class, so the stock set needs nothing registered.
 */
package com.jidesoft.grid;

public class CellRendererManager {
    private CellRendererManager() {
    }

    public static void initDefaultRenderer() {
    }
}
