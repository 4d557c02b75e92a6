package com.zendeno.integrations.protocol;

/**
 * Shows the source of a class or method that ZendeNo asks for.
 */
public interface NavigationHandler
{
  /**
   * @return false if the IDE could not locate the class.
   */
  boolean navigateTo(NavigationRequest navigationRequest);
}
