/*
 * Threshold page for maximum heap size: ThresholdPage builds and binds the form, and this class
 * only names the measure in its labels.
 */
package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.trigger.TriggerWizard;

public class MaxHeapPage extends ThresholdPage {
    private static final String PAGE_ID = MaxHeapPage.class.getName();

    public MaxHeapPage(TriggerWizard wizard) {
        super(wizard, PAGE_ID);
    }

    @Override
    protected String getMeasureName() {
        return "maximum heap size";
    }
}
