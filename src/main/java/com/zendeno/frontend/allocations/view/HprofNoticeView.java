/*
 * Hands a view id as title and a fixed notice text, saying the view is not available for HPROF
 * snapshots, to the titled base view together with the panel and icon.
 */
package com.zendeno.frontend.allocations.view;

import com.zendeno.frontend.memory.views.HeapViewPanel;

import javax.swing.Icon;

public class HprofNoticeView extends AbstractTitledView
{
    //~ Static Fields/Initializers -----------------------------------------------------------------

    public static final String NOTICE_KEY = "hprofNotice";
    private static final String HPROF_VIEW_ID = "zendeno.views.heapwalker.hprof";

    //~ Constructors -------------------------------------------------------------------------------

    public HprofNoticeView(HeapViewPanel panel, Icon icon)
    {
        super(panel, icon);
    }

    //~ Methods ------------------------------------------------------------------------------------

    @Override
    public String getTitle()
    {
        // The title is the view id string, not display text.
        return HPROF_VIEW_ID;
    }

    @Override
    protected String getLabelText()
    {
        return "This view is not available when viewing HPROF snapshots";
    }
}
