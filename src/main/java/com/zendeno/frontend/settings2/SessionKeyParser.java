/*
 * Turns a key string into an int result code. A key must be at least three characters long, have a
 * dash at index 1 and contain a '#'. Its first letter then picks between two formats, and each
 * format runs a signature check. For the E and T format, a valid signature returns the days
 * remaining. For the L, A and S format, it returns -1. Keys that fail the check are classified by
 * the major version in their product id.
 */
package com.zendeno.frontend.settings2;

import com.dalvarel.LicenseKey;
import com.dalvarel.LicenseVerifier;

public class SessionKeyParser extends LicenseVerifier {
    private final static int MAJOR_VERSION = 6;

    private SessionKeyParser() {
    }

    public static int parseKeyCode(String licenseKey) {
        // Null, a key shorter than three characters after trimming, no dash at index 1 and no '#'
        // anywhere all give -3, as does an unknown first letter.
        if (licenseKey == null) return -3;
        licenseKey = licenseKey.trim();

        // check prefix
        if ((licenseKey.length() < 3)
                || (licenseKey.charAt(1) != '-')
                || (licenseKey.indexOf('#') == -1)) {
            return -3;
        }

        int ch = licenseKey.charAt(0);
        switch (ch) {
        case 'L':
        case 'A':
        case 'S':
            return parseFirstFormat(licenseKey);
        case 'E':
        case 'T':
            // Days remaining are computed before the signature check, but they are returned only
            // if the signature matches.
            int result = getDaysRemaining(licenseKey);
            if (checkSignature(licenseKey)) {
                return result;
            }
            return parseVersionSuffix(licenseKey);
        default:
            return -3;

        }
    }

    private static int parseFirstFormat(String key) {
        int count = countSeparators(key);
        // Keys with fewer than two or more than three separators are rejected before any signature
        // work.
        if (count < 2 || count > 3) return -3;
        if (!checkSignature(key)) {
            return parseVersionSuffix(key);
        }
        return -1;
    }

    /**
     * Classifies a key that failed the signature check by the major version
     * in its product id.
     * @param licenseKey the key
     * @return a negative result code
     */
    private static int parseVersionSuffix(String licenseKey) {
        String prodId = getProductId(licenseKey);
        if (prodId == null) return -3;
        if (prodId.length() == 0) return -8;
        if (prodId.charAt(0) != 'J') return -10;
        try {
            // The digits after the leading J are the major version: with MAJOR_VERSION 6, J5 gives
            // -8, J7 gives -9, and J6 or a non-numeric suffix gives -3.
            int majorVersion = Integer.parseInt(prodId.substring(1));
            if (majorVersion < MAJOR_VERSION) return -8;
            if (majorVersion > MAJOR_VERSION) return -9;
            return -3;
        } catch (NumberFormatException e) {
            return -3;
        }
    }

    // check that checksum and signature match
    private static boolean checkSignature(String key) {
        LicenseKey license = new LicenseKey(key);
        if (!license.isValid()) return false;

        String body = license.getBody();
        String ih = getKeyPrefix(body);
        String tag = getKeyTag(body);
        if (tag == null || ih == null) return false;
        return checksumMatches(tag, ih, 7, 38, 11);
    }
}
