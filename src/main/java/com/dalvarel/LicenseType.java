/*
 * Kinds of license a key can be, chosen from its first letter.
 */
package com.dalvarel;

public enum LicenseType {
  STANDARD, EVAL, TEMPORARY
}
