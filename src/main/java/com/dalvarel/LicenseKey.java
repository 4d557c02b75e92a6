/*
 * Splits a license key at its last hyphen into prefix and body, and records whether the key has an
 * accepted shape; the first letter decides how many hyphens it needs.
 */
package com.dalvarel;

public class LicenseKey {
  private String key;
  private String prefix = "";
  private String body = "";
  private boolean valid;

  private static final char SEPARATOR = '-';

  public LicenseKey(String key) {
    this.key = key;
    valid = parseKey();
  }

  public String getPrefix() {
    return prefix;
  }

  public String getBody() {
    return body;
  }

  public String getKey() {
    return key;
  }

  /**
   * Adds 2 to each default-charset byte of the body, so "ab" becomes "cd".
   */
  public String decodeBody() {
    byte[] bytes = body.getBytes();
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] += 2;
    }
    return new String(bytes);
  }

  public boolean isValid() {
    return valid;
  }

  private boolean parseKey() {
    // Keys need at least three characters with a hyphen as the second.
    if (key.length() < 3 || key.charAt(1) != SEPARATOR) return false;

    switch (key.charAt(0)) {
      case 'A':
      case 'S':
      case 'L':
        return parseShortFormat();
      case 'T':
      case 'E':
        return parseLongFormat();
      default:
        return false;
    }
  }

  private boolean parseSegments(int expected) {
    int count = LicenseVerifier.countSeparators(key);
    // A, S and L keys need 2 or 3 hyphens; T and E keys need 4 or 5.
    if (count < expected || count > expected + 1) return false;
    int pos = findSeparator(key, 0, count);
    if (pos == -1 || findSeparator(key, pos, 1) > -1) return false;

    // For "A-bb-cc" pos is 5, giving prefix "A-bb-" with its trailing hyphen and body "cc".
    prefix = key.substring(0, pos);
    body = key.substring(pos);

    return true;
  }

  private boolean parseLongFormat() {
    return parseSegments(4);
  }

  private boolean parseShortFormat() {
    return parseSegments(2);
  }

  /**
   * Returns the index just past the count-th hyphen from 'from', or -1 if there are fewer hyphens
   * or that hyphen ends the string.
   */
  private static int findSeparator(final String key, int from, int count) {
    int pos = from;
    for (int i = 0; i < count; ++i) {
      pos = key.indexOf(SEPARATOR, pos);
      if (pos == -1) return -1;
      pos++;
      if (key.length() <= pos) return -1;
    }
    return pos;
  }
}
