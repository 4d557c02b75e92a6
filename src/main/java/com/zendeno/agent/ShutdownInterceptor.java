/*
 * Records one annotation carrying a description each time interceptionEnter is called, treating
 * the intercepted object as the description text. Exits do nothing, and no methods are listed for
 * interception. The payload type matches this interceptor's kind value of -5.
 */
package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.InterceptionMethod;

public class ShutdownInterceptor extends AnnotationInterceptor {

	public short getKind() {
		return -5;
	}

	public InterceptionMethod[] getInterceptionMethods() {
		return null;
	}

	public void interceptionEnter(Object obj,
																String className,
                                String methodName,
                                String description,
                                Object[] params) {
		// obj must be a String; anything else fails the cast, and null fails on intern.
		DescriptionPayloadInfo payload = new DescriptionPayloadInfo((String)obj);
		AnnotationHandler.fillAnnotationInfo(payload, true);
		// The payload is passed as its own reference before being added as an annotation.
		payload.calcDifference(payload);
		AnnotationHandler.addAnnotation(payload, false, false);
	}

	public void interceptionExit(Object obj,
																String className,
                                String methodName,
                                String description,
                                Object output) {
	}

	public void interceptionExceptionExit(Object obj,
																				String className,
                                        String methodName,
                                        String description,
                                        Throwable exception) {
	}

	private static class DescriptionPayloadInfo extends BasePayloadInfo {

		private String description;

		public DescriptionPayloadInfo(String description) {
			// Interning lets equal descriptions share one String instance.
			this.description = description.intern();
		}

		public int getType() {
			return -5;
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Nothing to clear, since the only state is the description fixed at construction.
		 */
		public void reset() {
		}
	}
}
