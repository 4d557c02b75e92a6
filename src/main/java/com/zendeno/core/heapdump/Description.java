package com.zendeno.core.heapdump;

/**
 *
 * A value holder contains a piece of text in two semantics: a formatted string
 * for display and a plain text version for other purposes.
 *
 */
public class Description {

  /**
   * Formatted display text; details holds the plain version and equals text when only one string
   * is given.
   */
  private String text;
  private String details;

  /**
   * Constructor
   * @param text a String
   */
  public Description(String text) {
    this(text, text);
  }


  /**
   * Constructor
   * @param text a String
   * @param details a String
   */
  public Description(String text, String details) {
    this.text = text;
    this.details = details;
  }

  /**
   * Returns the field <code>text</code>.
   * @return String
   */
  public String getText() {
    return text;
  }

  /**
   * Returns the field <code>details</code>.
   * @return String
   */
  public String getDetails() {
    return details;
  }
}
