package com.zendeno.integrations.protocol;

/**
 * Shows the errors of the connector to the user of the IDE.
 */
public interface ZendeNoErrorHandler
{
  /**
   * @param message the error message
   * @param exception the cause, may be <code>null</code>
   */
  void showError(String message, Exception exception);
}
