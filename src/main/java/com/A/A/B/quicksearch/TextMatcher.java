package com.A.A.B.quicksearch;

import com.ui.platform.TextUtil;

import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class can be used as a helper for "contains" style matching.
 *
 * The semantics are the same also in case of wildcards - asterisk is not mandatory at the
 * beginning and at the end either, but it matches anything which may exist on that place
 * (e.g. substring search for "abc" is same as using "*abc*", similarly the usage of asterisk
 * at the end or the beginning just extends the width of the part preceding or following the
 * asterisk).
 */
public class TextMatcher {

    private TextMatcher() {}

    /**
     * A start or end of -1 means not found; end is exclusive.
     */
    public static class MatchRange {
        private int start;
        private int end;

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public boolean isFound() {
            return start > -1 && end > -1;
        }

        @Override
        public String toString() {
            return "[start " + start + ", end " + end + "]";
        }
    }

    /**
     * Split fragments are cached per search string. Weak keys let unused patterns be dropped.
     */
    private static WeakHashMap<String, String[]> wildcardCache = new WeakHashMap<String, String[]>();
    private static final Pattern placeholderPattern = Pattern.compile("\\{([^:}]*):[^}]*\\}");
    /**
     * Each thread reuses one MatchRange in matchesWord, so the worker thread and the event thread
     * never share it.
     */
    private static ThreadLocal resultHolder = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return new MatchRange();
        }
    };

    /**
     * Check whether text contains the string, with support for wildcard
     * <code>*</code> characters (similar to regular expressions).
     */
    public static boolean matches(String text, String string, boolean caseSensitive) {
        return matchAt(text, string, null, 0, caseSensitive);
    }

    /**
     * Match against multiple strings and stop when one of them matches.
     */
    public static boolean matchesAny(String[] strings, String text, boolean caseSensitive) {
        for (String string : strings) {
            if (matchAt(string, text, null, 0, caseSensitive)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Similar to {@link #matches}, but tries to treat the input text as a 'word'.
     * The match has to end before the first of the specified delimiters if one
     * of them is present.
     */
    public static boolean matchesWord(String text, char[] wordDelimiters, String string, boolean caseSensitive) {
        // length becomes the index of the earliest delimiter present, and the match must end at or
        // before it. Example: "name:type" with ':' gives 4, so "me" (end 4) matches but "ty" (end
        // 8) does not.
        int length = text.length();
        if (wordDelimiters != null) {
            for (char delimiter : wordDelimiters) {
                int i = text.indexOf(delimiter);
                if (i != -1) {
                    length = Math.min(i, length);
                }
            }
        }
        MatchRange result = (MatchRange) resultHolder.get();
        return matchAt(text, string, result, 0, caseSensitive) && result.end <= length;
    }

    /**
     * Find range of string which can be highlighted.
     *
     * @param result a MatchRange instance where the result should be saved
     */
    public static MatchRange findRange(String text, String string, MatchRange result, boolean caseSensitive) {
        return findRangeFrom(text, string, result, 0, caseSensitive);
    }

    public static MatchRange findRangeFrom(String text, String string, MatchRange result, int startAt, boolean caseSensitive) {
        if (result == null) {
            result = new MatchRange();
        }
        // On failure both bounds are set to -1, so isFound is false.
        if (!matchAt(text, string, result, startAt, caseSensitive)) {
            result.start = result.end = -1;
        }
        return result;
    }

    /**
     * The text without HTML markup: tags dropped, the common entities decoded.
     */
    public static String toPlainText(String text) {
        if (text == null) return null;
        return text.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&amp;", "&");
    }

    /**
     * Turns e.g. <code>text with an attr: {myAttr:the description}</code> into
     * <code>text with an attr: myAttr</code>
     */
    public static String stripPlaceholders(String text) {
        // Example: "{a:b}" becomes "a". A brace group without a colon is left unchanged.
        Matcher matcher = placeholderPattern.matcher(text);
        return matcher.replaceAll("$1");
    }

    /**
     * Find whether a given fragment matches text, with support for wildcard
     * <code>*</code> characters.
     *
     * @param text the text to be matched
     * @param string the string
     * @param result the range found with constraints
     * @param caseSensitive if true, match case
     * @return true if matches, false if this does not contain the string
     */
    private static boolean matchAt(String text, String string, MatchRange result, int startAt, boolean caseSensitive) {
        if (text == null || string == null) return false;
        if (string.indexOf('*') > -1) {
            return matchWildcard(text, string, result, startAt, caseSensitive);
        } else {
            int i = indexOf(text, string, startAt, caseSensitive);
            if (result != null && i > -1) {
                result.start = i;
                result.end = i + string.length();
            }
            return i > -1;
        }
    }

    private static boolean matchWildcard(String text, String string, MatchRange result, int startAt, boolean caseSensitive) {
        String[] fragments;
        synchronized (wildcardCache) {
            fragments = wildcardCache.get(string);
        }
        if (fragments == null) {
            // Example: "ab*cd" splits into "ab" and "cd". Each fragment is searched after the end
            // of the previous one, so order matters. The range runs from the first fragment's
            // start to the last fragment's end.
            fragments = string.split("\\*");
            synchronized (wildcardCache) {
                wildcardCache.put(string, fragments);
            }
        }
        int s = startAt;
        int start = -1;
        for (String fragment : fragments) {
            int i = indexOf(text, fragment, s, caseSensitive);
            if (i == -1) {
                return false;
            }
            if (start == -1) {
                start = i;
            }
            s = i + fragment.length();
        }
        if (result != null) {
            result.start = start;
            result.end = s;
        }
        return true;
    }

    private static int indexOf(String text, String string, int startAt, boolean caseSensitive) {
        if (caseSensitive) {
            return text.indexOf(string, startAt);
        } else {
            return TextUtil.indexOfIgnoreCase(text, string, startAt);
        }
    }
}
