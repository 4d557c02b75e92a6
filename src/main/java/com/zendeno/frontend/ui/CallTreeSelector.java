/*
 * Selector panel for a ClassFilter, which is either a list of classes or a package pattern,
 * checked against the class tree and array tree that TreeRoots supplies. The chosen filter is kept
 * in the selection field and shown as display text: the first class's label, or the pattern
 * followed by ".*". Pressing select either opens a SelectionDialog, built on first use from the
 * current roots, or lets a SelectionPolicy apply a choice directly. A pattern is accepted only if
 * walking its dot-separated parts down the tree ends at a PackageNode.
 */
package com.zendeno.frontend.ui;

import com.zendeno.core.comm.message.ClassFilter;
import com.zendeno.core.comm.response.tree.BaseTreeNode;
import com.zendeno.core.comm.response.tree.PackageNode;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.collection.base.map.ClassLookup;
import com.zendeno.frontend.views.selection.SelectionDialog;

import java.util.Arrays;
import java.util.LinkedList;

public class CallTreeSelector extends AbstractSelectorPanel<ClassFilter>
    implements com.zendeno.frontend.window.ui.SelectionComponent<ClassFilter>
{
    /**
     * May be null; findNode then finds nothing and class labels are resolved with a null lookup.
     */
    private TreeRoots roots;
    private SelectionPolicy policy;
    /**
     * Built on the first dialog request and reused afterwards; setRoots drops it so that the next
     * dialog is built from the new roots.
     */
    private SelectionDialog dialog;
    private ClassFilter selection;

    public CallTreeSelector(TreeRoots roots)
    {
        this.roots = roots;
    }

    /**
     * Also drops the stored filter, so getValue returns null afterwards.
     */
    @Override
    public void clearSelection()
    {
        super.clearSelection();
        selection = null;
    }

    public void setRoots(TreeRoots roots)
    {
        this.roots = roots;
        dialog = null; // reset dialog (model changed)
    }

    public TreeRoots getRoots()
    {
        return roots;
    }

    // SelectionComponent and the names the comparison options use

    public void setSelection(ClassFilter selection)
    {
        setValue(selection);
    }

    public ClassFilter getSelection()
    {
        return getValue();
    }

    /**
     * Unlike setValue, this does not clear the panel first and ignores whether the filter was
     * accepted.
     */
    public void applySelection(ClassFilter selection)
    {
        applySelection(selection, true);
    }

    public void select(ClassFilter selection)
    {
        setValue(selection);
    }

    public void clear()
    {
        clearSelection();
    }

    /** True if a selection must be made before the options can be confirmed. */
    public boolean isRequired()
    {
        // Without a policy this is false, although the select button then still opens the dialog.
        return policy != null && policy.isDialogRequired();
    }

    public void setPolicy(SelectionPolicy policy)
    {
        this.policy = policy;
    }

    public ClassFilter getValue()
    {
        return selection;
    }

    public void setValue(ClassFilter selection)
    {
        // The panel is cleared first, so a null filter leaves it empty and a rejected pattern
        // shows no stale text.
        clearSelection();
        applySelection(selection, true);
    }

    /**
     * Stores the filter even when it is then rejected, and returns whether it is usable: null and
     * class lists are accepted, a pattern only when it names a PackageNode in the tree, and
     * anything else is rejected. For example, "java.util" is accepted with the text "java.util.*"
     * when the class root has a child "java" with a package child "util".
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
                // Only the first class is named in the text; the lookup passed is null when no
                // roots are set.
                setDisplayText(selection.getClasses()[0].getLabel(roots == null ? null : roots.getLookup()));
            }
            return true;
        }
        else if (selection.hasPattern())
        {
            String pattern = selection.getPattern();
            BaseTreeNode node = findNode(pattern);
            if (node != null && node instanceof PackageNode)
            {
                if (setText)
                {
                    setDisplayText(pattern + ".*");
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
     * @see com.zendeno.frontend.ui.AbstractSelectorPanel#onSelectButtonPressed()
     */
    @Override
    protected void onSelectButtonPressed()
    {
        // Without a policy the dialog always opens; with one, the policy decides between the
        // dialog and a direct apply.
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
            dialog = new SelectionDialog(getParentPanel(), roots);
        }
        dialog.setVisible(true);
        // A cancelled dialog keeps the earlier filter and text.
        if (dialog.isCancelled())
        {
            return;
        }
        // Unlike applySelection, a pattern coming from the dialog is not checked against the tree,
        // and an empty pattern is stored but leaves the old text.
        selection = dialog.getSelection();
        if (selection != null)
        {
            if (selection.hasClasses())
            {
                setDisplayText(selection.getClasses()[0].getLabel(roots.getLookup()));
            }
            else if (selection.hasPattern())
            {
                String pattern = selection.getPattern();
                if (pattern == null || pattern.length() == 0)
                {
                    return;
                }
                setDisplayText(pattern + ".*");
            }
        }
    }

    public BaseTreeNode findNode(String className)
    {
        if (roots == null)
        {
            return null;
        }
        // Array brackets become "[ ]" and decide which tree is searched; for example, "int[]"
        // becomes "int[ ]" and is looked up under the array root.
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
        // Splitting on dots gives one path part per tree level, so "a.b.C" is searched as a, then
        // b below it, then C.
        return findChild(root, new LinkedList<String>(Arrays.asList(pattern.split("\\."))));
    }

    /**
     * Removes the head of the list and descends into the first child with that name. Returns the
     * node matched by the last part, or null when the parent is null or a part has no match. The
     * list is consumed in place.
     */
    private BaseTreeNode findChild(BaseTreeNode parent, LinkedList<String> checkList)
    {
        if (parent == null)
        {
            return null;
        }
        String test = checkList.removeFirst();
        for (int i = 0, len = parent.getChildCount(); i < len; i++)
        {
            BaseTreeNode child = (BaseTreeNode)parent.getChildAt(i);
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

    /**
     * Lets an owner decide whether pressing select opens the dialog or applies a choice directly;
     * this panel ignores the result of applyDirect.
     */
    public interface SelectionPolicy
    {
        boolean isDialogRequired();
        boolean applyDirect();
    }

    /**
     * The class tree, the array tree and the class lookup a selector shows. Implementations give
     * either getClassRoot/getArrayRoot/getLookup or getStartSnapshot/getEndSnapshot/getClassFilter;
     * each set defaults to the other.
     */
    public interface TreeRoots
    {
        /**
         * Each default forwards to its counterpart, so an implementation must override one method
         * of each pair; otherwise the two defaults call each other endlessly.
         */
        default PackageNode getClassRoot()
        {
            return getStartSnapshot();
        }

        default PackageNode getArrayRoot()
        {
            return getEndSnapshot();
        }

        default ClassLookup<ClassInfo> getLookup()
        {
            return getClassFilter();
        }

        default PackageNode getStartSnapshot()
        {
            return getClassRoot();
        }

        default PackageNode getEndSnapshot()
        {
            return getArrayRoot();
        }

        default ClassLookup<ClassInfo> getClassFilter()
        {
            return getLookup();
        }

        /**
         * Plural aliases that forward to the class root and the array root.
         */
        default PackageNode getClassRoots()
        {
            return getClassRoot();
        }

        default PackageNode getArrayRoots()
        {
            return getArrayRoot();
        }
    }
}
