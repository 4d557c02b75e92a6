package com.zendeno.integrations.protocol;

/**
 * Shows the bytecode of a class or method that ZendeNo asks for.
 */
public interface BytecodeNavigationHandler
{
  /**
   * @return false if the IDE could not locate the class.
   */
  boolean navigateToBytecode(NavigationRequest navigationRequest);
}
