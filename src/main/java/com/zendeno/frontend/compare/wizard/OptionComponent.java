package com.zendeno.frontend.compare.wizard;

/**
 * A component on a comparison wizard page whose choice can be incomplete.
 */
public interface OptionComponent
{
    /**
     * False while the choice on this component is still incomplete.
     */
    boolean isSelectionValid();
}
