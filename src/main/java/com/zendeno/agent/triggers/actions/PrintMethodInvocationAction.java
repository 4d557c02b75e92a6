/*
 * Supplies an interceptor that writes each intercepted method entry, normal exit and exceptional
 * exit to the trigger log, optionally with a stack trace on entry.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.AnnotationInterceptor;
import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.agent.triggers.TriggerLog;
import com.zendeno.api.agent.interceptor.InterceptionMethod;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

public class PrintMethodInvocationAction extends InvokeInterceptorAction {

	/**
	 * Writes the declaring class, method name, parameter type string and target object for each
	 * event, plus the arguments on entry, the return value on normal exit and the throwable on
	 * exceptional exit.
	 */
	private static class InterceptionLogger extends AnnotationInterceptor 
	{
		
		private boolean printStackTrace;

		public InterceptionLogger(boolean printStackTrace) {
			this.printStackTrace = printStackTrace;
		}

	    public short getKind() {
	        return 1;
	    }

	    public void interceptionEnter(Object currentObject, String declaringClass,
	                                 String methodName, String parameterTypes,
	                                 Object[] params) {
	    	TriggerLog.writer.println("trigger method enter:");
	    	TriggerLog.writer.println("  declaringClass " + declaringClass);
	    	TriggerLog.writer.println("  methodName " + methodName);
	    	TriggerLog.writer.println("  methodSignature " + parameterTypes);
	    	TriggerLog.writer.println("  object " + currentObject);
	    	TriggerLog.writer.println("  parameters " + Arrays.asList(params));
	    	if (printStackTrace) {
	    		TriggerLog.writer.println("  stack trace: ");
	    		// A new Exception exists only to capture the current stack, so its first frames
	    		// are the logger's own entry method.
	    		StringWriter sw = new StringWriter();
	    		(new Exception("Stack trace")).printStackTrace(new PrintWriter(sw, true));
	    		TriggerLog.writer.print(sw.toString());
	    	}
	    	// Only entry records end with a blank line; the two exit records do not.
	    	TriggerLog.writer.println();
	    }

	    public void interceptionExit(Object currentObject, String declaringClass,
	                                String methodName, String parameterTypes,
	                                Object returnValue) {
	    	TriggerLog.writer.println("trigger method exit:");
	    	TriggerLog.writer.println("  declaringClass " + declaringClass);
	    	TriggerLog.writer.println("  methodName " + methodName);
	    	TriggerLog.writer.println("  methodSignature " + parameterTypes);
	    	TriggerLog.writer.println("  object " + currentObject);
	    	TriggerLog.writer.println("  return value " + returnValue);
	    }

	    public void interceptionExceptionExit(Object currentObject, String declaringClass,
	                                          String methodName, String parameterTypes,
	                                          Throwable throwable) {
	    	TriggerLog.writer.println("trigger method exception exit:");
	    	TriggerLog.writer.println("  declaringClass " + declaringClass);
	    	TriggerLog.writer.println("  methodName " + methodName);
	    	TriggerLog.writer.println("  methodSignature " + parameterTypes);
	    	TriggerLog.writer.println("  object " + currentObject);
	    	TriggerLog.writer.println("  throwable " + throwable);
	    }

		public InterceptionMethod[] getInterceptionMethods() {
			return null;
		}
	    
	}

	public PrintMethodInvocationAction(ConfigElement actionElement) {
		// printStackTrace defaults to false when the attribute is absent.
		super(new InterceptionLogger(actionElement.getBooleanOrDefault("printStackTrace", "true", "false", false)));
	}

}
