/*
 * Defines the CPU threshold trigger. Its createChecker supplies a CpuLoadPage, which
 * ThresholdTrigger places first among the wizard pages.
 */
package com.zendeno.frontend.triggers;

import com.zendeno.frontend.trigger3.TriggerType;
import com.zendeno.frontend.trigger2.CpuLoadPage;
import com.zendeno.frontend.trigger2.ThresholdPage;

public class CpuThresholdTrigger extends ThresholdTrigger {

    @Override
    public TriggerType getTriggerKind() {
        return TriggerType.CPU_THRESHOLD;
    }

    @Override
    protected ThresholdPage createChecker() {
        return new CpuLoadPage(getWizard());
    }
}
