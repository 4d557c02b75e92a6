package com.zendeno.api.agent.interceptor;

/**
 * Supplies custom interceptors. The agent instantiates the class named by the system property
 * zendeno.interceptorProvider and registers the interceptors it returns.
 */
public interface InterceptorProvider {

    /**
     * The agent registers every interceptor in the returned array.
     */
    Interceptor[] getInterceptors();
}
