/*
 * Event passed to LicenseListener, whose source is the changed LicenseManager.
 */
package com.dalvarel;

import java.util.EventObject;

public class LicenseEvent extends EventObject {
  public LicenseEvent(Object source) {
    super(source);
  }
}
