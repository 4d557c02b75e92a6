package com.zendeno.frontend.ui.views.calculate;

/**
 * A view whose content is calculated on request, e.g. a call graph.
 */
public interface CalculateHost {
    /**
     * Name of what is calculated, e.g. "call graph".
     */
    String getTypeName();

    /**
     * True while nothing has been calculated yet.
     */
    boolean isNewCalculation();

    boolean calculate();
}
