/*
 * Defines the out-of-memory trigger kind. Its wizard has no condition page: default, action, group
 * id and finish pages, in that order.
 */
package com.zendeno.frontend.triggers;

import com.zendeno.frontend.trigger3.TriggerType;
import com.zendeno.frontend.trigger2.WizardPage;

public class OutOfMemoryTrigger extends com.zendeno.frontend.trigger.TriggerType
{
    @Override
    public TriggerType getTriggerKind() {
        return TriggerType.OOM;
    }

    @Override
    protected WizardPage[] buildPages() {
        return new WizardPage[] {
            getDefaultPage(),
            getActionPage(),
            getGroupIdPage(),
            getFinishPage()
        };
    }
}
