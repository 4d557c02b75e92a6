/*
 * Picks the icon for a tree node from the kind of its class label, the tree's grouping mode and,
 * for plain methods, an exception code. Subclasses supply the class and method info, the data
 * source and the grouping mode. getIcon asks createIcon once and caches the result in the node.
 * createIcon may call itself with a mapped label when the node is a cumulation class grouped by
 * class or by J2EE component.
 */
package com.zendeno.frontend.tree.view;

import com.app.ui.swing.tree.MetricsTreeNode;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ClassDataSource;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.settings2.ProfilingSession;
import com.zendeno.frontend.ui.MethodLabels;

import javax.swing.Icon;

public abstract class Icons extends MetricsTreeNode
{
    public static final Icon methodIcon = FrontendApplication.loadIcon("call_method_16.png");
    public static final Icon exceptionIcon = FrontendApplication.loadIcon("exceptional_16.png");
    public static final Icon currentExceptionIcon = FrontendApplication.loadIcon("exceptional_current_16.png");
    public static final Icon mergedExceptionIcon = FrontendApplication.loadIcon("exceptional_merged_16.png");
    public static final Icon classIcon = FrontendApplication.loadIcon("call_class_16.png");
    /** Same as classIcon. */
    public static final Icon CLASS_ICON = classIcon;
    public static final Icon packageIcon = FrontendApplication.loadIcon("call_package_16.png");
    public static final Icon servletIcon = FrontendApplication.loadIcon("call_servlet_16.png");
    public static final Icon jspIcon = FrontendApplication.loadIcon("call_jsp_16.png");
    public static final Icon ejbIcon = FrontendApplication.loadIcon("call_ejb_16.png");
    public static final Icon annotationIcon = FrontendApplication.loadIcon("call_annotation_class_16.png");
    private static final Icon clockIcon = FrontendApplication.loadIcon("clock_16.png");

    /**
     * Filled by getIcon on first use and never recomputed, so it stays fixed for the node even if
     * the grouping mode changes later.
     */
    private Icon icon;

    public Icon getIcon()
    {
        if (icon == null)
            icon = createIcon(getClassInfo());
        return icon;
    }

    public boolean isContainerIcon(Icon icon)
    {
        // Compares by identity against the shared static icons, so only those exact instances
        // count as container icons.
        return icon == methodIcon || icon == classIcon || icon == packageIcon;
    }

    public boolean hasDetails()
    {
        return false;
    }

    public abstract ClassInfo getClassInfo();

    public abstract MethodInfo2 getMethodInfo();

    public abstract ProfilingSession getProfilingSession();

    protected abstract ClassDataSource getDataSource();

    protected abstract GroupingMode getGroupingMode();

    protected Icon createIcon(ClassInfo labelInfo)
    {
        GroupingMode kind = getGroupingMode();
        // Without class info the icon follows only the grouping mode: class icon, package icon, or
        // the method icon for every other mode.
        if (labelInfo == null)
        {
            if (kind == GroupingMode.CLASS)
                return classIcon;
            else if (kind == GroupingMode.PACKAGE)
                return packageIcon;
            else
                return methodIcon;
        }

        ComponentType componentType = labelInfo.getKind();
        MethodInfo2 context = getMethodInfo();

        if (componentType == ComponentType.ANNOTATION_CLASS)
        {
            return annotationIcon;
        }
        else if (componentType == ComponentType.CUMULATION_CLASS)
        {
            if (kind == GroupingMode.CLASS || kind == GroupingMode.J2EE_COMPONENTS)
            {
                // Example: a cumulation class grouped by CLASS whose mapped label is a SERVLET
                // recurses and, since the mode is not METHOD, returns servletIcon. A missing label
                // or one of kind NONE falls back to classIcon.
                ClassInfo mappedComponent = MethodLabels.lookupMappedLabel(context, kind, getDataSource());
                if (mappedComponent == null || mappedComponent.getKind() == ComponentType.NONE)
                    return classIcon;
                else
                    return createIcon(mappedComponent);
            }
            else if (kind == GroupingMode.PACKAGE)
            {
                return packageIcon;
            }
            else
            {
                return clockIcon;
            }
        }
        else if (componentType == ComponentType.SERVLET)
        {
            // In method grouping, a servlet class shows the method icon unless the method is its
            // service method; in other modes it always shows the servlet icon.
            if (kind == GroupingMode.METHOD && !MethodLabels.isServletServiceMethod(context))
                return methodIcon;
            else
                return servletIcon;
        }
        else if (componentType == ComponentType.JSP)
        {
            if (kind == GroupingMode.METHOD && !MethodLabels.isJspService(context))
                return methodIcon;
            else
                return jspIcon;
        }
        else if (componentType == ComponentType.EJB_HOME || componentType == ComponentType.EJB_OBJECT)
        {
            return ejbIcon;
        }
        else if (hasExceptionInfo())
        {
            // Reached only for classes of none of the kinds above, and only when a subclass
            // reports exception info, since hasExceptionInfo returns false here. Code -4 gives the
            // current icon, -5 the merged icon, any code from -505 to -6 the plain exception icon,
            // and anything else, such as the default 0, the method icon.
            short exceptionCode = getExceptionCode();
            if (exceptionCode == -4)
                return currentExceptionIcon;
            else if (exceptionCode == -5)
                return mergedExceptionIcon;
            else if (exceptionCode >= -505 && exceptionCode <= -6)
                return exceptionIcon;
            else
                return methodIcon;
        }
        else
        {
            return methodIcon;
        }
    }

    @Override
    protected boolean isDetailed()
    {
        return false;
    }

    protected boolean hasExceptionInfo()
    {
        // Returning false keeps createIcon off the exception branch; getExceptionCode is read only
        // when this returns true.
        return false;
    }

    public short getExceptionCode()
    {
        return 0;
    }
}
