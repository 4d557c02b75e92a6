package com.zendeno.frontend.ui;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.tree.nodes.ClassTreeNode;
import com.zendeno.core.comm.tree.nodes.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.model.classes.lookup.ClassLookup;
import com.zendeno.frontend.views.selection.SelectionDialog;

import java.util.Arrays;
import java.util.LinkedList;

public class CallTreeSelector extends SelectorBase<ClassFilter>
{
    private TreeRoots roots;
    private SelectionPolicy policy;
    private SelectionDialog dialog;
    private ClassFilter selection;

    public CallTreeSelector(TreeRoots roots)
    {
        this.roots = roots;
    }

    @Override
    public void clear()
    {
        super.clear();
        selection = null;
    }

    public void setRoots(TreeRoots roots)
    {
        this.roots = roots;
        // Dropping the cached dialog makes the next showDialog build one for the new roots.
        dialog = null; // reset dialog (model changed)
    }

    public TreeRoots getRoots()
    {
        return roots;
    }

    public void setPolicy(SelectionPolicy policy)
    {
        this.policy = policy;
    }

    public ClassFilter getSelection()
    {
        return selection;
    }

    public void select(ClassFilter selection)
    {
        clear();
        applySelection(selection, true);
    }

    /**
     * Returns false when the selection has neither classes nor a pattern, or when its pattern is
     * not a known package; the selection is stored either way.
     */
    public boolean applySelection(ClassFilter selection, boolean setText)
    {
        this.selection = selection;
        if (selection == null)
        {
            return true;
        }
        else if (selection.hasClasses())
        {
            if (setText)
            {
                setPath(selection.getClasses()[0].resolve(roots == null ? null : roots.getLookup()));
            }
            return true;
        }
        else if (selection.hasPattern())
        {
            String pattern = selection.getPattern();
            ClassTreeNode node = findNode(pattern);
            if (node != null && node instanceof PackageNode)
            {
                if (setText)
                {
                    setPath(pattern + ".*");
                }
                return true;
            }
            return false;
        }
        else
        {
            return false;
        }
    }

    /*
     * @see com.zendeno.frontend.window.ui.SelectorBase#openSelection()
     */
    @Override
    protected void openSelection()
    {
        if (policy != null)
        {
            if (policy.isDialogRequired())
            {
                showDialog();
            }
            else
            {
                policy.applyDirect();
            }
        }
        else
        {
            showDialog();
        }
    }

    private void showDialog()
    {
        if (dialog == null)
        {
            dialog = new SelectionDialog(getOwner(), roots);
        }
        dialog.setVisible(true);
        // A confirmed dialog returns without reading the selection; only the other outcome updates
        // it.
        if (dialog.isConfirmed())
        {
            return;
        }
        selection = dialog.getSelection();
        if (selection != null)
        {
            if (selection.hasClasses())
            {
                setPath(selection.getClasses()[0].resolve(roots.getLookup()));
            }
            else if (selection.hasPattern())
            {
                String pattern = selection.getPattern();
                if (pattern == null || pattern.length() == 0)
                {
                    return;
                }
                setPath(pattern + ".*");
            }
        }
    }

    public ClassTreeNode findNode(String className)
    {
        if (roots == null)
        {
            return null;
        }
        // Array suffixes are written as "[ ]" to match node names, and names ending with them are
        // looked up under the array root.
        String pattern = className.replace("[]", "[ ]");
        PackageNode root;
        if (pattern.endsWith("[ ]"))
        {
            root = roots.getArrayRoot();
        }
        else
        {
            root = roots.getClassRoot();
        }
        return findChild(root, new LinkedList<String>(Arrays.asList(pattern.split("\\."))));
    }

    /**
     * Walks one name segment per tree level; the first child with a matching name is followed, and
     * a missing segment gives null.
     */
    private ClassTreeNode findChild(ClassTreeNode parent, LinkedList<String> checkList)
    {
        String test = checkList.removeFirst();
        for (int i = 0, len = parent.getChildCount(); i < len; i++)
        {
            ClassTreeNode child = (ClassTreeNode)parent.getChildAt(i);
            if (child.getName().equals(test))
            {
                if (checkList.size() == 0)
                {
                    return child;
                }
                return findChild(child, checkList);
            }
        }
        return null;
    }

    public interface SelectionPolicy
    {
        boolean isDialogRequired();
        boolean applyDirect();
    }

    public interface TreeRoots
    {
        PackageNode getClassRoot();
        PackageNode getArrayRoot();
        ClassLookup<ClassInfo> getLookup();
    }
}
