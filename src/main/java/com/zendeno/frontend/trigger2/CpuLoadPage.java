/*
 * Threshold page for CPU load: ThresholdPage supplies the whole form, and this class only names
 * the measure used in its labels.
 */
package com.zendeno.frontend.trigger2;

import com.zendeno.frontend.trigger.TriggerWizard;

public class CpuLoadPage extends ThresholdPage {
    private static final String PAGE_ID = CpuLoadPage.class.getName();

    public CpuLoadPage(TriggerWizard wizard) {
        super(wizard, PAGE_ID);
    }

    @Override
    protected String getMeasureName() {
        return "CPU load";
    }
}
