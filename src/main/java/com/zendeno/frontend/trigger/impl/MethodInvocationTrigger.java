/*
 * Holds a list of method references and a recursive-call flag, and persists both to an XML element
 * on top of the base trigger fields. readFrom and writeTo call the superclass first, then handle
 * the flag and a nested "methods" child that MethodList loads and saves. The description spells
 * out only the first method and hints at any others.
 */
package com.zendeno.frontend.trigger.impl;

import com.zendeno.api.platform.util.SignatureParser;
import com.zendeno.frontend.methods.MethodList;
import com.zendeno.frontend.methods.MethodRef;
import com.zendeno.frontend.trigger3.Trigger;
import com.zendeno.frontend.trigger3.TriggerDescriptor;

import java.util.List;

import org.jdom.Element;

public class MethodInvocationTrigger extends Trigger
{
    public static final TriggerDescriptor METHOD_INVOCATION = new TriggerDescriptor()
    {
        public String getName()
        {
            return "methodInvocation";
        }


        public Class<? extends Trigger> getTriggerClass()
        {
            return MethodInvocationTrigger.class;
        }
    };


    /**
     * Starts as true, and this current value is passed to readBoolean together with the key when
     * loading.
     */
    private boolean ignoreRecursiveCalls = true;


    /**
     * Owned by this trigger. setMethods hands the list to this MethodList instead of replacing the
     * field, so the same MethodList instance stays in place.
     */
    private MethodList methods = new MethodList();


    public MethodInvocationTrigger()
    {
        super("methodInvocation");
    }


    public boolean isIgnoreRecursiveCalls()
    {
        return ignoreRecursiveCalls;
    }

    public void setIgnoreRecursiveCalls(boolean ignoreRecursiveCalls)
    {
        // The old value is read from the field for the change event, so the event has to fire
        // before the assignment overwrites it.
        fireBooleanPropertyChange("ignoreRecursiveCalls", this.ignoreRecursiveCalls, ignoreRecursiveCalls);
        this.ignoreRecursiveCalls = ignoreRecursiveCalls;
    }


    public List<MethodRef> getMethods()
    {
        return methods.getMethods();
    }

    public void setMethods(List<MethodRef> methods)
    {
        this.methods.setMethods(methods);
    }


    public void readFrom(Element element)
    {
        super.readFrom(element);
        ignoreRecursiveCalls = readBoolean(element, "ignoreRecursiveCalls", ignoreRecursiveCalls);
        readMethods(element);
    }


    private void readMethods(Element rootElement)
    {
        // If the "methods" child is missing, the method returns early and leaves any methods
        // already held untouched.
        Element methodsElement = rootElement.getChild("methods");
        if (methodsElement == null)
        {
            return;
        }
        methods.loadFrom(methodsElement);
    }


    public void writeTo(Element element)
    {
        super.writeTo(element);
        writeBoolean(element, "ignoreRecursiveCalls", ignoreRecursiveCalls);
        // A "methods" child is written every time, even for an empty list, so readMethods finds it
        // on reload.
        Element methodsElement = new Element("methods");
        methods.saveTo(methodsElement);
        element.addContent(methodsElement);
    }


    protected String computeDescription()
    {
        StringBuilder description = new StringBuilder();
        // This local list shadows the field of the same name.
        List<MethodRef> methods = this.methods.getMethods();
        if (methods.isEmpty())
        {
            description.append("no methods defined");
        }
        else
        {
            // Spells out only the first method: class name, a dot, the method name, then the
            // argument text that SignatureParser builds from its signature. With two or more
            // methods, " and other methods" is appended; an empty list gives "no methods defined"
            // instead.
            MethodRef method = methods.get(0);
            description.append(method.getClassName());
            description.append('.');
            description.append(method.getMethodName());
            description.append(SignatureParser.getVerboseArguments(method.getSignature()));
            if (methods.size() > 1)
            {
                description.append(" and other methods");
            }
        }
        return description.toString();
    }
}
