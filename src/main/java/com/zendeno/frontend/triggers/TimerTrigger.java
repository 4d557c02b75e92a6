/*
 * Defines the timer trigger. createPages builds a TimerPage after super, and buildPages puts that
 * page first, ahead of the default, action, group id and finish pages.
 */
package com.zendeno.frontend.triggers;

import com.zendeno.frontend.trigger3.TriggerType;
import com.zendeno.frontend.trigger2.TimerPage;
import com.zendeno.frontend.trigger2.WizardPage;

public class TimerTrigger extends com.zendeno.frontend.trigger.TriggerType
{

    private TimerPage timerCheck;

    @Override
    public TriggerType getTriggerKind() {
        return TriggerType.TIMER;
    }

    @Override
    protected void createPages() {
        super.createPages();
        timerCheck = new TimerPage(getWizard());
    }

    @Override
    protected WizardPage[] buildPages() {
        return new WizardPage[] {
            timerCheck,
            getDefaultPage(),
            getActionPage(),
            getGroupIdPage(),
            getFinishPage()
        };
    }
}
