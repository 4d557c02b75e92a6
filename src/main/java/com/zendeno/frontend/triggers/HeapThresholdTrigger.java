/*
 * Defines the heap threshold trigger. Its createChecker supplies a MaxHeapPage, which
 * ThresholdTrigger places first among the wizard pages.
 */
package com.zendeno.frontend.triggers;

import com.zendeno.frontend.trigger3.TriggerType;
import com.zendeno.frontend.trigger2.MaxHeapPage;
import com.zendeno.frontend.trigger2.ThresholdPage;

public class HeapThresholdTrigger extends ThresholdTrigger {

    @Override
    public TriggerType getTriggerKind() {
        return TriggerType.HEAP_THRESHOLD;
    }

    @Override
    protected ThresholdPage createChecker() {
        return new MaxHeapPage(getWizard());
    }

}
