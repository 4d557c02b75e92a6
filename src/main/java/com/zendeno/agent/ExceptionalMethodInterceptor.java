/*
 * Interceptor whose only effect is calling Agent.enterExceptionalMethod() when an intercepted
 * method is entered. Both exit callbacks are empty; it reports kind -8 and returns null for its
 * interception methods.
 */
package com.zendeno.agent;

import com.zendeno.api.agent.interceptor.InterceptionMethod;

public class ExceptionalMethodInterceptor extends AnnotationInterceptor
{
  public short getKind()
  {
    return -8;
  }

  public InterceptionMethod[] getInterceptionMethods()
  {
    return null;
  }

  public void interceptionEnter(Object object, String className, String methodName, String signature, Object[] args)
  {
    Agent.enterExceptionalMethod();
  }

  public void interceptionExit(Object object, String className, String methodName, String signature, Object returnValue)
  {
  }

  public void interceptionExceptionExit(Object object, String className, String methodName, String signature, Throwable throwable)
  {
  }
}
