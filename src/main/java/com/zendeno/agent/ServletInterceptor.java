/*
 * Hooks the request service methods of components the agent classifies as type 1 or 2. When a
 * configuration is given, each entry reflectively builds a URL from the request and keeps one
 * annotation open for the outermost call on a thread. Nested calls push plain markers, so enter
 * and exit stay paired on a per-thread stack. For type 2 components, the outermost call also
 * registers the request's servlet path as the class's display name. Normal and exceptional exits
 * share one path that pops the same stacks.
 */
package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.InterceptionMethod;
import com.zendeno.api.agent.interceptor.ThreadLocalStack;

import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class ServletInterceptor extends AnnotationInterceptor {

	public static final String SERVICE_METHOD_NAME = "service";
	public static final String SERVICE_DESCRIPTOR = "(Ljavax/servlet/http/HttpServletRequest;" +
																							"Ljavax/servlet/http/HttpServletResponse;)V";

	public static final String JSP_SERVICE_METHOD_NAME = "_jspService";
	public static final String JSP_SERVICE_DESCRIPTOR = "(Ljavax/servlet/http/HttpServletRequest;" +
																							 "Ljavax/servlet/http/HttpServletResponse;)V";

	/**
	 * Shared by all instances; when set, it decides the significant part of the URL instead of the
	 * built-in query filter.
	 */
	private static com.zendeno.api.agent.Controller.HTTPRequestResolver requestResolver;

	private ThreadLocalStack urlStack;
	private ThreadLocalStack jspStack;

	private String[] ignoredParams;
	private boolean urlFilterEnabled;

	public static void setRequestResolver(com.zendeno.api.agent.Controller.HTTPRequestResolver requestResolver) {
		ServletInterceptor.requestResolver = requestResolver;
	}

	public ServletInterceptor() {
		urlStack = new ThreadLocalStack();
		jspStack = new ThreadLocalStack();
	}

	public short getKind() {
		return -4;
	}

	public InterceptionMethod[] getInterceptionMethods() {
		return new InterceptionMethod[] {
			new InterceptionMethod(SERVICE_METHOD_NAME, SERVICE_DESCRIPTOR),
			new InterceptionMethod(JSP_SERVICE_METHOD_NAME, JSP_SERVICE_DESCRIPTOR),
		};
	}

	public int getInterceptionType() {
		return 2;
	}

	/**
	 * Example: id, page becomes the prefixes id= and page= and turns URL handling on. An empty
	 * string turns it on with no prefixes, so only the URI is used. null turns it off.
	 */
	public void configure(String configuration) {
		if (configuration != null) {
			StringTokenizer tokenizer = new StringTokenizer(configuration, ",");
			ArrayList paramList = new ArrayList();
			while (tokenizer.hasMoreTokens()) {
				String param = tokenizer.nextToken().trim();
				paramList.add(new StringBuffer().append(param).append("=").toString());
			}
			ignoredParams = (String[])paramList.toArray(new String[paramList.size()]);
			urlFilterEnabled = true;
		} else {
			urlFilterEnabled = false;
		}
	}

	public void interceptionEnter(Object obj,
																String className,
                                String methodName,
                                String description,
                                Object[] params) {
		if (obj == null) {
			return;
		}
		int componentType = Agent.getComponentType(obj.getClass());
		if (componentType != 1 && componentType != 2) {
			return;
		}
		try {
			Object request = params[0];
			if (request == null) {
				return;
			}

			// Something is pushed on every entry while filtering is on, even an empty string on
			// failure, so handleExit can always pop exactly one item.
			if (urlFilterEnabled) {
				String url;
				try {
					final Method[] methods = new Method[2];
					// Look up the request methods reflectively
					AccessController.doPrivileged(new PrivilegedExceptionAction() {
						public Object run() throws NoSuchMethodException {
							methods[0] = request.getClass().getMethod("getRequestURI", NO_PARAM_TYPES);
							methods[0].setAccessible(true);
							methods[1] = request.getClass().getMethod("getQueryString", NO_PARAM_TYPES);
							methods[1].setAccessible(true);
							return null;
						}
					});
					String uri = (String)methods[0].invoke(request, NO_ARGS);
					String queryString = (String)methods[1].invoke(request, NO_ARGS);
					if (requestResolver == null) {
						url = new StringBuffer().append(uri).append(filterQueryString(queryString)).toString();
					} else {
						url = requestResolver.getSignificantPart(uri, queryString);
					}
				} catch (Throwable e) {
					url = null;
				}
				if (url == null) {
					urlStack.push("");
				} else {
					// Only the outermost call on this thread opens an annotation; its id is pushed
					// as a Long, which lets handleExit tell it apart from nested URL strings.
					if (urlStack.isEmpty()) {
						long id = AnnotationHandler.enterAnnotationMethod(new StringBuffer().append("URL: ").append(url).toString());
						urlStack.push(new Long(id));
					} else {
						urlStack.push(url);
					}
				}
			}

			if (componentType == 2) {
				// The servlet path is registered only for the outermost type 2 call; the null
				// pushed below just counts nesting depth.
				if (jspStack.isEmpty()) {
					try {
						final Method servletPathMethod = (Method)AccessController.doPrivileged(new PrivilegedExceptionAction() {
							public Object run() throws NoSuchMethodException {
								Method servletPathMethod = request.getClass().getMethod("getServletPath", NO_PARAM_TYPES);
								servletPathMethod.setAccessible(true);
								return servletPathMethod;
							}
						});
						String jspURI = (String)servletPathMethod.invoke(request, NO_ARGS);
						Agent.registerDisplayName(obj.getClass().getName(), jspURI, componentType);
					} catch (Throwable e) {}
				}
				jspStack.push(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps, rather than removes, the parameters that start with a configured prefix. Example:
	 * with prefixes id= and page=, the query id=5&sort=asc&page=2 yields ?id=5&page=2. No match,
	 * or no query, yields an empty string.
	 */
	private String filterQueryString(String queryString) {
		if (queryString == null || ignoredParams.length == 0) {
			return "";
		}
		StringTokenizer tokenizer = new StringTokenizer(queryString, "&");
		StringBuffer buffer = new StringBuffer();
		while (tokenizer.hasMoreTokens()) {
			String nextParam = tokenizer.nextToken();
			for (int i = 0; i < ignoredParams.length; i++) {
				String ignoredParam = ignoredParams[i];
				if (nextParam.startsWith(ignoredParam)) {
					if (buffer.length() > 0)
						buffer.append('&');
					buffer.append(nextParam);
					break;
				}
			}
		}
		String result = buffer.toString();
		return result.length() == 0 ? "" : new StringBuffer().append("?").append(result).toString();
	}

	public void interceptionExit(Object obj,
																String className,
                                String methodName,
                                String description,
                                Object output) {
		if (obj == null) {
			return;
		}
		// Exceptional exits take the same path, so the stacks stay balanced however the method
		// ends.
		handleExit(obj);
	}

	public void interceptionExceptionExit(Object obj,
																				String className,
                                        String methodName,
                                        String description,
                                        Throwable exception) {
		if (obj == null) {
			return;
		}
		handleExit(obj);
	}

	/**
	 * Mirrors interceptionEnter: the annotation closes only when popping leaves the URL stack
	 * empty and the popped item is the Long id pushed by the outermost entry.
	 */
	private void handleExit(Object obj) {
		int componentType = Agent.getComponentType(obj.getClass());
		if (componentType != 1 && componentType != 2) {
			return;
		}
		if (urlFilterEnabled) {
			Object payload = urlStack.pop();
			if (urlStack.isEmpty() && payload instanceof Long) {
				AnnotationHandler.exitAnnotationMethod(((Long)payload).intValue());
			}
		}
		if (componentType == 2) {
			jspStack.pop();
		}
	}
}
