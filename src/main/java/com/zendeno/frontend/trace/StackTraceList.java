/*
 * Shows the frames of a stack trace in a popup list and lets the user open the source or bytecode
 * of the selected frame, either by double click or through the two popup menu items. Both actions
 * parse the selected string with selectedMethodRef into a class name, a method name and a
 * parameter-only JVM descriptor built by toDescriptor. They then pass these, with the window's
 * session, to the application. Entries are expected in the form the StackTraces helpers produce,
 * such as "a.b.C.run(int, java.lang.String) (line: 12)"; an entry that does not parse triggers no
 * action.
 */
package com.zendeno.frontend.trace;

import com.app.ui.menu.MenuBuilder;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.SessionWindow;
import com.A.A.B.quicksearch.QuickSearchListCellRenderer;
import com.ui.widgets.PopupList;
import com.ui.widgets.ToolbarAction;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;

public class StackTraceList extends PopupList {
    /**
     * Loaded once when the class initializes and shared by the actions of every list.
     */
    private final static ImageIcon SOURCE_ICON = FrontendApplication.loadIcon("source_16.png");
    private final static ImageIcon BYTECODE_ICON = FrontendApplication.loadIcon("bytecode_16.png");

    /**
     * Window whose session is passed along when source or bytecode is shown; set by init.
     */
    private SessionWindow context;
    private ShowSourceAction showSourceAction;
    private ShowBytecodeAction showBytecodeAction;


    public StackTraceList(SessionWindow context) {
        init(context);
    }

    public StackTraceList(Object[] values, SessionWindow context) {
        super(values);

        init(context);
    }

    /**
     * A double click has the same effect as Show Source; the synthetic event carries no command,
     * and the action reads only the current selection.
     */
    @Override
    protected void onDoubleClick() {
        showSourceAction.actionPerformed(new ActionEvent(StackTraceList.this, 0, null));
    }

    @Override
    protected void configurePopup(MenuBuilder popupMenu) {
        popupMenu.createItemLast(showSourceAction, MenuBuilder.PRIORITY_MEDIUM);
        popupMenu.createItemLast(showBytecodeAction, MenuBuilder.PRIORITY_MEDIUM);
    }

    /**
     * Both constructors end here, so the actions exist before any double click or popup can use
     * them.
     */
    private void init(SessionWindow context) {
        this.context = context;

        showSourceAction = new ShowSourceAction();
        showBytecodeAction = new ShowBytecodeAction();
        setCellRenderer(new QuickSearchListCellRenderer());
    }

    private class ShowSourceAction extends ToolbarAction {
        public ShowSourceAction() {
            putValue(NAME, "Show Source");
            putValue(SMALL_ICON, SOURCE_ICON);
        }

        /**
         * Does nothing when nothing is selected or the entry cannot be parsed, for example the
         * no-stack-trace placeholder, which has no parenthesis.
         */
        public void actionPerformed(ActionEvent ev) {
            MethodRef methodRef = selectedMethodRef();
            if (methodRef == null) {
                return;
            }
            FrontendApplication.getInstance().showSource(context, methodRef.getClassName(),
                    methodRef.getMethodName(), methodRef.getSignature(), context.getSession());
        }
    }

    private class ShowBytecodeAction extends ToolbarAction {
        public ShowBytecodeAction() {
            putValue(NAME, "Show Bytecode");
            putValue(SMALL_ICON, BYTECODE_ICON);
        }

        public void actionPerformed(ActionEvent ev) {
            MethodRef methodRef = selectedMethodRef();
            if (methodRef == null) {
                return;
            }

            FrontendApplication.getInstance().showBytecode(context, methodRef.getClassName(),
                    methodRef.getMethodName(), methodRef.getSignature(), context.getSession());
        }
    }

    /**
     * Holds the parsed parts of one frame; signature holds only the parameter part, with no return
     * type.
     */
    private class MethodRef {
        private String className;
        private String methodName;
        private String signature;

        public MethodRef(String className, String methodName, String signature) {
            this.className = className;
            this.methodName = methodName;
            this.signature = signature;
        }

        public String getClassName() {
            return className;
        }

        public String getMethodName() {
            return methodName;
        }

        public String getSignature() {
            return signature;
        }
    }

    private MethodRef selectedMethodRef() {
        String selection = (String) getSelectedValue();
        if (selection == null) {
            return null;
        }

        // The line suffix ends with its own ')', so it must be cut first; otherwise
        // lastIndexOf(')') below would find that one and not the end of the parameter list.
        int lineSuffixIdx = selection.lastIndexOf(StackTraces.LINE_PREFIX);
        if (lineSuffixIdx > 0) {
            selection = selection.substring(0, lineSuffixIdx);
        }

        int openParenIdx = selection.indexOf('(');
        int closeParenIdx = selection.lastIndexOf(')');
        if (openParenIdx < 0 || closeParenIdx < 0) {
            return null;
        }
        // Only dots before the '(' are considered, so dots inside parameter types are ignored; for
        // "a.b.C.run(int)" the class is "a.b.C" and the method is "run".
        int dotIdx = selection.substring(0, openParenIdx).lastIndexOf('.');
        if (dotIdx < 0) {
            return null;
        }

        String className = selection.substring(0, dotIdx);
        String methodName = selection.substring(dotIdx + 1, openParenIdx);

        // The text between the first '(' and the last ')' is the comma-separated parameter list,
        // for example "int[], java.lang.String".
        String descriptor = selection.substring(openParenIdx + 1, closeParenIdx);
        String signature = toDescriptor(descriptor);

        return new MethodRef(className, methodName, signature);
    }

    // converts a comma-separated list of parameter types into a JVM parameter descriptor
    private String toDescriptor(String params) {
        // Splits on commas and trims each token; an empty parameter list yields no tokens, so the
        // descriptor is "()".
        LinkedList paramList = new LinkedList();
        StringTokenizer tokenizer = new StringTokenizer(params, ",");
        while (tokenizer.hasMoreTokens()) {
            paramList.add(tokenizer.nextToken().trim());
        }

        StringBuilder result = new StringBuilder();
        result.append("(");
        for (Object obj : paramList) {
            String param = (String) obj;
            // Each trailing array suffix, with or without a space inside the brackets, adds one
            // '[' before the element type, so "int[][]" becomes "[[I".
            while (param.endsWith("[ ]")) {
                param = param.substring(0, param.length() - 3).trim();
                result.append('[');
            }
            while (param.endsWith("[]")) {
                param = param.substring(0, param.length() - 2).trim();
                result.append('[');
            }
            // Primitive names map to their one-letter JVM codes; anything else is taken as a class
            // name and written as 'L', the name with dots turned into slashes, then ';'. For
            // example, "int[], java.lang.String" yields "([ILjava/lang/String;)".
            if (param.equals("byte")) {
                result.append('B');
            } else if (param.equals("char")) {
                result.append('C');
            } else if (param.equals("double")) {
                result.append('D');
            } else if (param.equals("float")) {
                result.append('F');
            } else if (param.equals("int")) {
                result.append('I');
            } else if (param.equals("long")) {
                result.append('J');
            } else if (param.equals("short")) {
                result.append('S');
            } else if (param.equals("boolean")) {
                result.append('Z');
            } else {
                result.append('L');
                String internalName = param.replace('.', '/');
                result.append(internalName);
                result.append(';');
            }
        }
        // Only the parameter part is produced; no return type follows the ')'.
        result.append(")");
        return result.toString();
    }
}
