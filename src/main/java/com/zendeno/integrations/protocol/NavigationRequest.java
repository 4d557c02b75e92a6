package com.zendeno.integrations.protocol;

/**
 * Sent by ZendeNo to show the source or the bytecode of a class or one of its methods in the IDE.
 */
public class NavigationRequest extends AbstractRequest
{
  /**
   * The plugin and ZendeNo must agree on this value to read each other's objects.
   */
  private static final long serialVersionUID = 5307145588164721019L;

  private String packageName;
  private String className;
  private String methodName;
  private String[] parameterTypes;
  private String methodSignature;
  private String profilingRequestId;
  private boolean bytecode;

  /**
   * @param packageName the package, empty for the default package
   * @param className the class name without the package
   * @param methodName the method name, <code>null</code> to show the class
   * @param parameterTypes the parameter types as shown to the user, may be <code>null</code>
   * @param methodSignature the method signature in JVM descriptor form
   * @param profilingRequestId the id of the profiling request whose session asks
   * @param bytecode true to show the bytecode instead of the source
   */
  public NavigationRequest(String packageName, String className, String methodName, String[] parameterTypes,
                           String methodSignature, String profilingRequestId, boolean bytecode)
  {
    // A null package is stored as empty, so getPackageName never returns null. Empty means the
    // default package.
    this.packageName = packageName == null ? "" : packageName;
    this.className = className;
    // If this stays null, the request shows the class itself rather than a method.
    this.methodName = methodName;
    this.parameterTypes = parameterTypes;
    this.methodSignature = methodSignature;
    this.profilingRequestId = profilingRequestId;
    this.bytecode = bytecode;
  }

  public String getPackageName()
  {
    return packageName;
  }

  public String getClassName()
  {
    return className;
  }

  public String getMethodName()
  {
    return methodName;
  }

  public String getMethodSignature()
  {
    return methodSignature;
  }

  public String getProfilingRequestId()
  {
    return profilingRequestId;
  }

  public boolean isBytecode()
  {
    return bytecode;
  }
}
