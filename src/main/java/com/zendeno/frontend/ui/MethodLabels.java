/*
 * Builds display labels for profiled methods into a StringBuffer. Depending on grouping mode and
 * class kind, it writes the method name alone, a class or mapped component name, the method with
 * optional parameters and line number, and a bracketed class name. Outside METHOD grouping the
 * class info may be replaced by one looked up in a ClassDataSource by the method's id. Two helpers
 * recognise the JSP service method and servlet handler methods by name and JVM descriptor.
 */
package com.zendeno.frontend.ui;

import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.core.comm.message.GroupingMode;
import com.zendeno.core.comm.messages.ClassDataSource;
import com.zendeno.core.comm.messages.ComponentType;
import com.zendeno.core.heapdump.ClassInfo;
import com.zendeno.core.heapdump.MethodInfo2;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class MethodLabels {
  private static final Set<String> SERVLET_METHOD_NAMES = new HashSet<String>(
      Arrays.asList("doDelete", "doGet", "doOptions", "doPost", "doPut", "doTrace", "doService"));

  public static void appendMethodLabel(StringBuffer sb, ClassInfo classInfo, MethodInfo2 methodInfo, int lineNumber,
      GroupingMode grouping, boolean showContainer, boolean showParameters, ClassDataSource dataSource) {
    ComponentType kind = classInfo.getKind();
    // Annotation classes and PACKAGE grouping show only the bare method name.
    if(kind == ComponentType.ANNOTATION_CLASS || grouping == GroupingMode.PACKAGE) {
      sb.append(methodInfo.getMethodName());
    }
    else {
      ClassInfo mappedInfo = classInfo;
      // METHOD grouping always uses the method's own class info.
      if(grouping != GroupingMode.METHOD) {
        ClassInfo mappedLabelInfo = lookupMappedLabel(methodInfo, grouping, dataSource);
        if(mappedLabelInfo != null) {
          mappedInfo = mappedLabelInfo;
        }
      }
      // A managed kind with a name shows that name; otherwise the display name is used.
      boolean hasName = mappedInfo.getName() != null && mappedInfo.getKind().isManaged();
      // The method appears only in METHOD grouping, and for a JSP only when it has no component
      // name.
      boolean showMethod = grouping == GroupingMode.METHOD && (kind != ComponentType.JSP || !hasName);
      if(!showMethod || showContainer) {
        if(hasName) {
          sb.append(mappedInfo.getName());
        }
        else {
          sb.append(mappedInfo.getDisplayName());
        }
      }
      if(showMethod) {
        if(showContainer) {
          sb.append(".");
        }
        // In METHOD grouping for a plain class with showContainer, this yields e.g.
        // "Display.method(params) (line: 12)".
        appendMethodName(sb, methodInfo, showMethod, showParameters, lineNumber);
      }
      if(hasName && grouping != GroupingMode.J2EE_COMPONENTS) {
        sb.append(" [");
        sb.append(mappedInfo.getClassName());
        // A named JSP in METHOD grouping puts its method inside the brackets, e.g. "
        // [Cls.method]", unless it is _jspService, which gives " [Cls]"; showMethod is false
        // there, so no parameters appear.
        if(grouping == GroupingMode.METHOD && kind == ComponentType.JSP && !isJspService(methodInfo)) {
          sb.append(".");
          appendMethodName(sb, methodInfo, showMethod, showParameters, lineNumber);
        }
        sb.append("]");
      }
    }
  }

  private static void appendMethodName(StringBuffer sb, MethodInfo2 methodInfo, boolean showMethod,
      boolean showParameters, int lineNumber) {
    sb.append(methodInfo.getMethodName());
    // Parameters need both flags, and only positive line numbers are shown.
    if(showMethod && showParameters) {
      sb.append(SignatureParser.getVerboseArguments(methodInfo.getMethodSignature()));
    }
    if(lineNumber > 0) {
      sb.append(" (line: ").append(lineNumber).append(")");
    }
  }

  /** The same with the class data of a session window's section panel. */
  public static void appendMethodLabel(StringBuffer sb, ClassInfo classInfo, MethodInfo2 methodInfo, int lineNumber,
      GroupingMode grouping, boolean showContainer, boolean showParameters, com.zendeno.frontend.SectionPanel sectionPanel) {
    appendMethodLabel(sb, classInfo, methodInfo, lineNumber, grouping, showContainer, showParameters, SectionDataSource.of(sectionPanel));
  }

  /** Another name of appendMethodLabel (the section panel's method names use it). */
  public static void appendMethod(StringBuffer sb, ClassInfo classInfo, MethodInfo2 methodInfo, int lineNumber,
      GroupingMode grouping, boolean showContainer, boolean showParameters, com.zendeno.frontend.SectionPanel sectionPanel) {
    appendMethodLabel(sb, classInfo, methodInfo, lineNumber, grouping, showContainer, showParameters, sectionPanel);
  }

  public static ClassInfo lookupMappedLabel(MethodInfo2 methodInfo, GroupingMode grouping,
      ClassDataSource classDataSource) {
    ClassInfo mappedLabelInfo = null;
    // Only J2EE_COMPONENTS grouping checks the address map, falling back to the id map; both use
    // the method id as key, and null means neither map has it.
    if(grouping == GroupingMode.J2EE_COMPONENTS) {
      mappedLabelInfo = classDataSource.getClassesByAddress().get(methodInfo.getId());
    }
    if(mappedLabelInfo == null) {
      mappedLabelInfo = classDataSource.getClassesById().get(methodInfo.getId());
    }
    return mappedLabelInfo;
  }

  public static boolean isJspService(MethodInfo2 methodInfo) {
    // Matches by exact name and the descriptor for a method taking HttpServletRequest and
    // HttpServletResponse and returning void.
    return methodInfo.getMethodName().equals("_jspService") && methodInfo.getMethodSignature()
        .equals("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V");
  }

  public static boolean isServletServiceMethod(MethodInfo2 methodInfo) {
    // True only for one of the listed handler names with that same request/response descriptor.
    return methodInfo.getMethodSignature()
        .equals("(Ljavax/servlet/http/HttpServletRequest;Ljavax/servlet/http/HttpServletResponse;)V")
        && SERVLET_METHOD_NAMES.contains(methodInfo.getMethodName());
  }
}
