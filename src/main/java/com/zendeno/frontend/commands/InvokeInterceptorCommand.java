/*
 * Holds the class name for an interceptor-invoking action. validate rejects a blank name before
 * deferring to the base checks, and load and save keep the name under a "className" entry next to
 * the base class's own data.
 */
package com.zendeno.frontend.commands;

import org.jdom.Element;

import com.zendeno.frontend.trigger3.ActionKind;
import com.zendeno.frontend.trigger3.Action2;
import com.ui.platform.ValidationError;

public class InvokeInterceptorCommand extends Action2 {
    public static final ActionKind DESCRIPTOR = new ActionKind() {
        public String getName() {
            return "invokeInterceptor";
        }

        public Class<? extends Action2> getCommandClass() {
            return InvokeInterceptorCommand.class;
        }

    };

    private String className = "";

    public InvokeInterceptorCommand() {
        super("invokeInterceptor");
    }

    @Override
    public ValidationError validate() {
        // Input of only whitespace, such as "  ", trims to length 0 and is rejected; the error
        // names the "className" property.
        if (className.trim().length() == 0)
            return new ValidationError("Please enter an interceptor class name.", "className");

        return super.validate();
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        stringChanged("className", this.className, className);
        this.className = className;
    }

    @Override
    public void load(Element element) {
        super.load(element);
        // The current value is the default, so an element without this entry keeps the empty
        // initial name, which validate then rejects.
        className = readString(element, "className", className);
    }

    @Override
    public void save(Element element) {
        super.save(element);
        writeString(element, "className", className);
    }

}
