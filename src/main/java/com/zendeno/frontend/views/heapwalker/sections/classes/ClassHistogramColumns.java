/*
 * A popup menu section for the class histogram panel. After the inherited sort items, buildMenu
 * adds the outer ClassesView's two use actions at low priority and the panel's instance and
 * referrer actions at medium priority, each group closed by a separator.
 */
package com.zendeno.frontend.views.heapwalker.sections.classes;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.sortedtable.SortMenuSection;
import com.zendeno.frontend.showsource.ShowBytecodeAction;
import com.zendeno.frontend.showsource.ShowSourceAction;
import com.zendeno.frontend.allocations.view.ClassesView;

public class ClassHistogramColumns extends SortMenuSection
{
    private ClassesView.ClassesPanel owner;

    public ClassHistogramColumns(ClassesView.ClassesPanel owner)
    {
        super(owner);
        this.owner = owner;
        // initialize runs only after owner is assigned, because buildMenu reads owner.
        initialize();
    }

    protected void buildMenu(MenuBuilder menu)
    {
        // The inherited sort items come first.
        super.buildMenu(menu);

        ClassesView classesView = owner.getOuter();
        menu.createItemLast(classesView.getUseAction(), MenuBuilder.PRIORITY_LOW);
        menu.createItemLast(classesView.getUseClassesAction(), MenuBuilder.PRIORITY_LOW);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_LOW);

        ShowSourceAction ia = owner.getInstanceAction();
        ShowBytecodeAction ra = owner.getReferrerAction();
        // The instance action is added before the referrer action.
        menu.createItemLast(ia, MenuBuilder.PRIORITY_MEDIUM);
        menu.createItemLast(ra, MenuBuilder.PRIORITY_MEDIUM);
        menu.addSeparatorLast(MenuBuilder.PRIORITY_MEDIUM);
    }
}
