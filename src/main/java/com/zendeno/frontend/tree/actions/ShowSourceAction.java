/*
 * Tree action that asks the application to open the source of the selected method. It passes the
 * panel's model, class name, method name, signature and the node's profiling session. Like the
 * bytecode action, it is disabled in its constructor.
 */
package com.zendeno.frontend.tree.actions;

import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.tree.view.BaseTreePanel;
import com.zendeno.frontend.tree.view.Icons;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.FrontendApplication;

import javax.swing.Icon;
import javax.swing.tree.TreePath;

public class ShowSourceAction extends TreeAction {
    private static final Icon SOURCE_ICON = FrontendApplication.loadIcon("source_16.png");

    private BaseTreePanel view;

    public ShowSourceAction(BaseTreePanel view) {
        this.view = view;
        putValue(NAME, "Show Source");
        putValue(SHORT_DESCRIPTION, "Show source code of the selected method");
        putValue(SMALL_ICON, SOURCE_ICON);
        setEnabled(false);
    }

    @Override
    public void performOnPath(TreePath selectionPath) {
        // The selected node must be an Icons instance, or the cast throws ClassCastException.
        Icons iconsNode = (Icons)selectionPath.getLastPathComponent();
        ClassInfo info = iconsNode.getClassInfo();
        MethodInfo2 methodInfo = iconsNode.getMethodInfo();
        ProfilingSession session = iconsNode.getProfilingSession();
        // Each missing part becomes a null argument; for example, with class info but no method
        // info, the class name is sent with a null method name and signature.
        FrontendApplication.getInstance().showSource(view.getModel(), info == null ? null : info.getClassName(), methodInfo == null ? null : methodInfo.getMethodName(), methodInfo == null ? null : methodInfo.getMethodSignature(), session);
    }
}
