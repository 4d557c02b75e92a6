/*
 * Overrides three ConfigFileScreen hooks so that each returns a fixed note: a lead-in for the
 * config file name, a warning that the chosen file will be modified with a backup kept in the same
 * directory, and advice to profile on a new server configuration copied from a template.
 */
package com.zendeno.frontend.I.A.remote;

import com.zendeno.frontend.I.A.script.ConfigFile;
import com.zendeno.frontend.wizard.Wizard;

public class ConfigNoteScreen extends ConfigFileScreen {
  private static final String NOTE_TEXT = "Note: the name of the config file is ";
  private static final String ATTENTION_TEXT = "\nATTENTION: The chosen config file will be modified. A backup copy will be created in the same directory.\n";
  private static final String RECOMMENDATION_TEXT = "It is highly recommended to create a new server configuration in the Websphere administration console using the server of interest as a template console and use that server for profiling.";

  public ConfigNoteScreen(Wizard wizard, ConfigFile config) {
    super(wizard, config);
  }

  @Override
  protected String getUsualNameNote() {
    return NOTE_TEXT;
  }

  @Override
  protected String getModifiedNote() {
    return ATTENTION_TEXT;
  }

  @Override
  protected String getExtraNote() {
    return RECOMMENDATION_TEXT;
  }
}
