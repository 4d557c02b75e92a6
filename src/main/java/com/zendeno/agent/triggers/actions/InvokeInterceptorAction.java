/*
 * Carries an Interceptor instance, either created by class name from configuration or supplied by
 * a subclass; executing the action does nothing.
 */
package com.zendeno.agent.triggers.actions;

import com.zendeno.agent.triggers.config.ConfigElement;
import com.zendeno.api.agent.interceptor.Interceptor;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

public class InvokeInterceptorAction extends TriggerAction {

	private Interceptor interceptor;

	/**
	 * The class is loaded and initialized through the system class loader inside doPrivileged. A
	 * failure is printed and leaves interceptor null, while a class that is not an Interceptor
	 * throws ClassCastException from the cast.
	 */
	public InvokeInterceptorAction(ConfigElement actionElement) {
	    final String className = actionElement.getString("className");
	    if (className != null) {
	        try {
	            interceptor = (Interceptor) AccessController.doPrivileged (
					new PrivilegedExceptionAction() {
					    public Object run() throws Exception {
					        return Class.forName(className, true, 
								ClassLoader.getSystemClassLoader()).newInstance();
					    }
					}
	            );
	        } catch (PrivilegedActionException e) {
	            System.err.println("ZendeNo> Could not instantiate interceptor " 
	            		+ className);
	            System.err.println("ZendeNo> " + e);
	        }
	    }
	}

	/**
	 * Lets subclasses supply a ready-made interceptor instead of a class name.
	 */
	protected InvokeInterceptorAction(Interceptor interceptor) {
		this.interceptor = interceptor;
	}

	public void execute() {
	}

	public Interceptor getInterceptor() {
		return interceptor;
	}

	/**
	 * Blocking, so readActions keeps this action in the top-level list rather than moving it into
	 * a preceding sleep.
	 */
	public boolean isBlocking() {
		return true;
	}

}
