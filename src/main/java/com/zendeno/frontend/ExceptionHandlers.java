/*
 * Installs a default uncaught-exception handler that prints the stack trace and passes any
 * OutOfMemoryError to the application's out-of-memory handling.
 */
package com.zendeno.frontend;

public class ExceptionHandlers
{
  static void installExceptionHandler()
  {
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
    {
      public void uncaughtException(Thread t, Throwable e)
      {
        e.printStackTrace();
        if ((e instanceof OutOfMemoryError)) {
          FrontendApplication.handleOutOfMemory();
        }
      }
    });
  }
}
