/*
 * Selection panel with two thread choosers, one for each snapshot; each chooser picks all threads,
 * a thread group or a single thread. Text settings of the form "group.thread" or "group.*" are
 * parsed into selections, where an escaped dot is part of a name. Selections are moved between the
 * tree models by name. A thread is found by first finding its group in the source model, then the
 * group of the same name in the target model, then the thread by name within it. hasSameValue uses
 * the same name rules to decide whether both choosers hold the same target.
 */
package com.zendeno.frontend.comparison.threads;

import com.zendeno.api.platform.structures.ThreadInfo;
import com.zendeno.core.heapdump.ThreadSnapshot;
import com.zendeno.frontend.comparison.setup.SelectionPanel;
import com.zendeno.frontend.window.ui.SelectionComponent;
import com.zendeno.frontend.window.ui.threadselector.ThreadGroupNode;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelectorComboBox;
import com.zendeno.frontend.window.ui.threadselector.ThreadSelectorModel;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThreadSelection extends SelectionPanel<com.zendeno.frontend.window.ui.threadselector.ThreadSelection, Collection<ThreadInfo>>
{
    // Splits "group.thread" at the last unescaped dot; the group part is optional.
    private static final Pattern NAME_PATTERN = Pattern.compile("((.*[^\\\\])\\.)?(.*)");

    public ThreadSelection(ThreadComparison comparison, boolean snapshotVisible)
    {
        super(comparison, snapshotVisible);
    }

    @Override
    protected String getItemName(boolean plural)
    {
        return plural ? "threads" : "thread";
    }

    @Override
    protected String getTargetDescription(boolean plural)
    {
        return plural ? "threads or thread groups" : "thread or thread group";
    }

    @Override
    protected com.zendeno.frontend.window.ui.threadselector.ThreadSelection buildSelection()
    {
        // The thread's group has to be found in the first model, which holds that thread, before
        // the selection can be matched by name in the second model.
        return resolveFirstSelection(getFirstSelection(), getFirstModel(), getSecondModel());
    }

    @Override
    protected SelectionComponent<com.zendeno.frontend.window.ui.threadselector.ThreadSelection> createModel()
    {
        return new ThreadSelectorComboBox();
    }

    @Override
    protected com.zendeno.frontend.window.ui.threadselector.ThreadSelection getEmptyValue()
    {
        // The empty value selects all thread groups.
        return new com.zendeno.frontend.window.ui.threadselector.ThreadSelection(ThreadGroupNode.ALL_GROUPS);
    }

    @Override
    protected com.zendeno.frontend.window.ui.threadselector.ThreadSelection resolveSelection(Collection<ThreadInfo> shared, SelectionComponent<com.zendeno.frontend.window.ui.threadselector.ThreadSelection> model)
    {
        ThreadSelectorModel treeModel = (ThreadSelectorModel)((ThreadSelectorComboBox)model).getModel();
        com.zendeno.frontend.window.ui.threadselector.ThreadSelection current = model.getSelection();
        Object currentValue = current.getValue();
        ThreadGroupNode group = null;

        if (currentValue instanceof ThreadSnapshot)
        {
            // The group is found before clearing, because once the tree is rebuilt the old thread
            // is no longer in it.
            group = treeModel.getGroupOf((ThreadSnapshot)currentValue);
        }

        treeModel.clear();
        // The tree is rebuilt from the shared thread list, and the old selection is then matched
        // into it by name.
        treeModel.update(shared);

        return mapToModelValue(current, group, treeModel);
    }

    @Override
    protected boolean setTargetValue(String selection, SelectionComponent<com.zendeno.frontend.window.ui.threadselector.ThreadSelection> model)
    {
        ThreadSelectorComboBox comboBox = (ThreadSelectorComboBox)model;

        if (selection == null)
        {
            // With no value, the second chooser copies whatever the first one holds, while the
            // first goes back to all groups.
            if (comboBox == getSecondSelector())
            {
                comboBox.setSelection(getFirstSelector().getSelection());
            }
            else
            {
                comboBox.applySelection(new com.zendeno.frontend.window.ui.threadselector.ThreadSelection(ThreadGroupNode.ALL_GROUPS));
            }
        }
        else
        {
            // Example: "a\.b.worker" gives the group text "a\.b" and the thread "worker", and
            // unescaping makes the group "a.b". For "x\.y" the optional group part fails to match,
            // so group 2 is null and the thread is "x.y" with no group.
            Matcher matcher = NAME_PATTERN.matcher(selection);
            if (!matcher.find())
            {
                throw new AssertionError(selection);
            }

            String first = unescapeDots(matcher.group(2));
            String second = unescapeDots(matcher.group(3));
            com.zendeno.frontend.window.ui.threadselector.ThreadSelection parsedSelection;
            // A "*" thread part selects the whole group, so "main.*" selects the group named
            // "main".
            if (second.equals("*"))
            {
                parsedSelection = new com.zendeno.frontend.window.ui.threadselector.ThreadSelection(new ThreadGroupNode(first));
            }
            else
            {
                // The thread name and then the group name are passed, in that order; the group may
                // be null.
                parsedSelection = new com.zendeno.frontend.window.ui.threadselector.ThreadSelection(new ThreadSnapshot(second, first));
            }

            comboBox.setSelection(parsedSelection);
        }

        // Every path reports success.
        return true;
    }

    private String unescapeDots(String name)
    {
        // Only backslash-dot pairs are replaced; a null group part stays null.
        return name == null ? null : name.replace("\\.", ".");
    }

    @Override
    protected void appendHint(StringBuffer sb)
    {
        sb.append(" Specify thread groups like 'group.*' and threads in specific thread groups like 'group.thread'. Escape dots in thread names with backslashes.");
    }

    private com.zendeno.frontend.window.ui.threadselector.ThreadSelection resolveFirstSelection(com.zendeno.frontend.window.ui.threadselector.ThreadSelection selection, ThreadSelectorModel model1, ThreadSelectorModel model2)
    {
        ThreadGroupNode group = null;
        Object value = selection.getValue();
        if (value instanceof ThreadSnapshot)
        {
            group = model1.getGroupOf((ThreadSnapshot)value);
        }

        return mapToModelValue(selection, group, model2);
    }

    private com.zendeno.frontend.window.ui.threadselector.ThreadSelection mapToModelValue(com.zendeno.frontend.window.ui.threadselector.ThreadSelection selection, ThreadGroupNode group, ThreadSelectorModel model)
    {
        Object value = selection.getValue();
        Object parameter = null;

        // The all-groups node is shared as one instance, so it passes through unchanged rather
        // than being looked up.
        if (value == ThreadGroupNode.ALL_GROUPS)
        {
            parameter = ThreadGroupNode.ALL_GROUPS;
        }
        else if (value instanceof ThreadGroupNode)
        {
            ThreadGroupNode groupNode = (ThreadGroupNode)value;
            parameter = model.getGroup(groupNode.getName());
        }
        else if (value instanceof ThreadSnapshot)
        {
            // Example: thread "worker" in group "main" becomes
            // model.getGroup("main").findThread("worker").
            ThreadGroupNode threadGroupNode = model.getGroup(group.getName());
            if (threadGroupNode != null)
            {
                parameter = threadGroupNode.findThread(((ThreadSnapshot)value).getThreadName());
            }
        }

        // Gives null when the target model has no group or thread with the matching name.
        return parameter == null ? null : new com.zendeno.frontend.window.ui.threadselector.ThreadSelection(parameter);
    }

    @Override
    protected boolean hasSameValue()
    {
        Object firstValue = getFirstSelector().getSelection().getValue();
        Object secondValue = getSecondSelector().getSelection().getValue();

        // A group and a thread never count as the same, even if their names match.
        if (firstValue.getClass() != secondValue.getClass())
        {
            return false;
        }
        else if (firstValue == ThreadGroupNode.ALL_GROUPS)
        {
            return true;
        }
        else if (firstValue instanceof ThreadGroupNode)
        {
            ThreadGroupNode firstGroup = (ThreadGroupNode)firstValue;
            ThreadGroupNode secondGroup = (ThreadGroupNode)secondValue;
            return firstGroup.getName().equals(secondGroup.getName());
        }
        else if (firstValue instanceof ThreadSnapshot)
        {
            ThreadSnapshot firstSnapshot = (ThreadSnapshot)firstValue;
            ThreadSnapshot secondSnapshot = (ThreadSnapshot)secondValue;

            String name1 = firstSnapshot.getGroupName();
            String name2 = secondSnapshot.getGroupName();

            // Thread names must match, and the group names must both be null or be equal;
            // ("worker", "main") against ("worker", null) gives false.
            return firstSnapshot.getThreadName().equals(secondSnapshot.getThreadName()) &&
                    (name1 == null && name2 == null || name1 != null && name1.equals(name2));
        }
        else
        {
            return false;
        }
    }

    private ThreadSelectorModel getFirstModel()
    {
        return (ThreadSelectorModel)((ThreadSelectorComboBox)getFirstSelector()).getModel();
    }

    private ThreadSelectorModel getSecondModel()
    {
        return (ThreadSelectorModel)((ThreadSelectorComboBox)getSecondSelector()).getModel();
    }
}
