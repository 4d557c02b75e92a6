package com.dalvarel;

/**
 * What a user whose evaluation key has expired can do next, as ExpiredDialog offers it: the
 * choices of the key dialog (enter a key, or cancel, which quits) and those its evaluation notice
 * names (purchase a license, ask for a new evaluation key).
 */
public enum LicenseAction {
  ENTER_KEY("Enter a license key",
      "<html>If you have purchased a license or received a new evaluation key, enter it."),
  PURCHASE("Purchase a license",
      "<html>Buy a license on the vendor's web site."),
  REQUEST_EVALUATION_KEY("Request a new evaluation key",
      "<html>If you were not able to evaluate the product during the evaluation period, write to "
          + "sales for a new evaluation key."),
  EXIT("Exit",
      "<html>Quit the program.");

  private final String label;
  private final String description;

  LicenseAction(String label, String description) {
    this.label = label;
    this.description = description;
  }

  /** The text under the choice (HTML). */
  public String getDescription() {
    return description;
  }

  /** The label of the choice's radio button. */
  @Override
  public String toString() {
    return label;
  }
}
