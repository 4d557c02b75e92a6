package com.zendeno.frontend.comparisons.values;

import com.zendeno.core.comm.message.ThreadStatus2;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.core.snapshot.ProfileData;
import com.zendeno.core.timeline.ThreadSeries;
import com.zendeno.frontend.comparison.run.Comparison;
import com.zendeno.frontend.window.ui.threadselector.ThreadGroupNode;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The thread selections and the thread status a CPU comparison was set up with, and the threads
 * they stand for in each compared snapshot.
 */
public class ThreadSelection
{
    private com.zendeno.frontend.window.ui.threadselector.ThreadSelection firstSelection;
    private com.zendeno.frontend.window.ui.threadselector.ThreadSelection secondSelection;
    /**
     * Default when the settings hold no thread status.
     */
    private ThreadStatus2 threadStatus = ThreadStatus2.RUNNING;

    public void initialize(Map settings)
    {
        firstSelection = (com.zendeno.frontend.window.ui.threadselector.ThreadSelection)Comparison.readSetting("firstThreadSelection", settings);
        secondSelection = (com.zendeno.frontend.window.ui.threadselector.ThreadSelection)Comparison.readSetting("secondThreadSelection", settings);
        // A single snapshot stores one selection only, which then holds for both sides.
        if (secondSelection == null)
        {
            secondSelection = firstSelection;
        }
        ThreadStatus2 status = (ThreadStatus2)Comparison.readSetting("threadStatus", settings);
        if (status != null)
        {
            threadStatus = status;
        }
    }

    public ThreadStatus2 getThreadStatus()
    {
        return threadStatus;
    }

    /**
     * The ids of the threads of snapshot index (0 or 1) that its selection stands for, or null for
     * all threads.
     */
    public Set<Long> selectThreads(int index, ProfileData data)
    {
        com.zendeno.frontend.window.ui.threadselector.ThreadSelection selection = index == 0 ? firstSelection : secondSelection;
        // A null selection is treated as all thread groups.
        Object value = selection == null ? ThreadGroupNode.ALL_GROUPS : selection.getValue();
        // Compared by identity. Null tells the caller not to restrict threads, which differs from
        // an empty set.
        if (value == ThreadGroupNode.ALL_GROUPS)
        {
            return null;
        }
        // Threads are loaded before the snapshot model's thread list is read.
        data.loadThreads();
        Set<Long> threadIds = new HashSet<Long>();
        for (ThreadSeries series : data.getSnapshotModel().getThreads())
        {
            ThreadSnapshot thread = series.getThread();
            if (value instanceof ThreadGroupNode)
            {
                // A group selection takes every thread whose group has the same name.
                if (((ThreadGroupNode)value).getName().equals(thread.getGroupName()))
                {
                    threadIds.add(thread.getThreadId());
                }
            }
            else if (value instanceof ThreadSnapshot)
            {
                ThreadSnapshot selected = (ThreadSnapshot)value;
                // A thread is matched by name, and by group only when the selection has a group
                // name. Every thread with that name matches. A selection value of any other type
                // matches nothing and gives an empty set.
                if (selected.getThreadName().equals(thread.getThreadName()) &&
                    (selected.getGroupName() == null || selected.getGroupName().equals(thread.getGroupName())))
                {
                    threadIds.add(thread.getThreadId());
                }
            }
        }
        return threadIds;
    }
}
