/*
 * Callback run for each change sent by LicenseManager.notifyListeners.
 */
package com.dalvarel;

public interface LicenseListener {
  void licenseChanged(LicenseEvent event);
}
