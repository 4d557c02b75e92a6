package com.zendeno.integrations.protocol;

/** Asks ZendeNo to show an error message to the user. */
public class ShowErrorRequest extends AbstractRequest
{
  private static final long serialVersionUID = 2920857226745016873L;

  private String message;

  public ShowErrorRequest(String message)
  {
    // The message is stored as passed, null included.
    this.message = message;
  }

  public String getMessage()
  {
    return message;
  }
}
