/*
 * Measures JNDI naming and directory operations on javax.naming.Context objects and records them
 * as annotations. getInterceptionMethods lists the Context and DirContext signatures to hook. The
 * enter hook pushes a payload onto callStack, or null while CPU recording is off, and each exit
 * hook pops one entry. Time is computed and the annotation added only when a pop leaves the stack
 * empty, so nested hooked calls yield a single entry for the outer call. An exceptional exit pops
 * without recording anything.
 */
package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.InterceptionMethod;
import com.zendeno.api.agent.interceptor.ThreadLocalStack;

import javax.naming.Context;

public class JndiInterceptor extends AnnotationInterceptor {
    /**
     * Stack of CallNameInfo entries, or nulls, that pairs each enter with its exit; its size is
     * the current nesting depth of hooked JNDI calls.
     */
    private ThreadLocalStack callStack = new ThreadLocalStack();

    /**
     * Same code that CallNameInfo.getType returns.
     */
    public short getKind() {
        return -3;
    }

    /**
     * Each entry pairs a method name with its JVM descriptor. Each operation appears twice, once
     * with a javax.naming.Name and once with a String as its name argument, so that both overloads
     * are hooked.
     */
    public InterceptionMethod[] getInterceptionMethods() {
        return new InterceptionMethod[] {
                new InterceptionMethod("lookup", "(Ljavax/naming/Name;)Ljava/lang/Object;"),
                new InterceptionMethod("lookup", "(Ljava/lang/String;)Ljava/lang/Object;"),
                new InterceptionMethod("lookupLink", "(Ljavax/naming/Name;)Ljava/lang/Object;"),
                new InterceptionMethod("lookupLink", "(Ljava/lang/String;)Ljava/lang/Object;"),
                new InterceptionMethod("bind", "(Ljavax/naming/Name;Ljava/lang/Object;)V"),
                new InterceptionMethod("bind", "(Ljava/lang/String;Ljava/lang/Object;)V"),
                new InterceptionMethod("rebind", "(Ljavax/naming/Name;Ljava/lang/Object;)V"),
                new InterceptionMethod("rebind", "(Ljava/lang/String;Ljava/lang/Object;)V"),
                new InterceptionMethod("unbind", "(Ljavax/naming/Name;)V"),
                new InterceptionMethod("unbind", "(Ljava/lang/String;)V"),
                new InterceptionMethod("rename", "(Ljavax/naming/Name;Ljavax/naming/Name;)V"),
                new InterceptionMethod("rename", "(Ljava/lang/String;Ljava/lang/String;)V"),
                new InterceptionMethod("list", "(Ljavax/naming/Name;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("list", "(Ljava/lang/String;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("listBindings", "(Ljavax/naming/Name;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("listBindings", "(Ljava/lang/String;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("destroySubcontext", "(Ljavax/naming/Name;)V"),
                new InterceptionMethod("destroySubcontext", "(Ljava/lang/String;)V"),
                new InterceptionMethod("createSubcontext", "(Ljavax/naming/Name;)Ljavax/naming/Context;"),
                new InterceptionMethod("createSubcontext", "(Ljava/lang/String;)Ljavax/naming/Context;"),
                new InterceptionMethod("getAttributes", "(Ljavax/naming/Name;)Ljavax/naming/directory/Attributes;"),
                new InterceptionMethod("getAttributes", "(Ljava/lang/String;)Ljavax/naming/directory/Attributes;"),
                new InterceptionMethod("getAttributes", "(Ljavax/naming/Name;[Ljava/lang/String;)Ljavax/naming/directory/Attributes;"),
                new InterceptionMethod("getAttributes", "(Ljava/lang/String;[Ljava/lang/String;)Ljavax/naming/directory/Attributes;"),
                new InterceptionMethod("modifyAttributes", "(Ljavax/naming/Name;ILjavax/naming/directory/Attributes;)V"),
                new InterceptionMethod("modifyAttributes", "(Ljava/lang/String;ILjavax/naming/directory/Attributes;)V"),
                new InterceptionMethod("modifyAttributes", "(Ljavax/naming/Name;[Ljavax/naming/directory/ModificationItem;)V"),
                new InterceptionMethod("modifyAttributes", "(Ljava/lang/String;[Ljavax/naming/directory/ModificationItem;)V"),
                new InterceptionMethod("bind", "(Ljavax/naming/Name;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V"),
                new InterceptionMethod("bind", "(Ljava/lang/String;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V"),
                new InterceptionMethod("rebind", "(Ljavax/naming/Name;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V"),
                new InterceptionMethod("rebind", "(Ljava/lang/String;Ljava/lang/Object;Ljavax/naming/directory/Attributes;)V"),
                new InterceptionMethod("createSubcontext", "(Ljavax/naming/Name;Ljavax/naming/directory/Attributes;)Ljavax/naming/directory/DirContext;"),
                new InterceptionMethod("createSubcontext", "(Ljava/lang/String;Ljavax/naming/directory/Attributes;)Ljavax/naming/directory/DirContext;"),
                new InterceptionMethod("getSchema", "(Ljavax/naming/Name;)Ljavax/naming/directory/DirContext;"),
                new InterceptionMethod("getSchema", "(Ljava/lang/String;)Ljavax/naming/directory/DirContext;"),
                new InterceptionMethod("getSchemaClassDefinition", "(Ljavax/naming/Name;)Ljavax/naming/directory/DirContext;"),
                new InterceptionMethod("getSchemaClassDefinition", "(Ljava/lang/String;)Ljavax/naming/directory/DirContext;"),
                new InterceptionMethod("search", "(Ljavax/naming/Name;Ljavax/naming/directory/Attributes;[Ljava/lang/String;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("search", "(Ljava/lang/String;Ljavax/naming/directory/Attributes;[Ljava/lang/String;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("search", "(Ljavax/naming/Name;Ljavax/naming/directory/Attributes;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("search", "(Ljava/lang/String;Ljavax/naming/directory/Attributes;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("search", "(Ljavax/naming/Name;Ljava/lang/String;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("search", "(Ljava/lang/String;Ljava/lang/String;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("search", "(Ljavax/naming/Name;Ljava/lang/String;[Ljava/lang/Object;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;"),
                new InterceptionMethod("search", "(Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;Ljavax/naming/directory/SearchControls;)Ljavax/naming/NamingEnumeration;")
        };
    }

    /**
     * Calls on objects that are not Contexts return before any push. The exit hooks make the same
     * check, so they skip their pop and the stack stays balanced.
     */
    public void interceptionEnter(Object thiz, String className, String method, String descr, Object[] parameters) {
        if(thiz == null) {
            return;
        }
        if(!isJndiContext(thiz)) {
            return;
        }
        if (Agent.isCpuRecording()) {
            // The description is built from the arguments at entry, before the call runs. Example:
            // lookup("java:comp/env") gives "[NAME] java:comp/env".
            String description = describeCall(method, parameters);
            CallNameInfo callNameInfo = new CallNameInfo(description);
            AnnotationHandler.fillAnnotationInfo(callNameInfo, true);
            callStack.push(callNameInfo);
        } else {
            // keep push and pop balanced while not recording
            callStack.push(null);
        }
    }

    public void interceptionExit(Object thiz, String className, String method, String descr, Object returnValue) {
        if(thiz == null) {
            return;
        }
        if(!isJndiContext(thiz)) {
            return;
        }
        // Pops the entry pushed by the matching enter. A null means CPU recording was off at
        // entry, so nothing is recorded even if recording is on by now.
        CallNameInfo callNameInfo = (CallNameInfo) callStack.pop();
        if (callNameInfo != null) {
            // only the outermost JNDI call is recorded
            if (callStack.isEmpty()) {
                // Inner entries popped while an outer one is still on the stack are dropped; their
                // time counts only as part of the outer call.
                AnnotationHandler.calculateTime(callNameInfo);
                AnnotationHandler.addAnnotation(callNameInfo, true);
            }
        }
    }

    /**
     * Pops to keep the stack balanced when the call throws. The entry is discarded, so a failed
     * JNDI call never produces an annotation.
     */
    public void interceptionExceptionExit(Object thiz, String className, String method, String descr, Throwable t) {
        if(thiz == null) {
            return;
        }
        if(!isJndiContext(thiz)) {
            return;
        }
        callStack.pop();
    }

    /**
     * instanceof loads javax.naming.Context. The catch covers runtimes where that class cannot be
     * loaded; there, no object counts as a context.
     */
    private boolean isJndiContext(Object thiz) {
        try {
            return thiz instanceof Context;
        } catch(NoClassDefFoundError e) {
            return false;
        }
    }

    /**
     * search overloads add their second argument as the filter, which is either a filter string or
     * an Attributes object. Example: search("ou=people", "(cn=a)", controls) gives "[NAME]
     * ou=people [FILTER](cn=a)".
     */
    private String describeCall(String method, Object[] args) {
        if (method.startsWith("search")) {
            return "[NAME] " + describeArg(args[0]) + " [FILTER]" + describeArg(args[1]);
        } else {
            // Every other operation describes only its first argument, so the second name of
            // rename and the bound object of bind are left out.
            return "[NAME] " + describeArg(args[0]);
        }
    }

    private String describeArg(Object object) {
        // A null argument shows as <null>; any other argument, a Name included, shows through its
        // toString.
        return object == null ? "<null>" : object.toString();
    }

    /**
     * Payload holding one call's description. It is pushed at enter and handed to
     * AnnotationHandler only at the outermost exit.
     */
    private static class CallNameInfo extends BasePayloadInfo {
        private String description;

        public CallNameInfo(String description) {
            this.description = description;
        }

        public int getType() {
            return -3;
        }

        public String getDescription() {
            // A null description shows as [null], distinct from the <null> used for a null
            // argument inside a description.
            return description == null ? "[null]" : description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }
}
