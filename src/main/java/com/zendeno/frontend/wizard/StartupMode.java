/*
 * Lists the three ways a profiled application can be started. Each mode has text shown to the user
 * through toString and an option string; the option is null for WAIT.
 */
package com.zendeno.frontend.wizard;

public enum StartupMode {
  WAIT("Wait for a connection from the ZendeNo GUI", null),
  NOWAIT("Startup immediately, connect later with the ZendeNo GUI", "nowait"),
  OFFLINE("Profile offline, ZendeNo GUI cannot connect", "offline");

  private String description, option;

  StartupMode(String description, String option) {
    this.description = description;
    this.option = option;
  }

  public String getOption() {
    return option;
  }

  @Override
  public String toString() {
    return description;
  }
}
