/*
 * Tree action that asks the application to show the bytecode of the selected method. It reads
 * class, method and session from the selected tree node and passes the panel's model along. It is
 * disabled in its constructor.
 */
package com.zendeno.frontend.tree.actions;

import com.zendeno.frontend.tree.view.BaseTreePanel;
import com.zendeno.frontend.tree.view.Icons;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class ShowBytecodeAction extends TreeAction {
    private static final Icon BYTECODE_ICON = FrontendApplication.loadIcon("bytecode_16.png");

    private BaseTreePanel view;

    public ShowBytecodeAction(BaseTreePanel view) {
        this.view = view;
        putValue(NAME, "Show Bytecode");
        putValue(SHORT_DESCRIPTION, "Show bytecode of the selected method");
        putValue(SMALL_ICON, BYTECODE_ICON);
        setEnabled(false);
    }

    @Override
    public void performOnPath(TreePath selectionPath) {
        // The selected node must be an Icons instance, or the cast throws ClassCastException.
        Icons iconsNode = (Icons)selectionPath.getLastPathComponent();
        com.zendeno.core.heapdump.ClassInfo info = iconsNode.getClassInfo();
        com.zendeno.core.heapdump.MethodInfo2 methodInfo = iconsNode.getMethodInfo();
        // Missing class or method info becomes null names and signatures instead of being
        // dereferenced, so the callee receives nulls.
        FrontendApplication.getInstance().showBytecode(view.getModel(), info == null ? null : info.getClassName(),
                methodInfo == null ? null : methodInfo.getMethodName(), methodInfo == null ? null : methodInfo.getMethodSignature(),
                iconsNode.getProfilingSession());
    }
}
