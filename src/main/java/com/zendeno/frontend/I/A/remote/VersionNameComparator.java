/*
 * Orders ReferenceSelection items by their lowercased names. Within one prefix, names of the form
 * prefix, space, major version, optional minor version and rest are ordered newest first.
 * Different prefixes, or names that don't fit the form, fall back to plain string order. Both
 * Matcher fields are reset and reused on every call.
 */
package com.zendeno.frontend.I.A.remote;

import com.zendeno.frontend.integration.wizard.ReferenceSelection;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Names with the same product prefix are ordered by descending major and minor version.
public class VersionNameComparator implements Comparator<ReferenceSelection> {
    /**
     * Group 1 is the text before the space, without dots; group 2 is the major number, group 3 the
     * optional minor number, and group 4 the rest. For "server 9.0.1" the groups are "server",
     * "9", "0" and ".1".
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("([^\\.]+) (\\d+)(?:\\.(\\d+))?(.*)");

    private Matcher leftMatcher = VERSION_PATTERN.matcher("");
    private Matcher rightMatcher = VERSION_PATTERN.matcher("");

    public int compare(ReferenceSelection o1, ReferenceSelection o2) {
        String left = o1.getName().toLowerCase();
        String right = o2.getName().toLowerCase();
        leftMatcher.reset(left);
        rightMatcher.reset(right);
        if (leftMatcher.matches() && rightMatcher.matches()) {
            // Different prefixes are compared by their full lowercased names.
            if (!leftMatcher.group(1).equals(rightMatcher.group(1))) {
                return left.compareTo(right);
            }
            int majorVersion1 = Integer.parseInt(leftMatcher.group(2));
            int majorVersion2 = Integer.parseInt(rightMatcher.group(2));
            if (majorVersion1 != majorVersion2) {
                // The reversed subtraction puts higher versions first: comparing major 9 with
                // major 10 gives 10 - 9 = 1, so the 9 sorts after the 10.
                return majorVersion2 - majorVersion1;
            }
            // Minor versions count only when both names have one. "server 9" against "server 9.1"
            // skips to the rest, which is empty on both sides, so the two names compare as equal.
            if (leftMatcher.group(3) != null && rightMatcher.group(3) != null) {
                int minorVersion1 = Integer.parseInt(leftMatcher.group(3));
                int minorVersion2 = Integer.parseInt(rightMatcher.group(3));
                if (minorVersion1 != minorVersion2)
                    return minorVersion2 - minorVersion1;
            }
            return leftMatcher.group(4).compareTo(rightMatcher.group(4));
        } else {
            return left.compareTo(right);
        }
    }

}
